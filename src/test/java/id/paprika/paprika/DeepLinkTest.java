/*
 * Starts screens with link data and checks where they lead: MainActivity given an app-scheme link
 * as its Intent data, the two web-link activities started with ACTION_VIEW, and a page link that
 * loads HTML into a WebView. Every test chooses a region first, and whether a user is signed in
 * decides between opening the target and asking to log in.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Deep links: DeepLinkHandler's link forms through MainActivity, the web-link screens and the page link. */
public class DeepLinkTest extends Screens {

    /**
     * The link goes in the Intent's data, where the system puts an opened link.
     */
    private static MainActivity mainWith(String link) {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse(link)));
    }

    @Test
    public void outletLinkOpensTheOutlet() throws Exception {
        chooseRegion();
        signIn();
        Intent link = routed(mainWith("paprika://outlets/o1"));
        assertEquals("deep_link", link.getStringExtra("source"));
        Activity outlet = open(link);
        assertEquals(ShowOutletActivity.class, outlet.getClass());
        waitFor(() -> texts(outlet).contains("Kopi Senja"));
    }

    @Test
    public void guestTopUpLinkAsksToLogInFirst() throws Exception {
        chooseRegion();
        MainActivity main = mainWith("paprika://topup");
        // A guest gets a dialog instead of top-up, and no screen starts until its button is
        // tapped.
        waitFor(() -> dialogShowing("Log in to top up") != null);
        assertNull(next(main));
        dialogShowing("Log in to top up").findViewById(R.id.custom_dialog_single_button).performClick();
        Intent onboarding = next(main);
        assertEquals(OnboardingActivity.class.getName(), target(onboarding));
        // Onboarding is asked to skip straight to the login part.
        assertTrue(onboarding.getBooleanExtra("skipLogin", false));
    }

    @Test
    public void signedInTopUpLinkOpensTopUp() throws Exception {
        chooseRegion();
        signIn();
        assertEquals(TopUpActivity.class.getName(), target(routed(mainWith("paprika://topup"))));
    }

    @Test
    public void unknownLinkIsIgnored() throws Exception {
        chooseRegion();
        MainActivity main = mainWith("paprika://nowhere/1");
        // Idles once so a start from the link would be recorded before asserting none.
        waitFor(() -> true);
        assertNull(next(main));
    }

    @Test
    public void howToUseLinkOpensItsPage() throws Exception {
        chooseRegion();
        Activity page = open(routed(mainWith("paprika://howtouse")));
        assertEquals(PageActivity.class, page.getClass());
        assertTrue(texts(page).contains("How to use"));
        WebView web = page.findViewById(R.id.webview);
        // Page content arrives asynchronously; the test waits for data loaded with a base URL,
        // then checks it holds HTML paragraphs.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>"));
    }

    @Test
    public void webLinksOpenOfferAndOutlet() throws Exception {
        chooseRegion();
        signIn();
        // Both web-link screens load by the id at the end of their link path and must show the
        // server's title or name.
        Activity offer = start(ShowBannerDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.marketplace.example/offer/b1")));
        waitFor(() -> texts(offer).contains("Coffee 2 for 1"));
        Activity outlet = start(ShowOutletDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.marketplace.example/outlet/o1")));
        waitFor(() -> texts(outlet).contains("Kopi Senja"));
    }
}
