/*
 * Checks the start screen's routing: city choice, the instruction pages, onboarding, the forced
 * profile steps, and the region change. Each test starts StartActivity and follows the intents it
 * starts through routed, target and open. The region and the onboarding flag live in sticky
 * preferences and StartActivity's static flag, and the tests set them first so the route under
 * test is taken. The last test reads recommendations through its own Retrofit interface, to see
 * what the server now returns for the stored region.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.login.CompleteRegistrationActivity;
import id.paprika.paprika.login.LoginActivity;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.http.GET;

/** Start and routing: city choice, onboarding pages, onboarding, the fallback, the forced steps, region change. */
public class RoutingTest extends Screens {

    @Test
    public void pickedCityLeadsThroughInstructionPagesToOnboarding() throws Exception {
        // With no region stored, a launcher start routes to the city chooser.
        Activity city = open(routed(start(StartActivity.class, new Intent(Intent.ACTION_MAIN))));
        waitFor(() -> texts(city).contains("Jakarta Pusat"));
        click(city.getWindow().getDecorView(), "Jakarta Pusat");
        // Picking a city stores both its id and its display name.
        assertEquals("jkt-pus", PaprikaApi.getStickyPreference().getString("CurrentRegionId", null));
        assertEquals("Jakarta Pusat", PaprikaApi.getStickyPreference().getString("CurrentRegionName", null));

        Activity page = open(routed(city));
        // Three instruction pages follow one another in this order, each opening the next until
        // onboarding is reached.
        for (String header : new String[]{"Pay for everything", "Find great offers", "Earn cashback"}) {
            assertEquals(OnboardingInstructionActivity.class, page.getClass());
            assertTrue(texts(page).contains(header));
            page.findViewById(R.id.onboarding_next).performClick();
            page = open(routed(page));
        }
        assertEquals(OnboardingActivity.class, page.getClass());
        // After the last page the flag is cleared, so later starts skip the instructions.
        assertFalse(StartActivity.needsOnboardingInstruction());
    }

    @Test
    public void signedOutUserOnboardsToLogInOrSkips() throws Exception {
        chooseRegion();
        // Clears the instruction flag so the route goes straight to onboarding.
        StartActivity.setNeedsOnboardingInstruction(false);
        Intent routed = routed(start(StartActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(OnboardingActivity.class.getName(), target(routed));
        assertEquals("onboarding_source_launcher", routed.getStringExtra("source"));

        Activity onboarding = open(routed);
        onboarding.findViewById(R.id.onboarding_login).performClick();
        Intent login = next(onboarding);
        assertEquals(LoginActivity.class.getName(), target(login));
        // The extra defaults to true in this lookup, so a false result shows the app set skipLogin
        // to false explicitly.
        assertFalse(login.getBooleanExtra("skipLogin", true));

        onboarding.findViewById(R.id.skip_login_container).performClick();
        assertEquals(MainActivity.class.getName(), target(next(onboarding)));
    }

    @Test
    public void delayedFallbackDoesNotRouteAgain() throws Exception {
        chooseRegion();
        StartActivity.setNeedsOnboardingInstruction(false);
        StartActivity start = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        routed(start);
        // Advances the clock by 3 seconds past routing; a delayed fallback must not start a second
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(next(start));
    }

    @Test
    public void forcedStepsComeInTheirOrder() throws Exception {
        chooseRegion();
        User user = signIn();
        // All four flags are set false, then cleared one at a time, to show which forced step wins
        // at each point.
        user.setRegistrationCompleted(false);
        user.setVerified(false);
        user.setUsernameRemoved(false);
        user.setPinChanged(false);
        // Order: an incomplete registration first, then the unverified profile, then the name,
        // then the PIN.
        assertEquals(CompleteRegistrationActivity.class.getName(), target(routed(start(StartActivity.class, new Intent()))));
        user.setRegistrationCompleted(true);
        assertEquals(ForceUpdateProfileActivity.class.getName(), target(routed(start(StartActivity.class, new Intent()))));
        user.setVerified(true);
        assertEquals(ForceUpdateNameActivity.class.getName(), target(routed(start(StartActivity.class, new Intent()))));
        user.setUsernameRemoved(true);
        assertEquals(ForcePinActivity.class.getName(), target(routed(start(StartActivity.class, new Intent()))));
    }

    @Test
    public void signedInUserWithoutRegionIsLoggedOutToPickCity() throws Exception {
        signIn();
        // A signed-in user with no stored region is logged out and sent to choose a city, so the
        // current user becomes null.
        assertEquals(ChooseCityActivity.class.getName(), target(routed(start(StartActivity.class, new Intent()))));
        assertNull(User.getCurrentUser());
    }

    /** The outlets the server recommends in the signed-in user's stored region, read with the app's own client. */
    interface Me {
        /**
         * The path is relative, so requests go to the base URL of the app's own client.
         */
        @GET("me/recommendations/outlets")
        Call<JsonObject> outlets();
    }

    @Test
    public void changedRegionIsStoredAndSentForSignedInUser() throws Exception {
        chooseRegion();
        signIn();
        MainActivity main = (MainActivity) open(routed(start(StartActivity.class, new Intent(Intent.ACTION_MAIN))));
        // The source passed in is a display string, and the started intent carries its tracking
        // form select_region_more.
        ChangeRegionActivity.start(main, main.getString(R.string.track_property_select_region_more));
        Intent changeIntent = next(main);
        assertEquals("select_region_more", changeIntent.getStringExtra("source"));
        Activity change = open(changeIntent);
        waitFor(() -> texts(change).contains("Bandung"));
        click(change.getWindow().getDecorView(), "Bandung");
        // Picking another city overwrites the stored region id.
        assertEquals("bdg", PaprikaApi.getStickyPreference().getString("CurrentRegionId", null));
        // Registering the interface lets PaprikaApi build it with the app's own client, so
        // requests carry the app's own headers.
        PaprikaApi.registerRepository(Me.class);
        final String[] outlets = new String[1];
        // Polls until the recommendations include an outlet from the new region; the old region's
        // outlet must then be gone, which shows the new region is sent with the request.
        waitFor(() -> (outlets[0] = PaprikaApi.getRepository(Me.class).outlets().execute().body().toString()).contains("Bioskop Mini"));
        assertFalse(outlets[0].contains("Kopi Senja"));
    }
}
