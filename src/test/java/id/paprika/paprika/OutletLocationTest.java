/*
 * Tests location recommendations end to end. The More tab's Recommendations item stops and starts
 * RecommendLocationService, and the service, run by hand, records a fix in the sticky preferences.
 * trackingSwitchedOn sets the remote config flag that makes the item appear, located sets the
 * device fix, and runService sets the clock and runs one start command. The preference keys
 * LastGetLocationTime and LastRecommendLocation show how far the service got.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.service.RecommendLocationService;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Location recommendations: switched on and off from the More tab; the service posts where a moving user is. */
public class OutletLocationTest extends OutletScreens {

    /** The remote config switch that lets the app track locations, turned on as the config server would. */
    @SuppressWarnings("unchecked")
    static void trackingSwitchedOn() throws Exception {
        // The active map is private in FirebaseRemoteConfig, so reflection opens it and writes the
        // track_location value into the instance's map.
        Field active = FirebaseRemoteConfig.class.getDeclaredField("active");
        active.setAccessible(true);
        ((Map<String, String>) active.get(FirebaseRemoteConfig.getInstance())).put("track_location", "true");
    }

    /** Runs the service as Android starts it, at noon on the user's clock (it does not track before 7). */
    static SharedPreferences runService(Intent started) throws Exception {
        // Worked number: the default zone is set to 12 minus the current UTC hour, so the local
        // hour becomes 12; at 15 UTC the offset is -3 hours. The offset stays within -11 to +12.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(RecommendLocationService.class, started).create().startCommand(0, 1);
        waitFor(() -> true);
        return PaprikaApi.getStickyPreference();
    }

    @Test
    public void moreTabSwitchesTheServiceWhichPostsWhereTheUserWalks() throws Exception {
        trackingSwitchedOn();
        located(-6.2610, 106.8140).setSpeed(1.5f);
        MainActivity main = home();
        Application app = RuntimeEnvironment.getApplication();
        click(main.getWindow().getDecorView(), "More");
        waitFor(() -> texts(main).contains("Recommendations"));
        click(main.getWindow().getDecorView(), "Recommendations");
        // The item starts switched on, so the first tap stops the service and leaves
        // recommendations disabled.
        assertEquals(RecommendLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(RecommendLocationService.isRecommendationEnabled(app));
        click(main.getWindow().getDecorView(), "Recommendations");
        // The second tap switches it back on and starts the service; that intent is then run.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecommendLocationService.class.getName(), started.getComponent().getClassName());
        SharedPreferences stored = runService(started);
        waitFor(() -> stored.contains("LastRecommendLocation"));
        // The posted fix is stored as latitude,longitude with trailing zeros dropped: -6.2610
        // becomes -6.261.
        assertEquals("-6.261,106.814", stored.getString("LastRecommendLocation", null));
    }

    @Test
    public void inaccurateFixIsNotPosted() throws Exception {
        signIn();
        Location fix = located(-6.2610, 106.8140);
        fix.setSpeed(1.5f);
        // An accuracy of 400 m, against the 20 m set by located, is what keeps this fix from being
        // posted, while the read time is still stored.
        fix.setAccuracy(400);
        SharedPreferences stored = runService(new Intent());
        waitFor(() -> stored.contains("LastGetLocationTime"));
        assertFalse(stored.contains("LastRecommendLocation"));
    }

    @Test
    public void userStandingStillIsNotLocated() throws Exception {
        signIn();
        // A speed of 0.1 marks the user as standing still, so no location read time is stored at
        // all.
        located(-6.2610, 106.8140).setSpeed(0.1f);
        SharedPreferences stored = runService(new Intent());
        assertFalse(stored.contains("LastGetLocationTime"));
    }

    @Test
    public void withTheRemoteSwitchOffNothingTracks() throws Exception {
        MainActivity main = home();
        click(main.getWindow().getDecorView(), "More");
        waitFor(() -> texts(main).contains("Edit profile"));
        // Without trackingSwitchedOn the More tab shows no Recommendations item.
        assertFalse(texts(main).contains("Recommendations"));
        RecommendLocationService.setRecommendationEnabled(main, true);
        // Even enabling recommendations directly starts no service while the remote switch is off.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
