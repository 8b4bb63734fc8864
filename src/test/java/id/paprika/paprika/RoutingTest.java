package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.login.CompleteRegistrationActivity;
import id.paprika.paprika.login.LoginActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.http.GET;

/** Start and routing: city choice, onboarding pages, onboarding, the forced steps, the install deep link. */
public class RoutingTest extends Screens {

    @Test
    public void pickedCityLeadsThroughInstructionPagesToOnboarding() throws Exception {
        Activity city = open(routed(start(StartActivity.class, new Intent(Intent.ACTION_MAIN))));
        waitFor(() -> texts(city).contains("Jakarta Pusat"));
        click(city.getWindow().getDecorView(), "Jakarta Pusat");
        assertEquals("jkt-pus", PaprikaApi.getStickyPreference().getString("CurrentRegionId", null));
        assertEquals("Jakarta Pusat", PaprikaApi.getStickyPreference().getString("CurrentRegionName", null));

        Activity page = open(routed(city));
        for (String header : new String[]{"Pay for everything", "Find great offers", "Earn cashback"}) {
            assertEquals(OnboardingInstructionActivity.class, page.getClass());
            assertTrue(texts(page).contains(header));
            page.findViewById(R.id.onboarding_next).performClick();
            page = open(routed(page));
        }
        assertEquals(OnboardingActivity.class, page.getClass());
        assertFalse(StartActivity.needsOnboardingInstruction());
    }

    @Test
    public void signedOutUserOnboardsToLogInOrSkips() throws Exception {
        chooseRegion();
        StartActivity.setNeedsOnboardingInstruction(false);
        Intent routed = routed(start(StartActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(OnboardingActivity.class.getName(), target(routed));
        assertEquals("onboarding_source_launcher", routed.getStringExtra("source"));

        Activity onboarding = open(routed);
        onboarding.findViewById(R.id.onboarding_login).performClick();
        Intent login = next(onboarding);
        assertEquals(LoginActivity.class.getName(), target(login));
        assertFalse(login.getBooleanExtra("skipLogin", true));

        onboarding.findViewById(R.id.skip_login_container).performClick();
        assertEquals(MainActivity.class.getName(), target(next(onboarding)));
    }

    @Test
    public void forcedStepsComeInTheirOrder() throws Exception {
        chooseRegion();
        User user = signIn();
        user.setRegistrationCompleted(false);
        user.setVerified(false);
        user.setUsernameRemoved(false);
        user.setPinChanged(false);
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
        assertEquals(ChooseCityActivity.class.getName(), target(routed(start(StartActivity.class, new Intent()))));
        assertNull(User.getCurrentUser());
    }

    @Test
    public void installDeepLinkOpensOnceOnFirstStart() throws Exception {
        chooseRegion();
        StartActivity.setNeedsOnboardingInstruction(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "af_dp=" + Uri.encode("paprika://outlets/o1")));
        waitFor(() -> true);
        StartActivity first = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent link = routed(first);
        System.out.println("FIRST " + link + " " + RuntimeEnvironment.getApplication().getSharedPreferences("appsflyer", 0).getAll() + " " + System.currentTimeMillis() + " " + new java.util.Date());
        if (link.getData() == null) link = routed(first);
        assertEquals("paprika://outlets/o1", link.getDataString());
        assertEquals("deep_link", link.getStringExtra("source"));
        assertEquals(ShowOutletActivity.class.getName(), target(link));

        StartActivity second = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(OnboardingActivity.class.getName(), target(routed(second)));
        waitFor(() -> true);
        assertNull(next(second));
    }

    /** The server's record of the signed-in user, read with the app's own client. */
    interface Me {
        @GET("me")
        Call<JsonObject> me();
    }

    @Test
    public void changedRegionIsStoredAndSentForSignedInUser() throws Exception {
        chooseRegion();
        signIn();
        MainActivity main = (MainActivity) open(routed(start(StartActivity.class, new Intent(Intent.ACTION_MAIN))));
        ChangeRegionActivity.start(main, main.getString(R.string.track_property_select_region_more));
        Intent changeIntent = next(main);
        assertEquals("select_region_more", changeIntent.getStringExtra("source"));
        Activity change = open(changeIntent);
        waitFor(() -> texts(change).contains("Bandung"));
        click(change.getWindow().getDecorView(), "Bandung");
        assertTrue(change.isFinishing());
        assertEquals("bdg", PaprikaApi.getStickyPreference().getString("CurrentRegionId", null));
        PaprikaApi.registerRepository(Me.class);
        waitFor(() -> "bdg".equals(PaprikaApi.getRepository(Me.class).me().execute().body().getAsJsonObject("data").get("region").getAsString()));
    }
}
