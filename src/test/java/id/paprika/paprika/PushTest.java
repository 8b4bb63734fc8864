/*
 * Drives push notifications, app upgrades and migrations through the app and checks what each one
 * leaves behind: local broadcasts, the icon badge count, started intents and sticky preferences.
 * push builds a notification whose optional JSON payload selects the behaviour; OneSignal.receive
 * models its arrival and OneSignal.open models a tap on it. listen has to be called before the
 * event it watches, because a receiver only records broadcasts sent after it is registered. The
 * upgrade and migration tests first set stored versions back, so the code under test has work to
 * do.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.helper.MigrationRunner;
import id.paprika.paprika.helper.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Push notifications through the push stand-in, the app icon badge, the upgrade receiver and migrations. */
public class PushTest extends Screens {

    /**
     * Builds a notification with a fixed id, title and body; data is parsed as the additional-data
     * JSON, so malformed text throws JSONException, and null gives a notification with no payload,
     * as plainPushStartsTheApp uses.
     */
    private static OSNotification push(String data) throws Exception {
        return new OSNotification("n1", "Paprika", "Hello", data == null ? null : new JSONObject(data));
    }

    /** The local broadcasts the app sends, by action. */
    private static List<String> listen(int... actions) {
        // Every receiver appends to this one list, so it holds matching actions in arrival order,
        // and tests can assert on both the order and the count.
        final List<String> heard = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        for (int action : actions) {
            // One receiver per action; each action id is a string resource, so the filter matches
            // the exact action text the app sends.
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    heard.add(intent.getAction());
                }
            }, new IntentFilter(app.getString(action)));
        }
        return heard;
    }

    @Test
    public void transactionPushRaisesIconBadgeAndReloadsTransactions() throws Exception {
        // The conversation action is also watched so that a wrong extra broadcast would show up in
        // the size check at the end.
        List<String> heard = listen(R.string.broadcast_action_reload_transactions, R.string.broadcast_action_reload_conversations);
        // An always-true wait, so queued startup work has a chance to run before the badge
        // baseline is read.
        waitFor(() -> true);
        int before = PaprikaApi.getAppIconBadgeCount();
        // receive returns true here, which the test takes as the app accepting the payload.
        assertTrue(OneSignal.receive(push("{\"notification_type\":\"transaction\"}")));
        waitFor(() -> !heard.isEmpty());
        assertEquals(before + 1, PaprikaApi.getAppIconBadgeCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.broadcast_action_reload_transactions), heard.get(0));
        // Exactly one broadcast: a transaction push must reload transactions only, not
        // conversations as well.
        assertEquals(1, heard.size());
    }

    @Test
    public void conversationPushOpensTheChat() throws Exception {
        chooseRegion();
        signIn();
        // The payload's outlet_id is expected to reach the chat screen as the outletId extra.
        OneSignal.open(push("{\"notification_type\":\"conversation\",\"outlet_id\":\"o1\"}"));
        Intent chat = startedByApp();
        assertEquals(ListMessagesActivity.class.getName(), target(chat));
        assertEquals("o1", chat.getStringExtra("outletId"));
        Activity messages = open(chat);
        waitFor(() -> texts(messages).contains("Kopi Senja"));
    }

    @Test
    public void linkPushOpensTheOffer() throws Exception {
        chooseRegion();
        signIn();
        OneSignal.open(push("{\"link\":\"paprika://offers/b1\"}"));
        Intent link = startedByApp();
        // A link push must tag the started intent with source Notification, and the link itself
        // decides the target screen.
        assertEquals("Notification", link.getStringExtra("source"));
        Activity offer = open(link);
        assertEquals(ShowBannerActivity.class, offer.getClass());
        waitFor(() -> texts(offer).contains("Coffee 2 for 1"));
    }

    @Test
    public void plainPushStartsTheApp() throws Exception {
        // With no payload there is neither a type nor a link, so the tap falls back to starting
        // the app.
        OneSignal.open(push(null));
        assertEquals(StartActivity.class.getName(), target(startedByApp()));
    }

    @Test
    public void upgradeRaisesNewFeatureFlagsOnce() throws Exception {
        List<String> heard = listen(R.string.broadcast_action_app_updated);
        // Pretends an older version was saved, so the upgrade handling sees a version change.
        PaprikaApi.getStickyPreference().edit().putInt("SavedAppVersion", 93).apply();
        // The broadcast is limited to the app's own package, matching how the system delivers this
        // action to a replaced app.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        waitFor(() -> !heard.isEmpty());
        assertTrue(PaprikaApi.getStickyPreference().getBoolean("ShowHomeNewProduct", false));
        // Only some feature flags are raised by this upgrade; this one must stay at its default of
        // false.
        assertFalse(PaprikaApi.getStickyPreference().getBoolean("ShowTopUpBadges", false));
        // The saved version is moved up to the current version code, which is what keeps the flags
        // from being raised a second time on the next launch.
        assertEquals(PaprikaApi.getVersionCode(), PaprikaApi.getStickyPreference().getInt("SavedAppVersion", 0));
    }

    @Test
    public void migrationDropsOldTagsAndMovesLocationFlag() throws Exception {
        // The app has already brought the stored migration version to 3 before the test does
        // anything.
        assertEquals(3, PaprikaApi.getStickyPreference().getInt("migrationVersion", 0));
        OneSignal.sendTag("region_jkt", "true");
        OneSignal.sendTag("group", "user");
        // Resetting the version to -1 makes the migrations look as if they had never run, and the
        // old location flag is written so there is something for them to move.
        PaprikaApi.getStickyPreference().edit().putInt("migrationVersion", -1)
                .putBoolean("FirstRequestPermission" + Manifest.permission.ACCESS_FINE_LOCATION, false).apply();
        MigrationRunner.runMigrations(3);
        final JSONObject[] tags = new JSONObject[1];
        // getTags answers through a callback, so the result goes into a one-element array and the
        // test waits for it to be filled.
        OneSignal.getTags(t -> tags[0] = t);
        waitFor(() -> tags[0] != null);
        // The old region tag is dropped, the flag is removed from sticky preferences, and the
        // permission helper no longer treats location as a first request, while the group tag
        // survives.
        assertFalse(tags[0].has("region_jkt"));
        assertFalse(PaprikaApi.getStickyPreference().contains("FirstRequestPermission" + Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(PermissionHelper.isFirstRequest(PermissionHelper.Permission.LOCATION));
        assertTrue(tags[0].has("group"));
    }
}
