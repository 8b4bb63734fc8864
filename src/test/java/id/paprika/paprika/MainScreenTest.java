/*
 * Checks what MainActivity shows after a normal app start. Each test chooses a region, signs in,
 * launches StartActivity and follows its routing into MainActivity, then waits for tab badges or
 * dialogs. The tests compare dialogShowing with null both to wait for a dialog and to rule one
 * out.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.User;

import org.junit.Test;

/** The main screen: tabs and their badges, the pop-up, the version check and the review prompt. */
public class MainScreenTest extends Screens {

    private static MainActivity openMain() throws Exception {
        // Launches StartActivity as a real app start and opens the screen it routes to, which must
        // be MainActivity for the cast to hold.
        return (MainActivity) open(routed(start(StartActivity.class, new Intent(Intent.ACTION_MAIN))));
    }

    private static View badge(MainActivity main, int tab) {
        // The badge lives in the tab's custom view, not in the TabLayout itself.
        return ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(tab).getCustomView().findViewById(R.id.main_tab_badge);
    }

    @Test
    public void offersTabShowsNewOffersBadgeUntilOpened() throws Exception {
        chooseRegion();
        signIn();
        MainActivity main = openMain();
        waitFor(() -> badge(main, MainActivity.TAB_OFFERS).getVisibility() == View.VISIBLE);
        // At this point the app icon badge counts at least two new items.
        assertTrue(PaprikaApi.getAppIconBadgeCount() >= 2);

        click(main.findViewById(R.id.main_tabLayout), "Offers");
        // Selecting the tab hides its badge immediately, before the offers fragment takes over the
        // main container.
        assertEquals(View.GONE, badge(main, MainActivity.TAB_OFFERS).getVisibility());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ListBannerFragment);
    }

    @Test
    public void popUpOfRegionOpensItsLink() throws Exception {
        chooseRegion();
        signIn();
        MainActivity main = openMain();
        waitFor(() -> dialogShowing("Holiday deals are here") != null);
        Dialog popUp = dialogShowing("Holiday deals are here");
        click(popUp.getWindow().getDecorView(), "See deals");
        Intent link = next(main);
        // The pop-up's button starts a deep link to banner b1, which opens ShowBannerActivity for
        // that offer.
        assertEquals("paprika://offers/b1", link.getDataString());
        Activity offer = open(link);
        assertEquals(ShowBannerActivity.class, offer.getClass());
        waitFor(() -> texts(offer).contains("Coffee 2 for 1"));
    }

    @Test
    public void newerVersionOffersUpdate() throws Exception {
        chooseRegion();
        signIn();
        MainActivity main = openMain();
        waitFor(() -> dialogShowing("New version available") != null);
        click(dialogShowing("New version available").getWindow().getDecorView(), "Update");
        // Update leads to the market page for this app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), next(main).getDataString());
    }

    @Test
    public void reviewIsAskedAfterPaymentOnceForFrequentUser() throws Exception {
        chooseRegion();
        signIn();
        MainActivity home = openMain();
        // Six transactions make the user a frequent one. openTransactionTab must then start a
        // MainActivity on the transactions tab that prompts for a review and records
        // LastReviewTime in the sticky preferences.
        User.getCurrentUser().setTransactionsCount(6);
        MainActivity.openTransactionTab(home, true);
        MainActivity main = (MainActivity) open(next(home));
        assertEquals(MainActivity.TAB_TRANSACTIONS, ((TabLayout) main.findViewById(R.id.main_tabLayout)).getSelectedTabPosition());
        assertNotNull(dialogShowing("Ask app review"));
        assertTrue(PaprikaApi.getStickyPreference().contains("LastReviewTime"));

        dialogShowing("Ask app review").dismiss();
        // Repeating the same path shows no prompt, so the review is asked for only once.
        MainActivity.openTransactionTab(home, true);
        open(next(home));
        assertNull(dialogShowing("Ask app review"));
    }

    @Test
    public void reviewIsNotAskedOfNewUser() throws Exception {
        chooseRegion();
        signIn();
        MainActivity home = openMain();
        // With the transactions count left unchanged, the same path asks for no review.
        MainActivity.openTransactionTab(home, true);
        open(next(home));
        assertNull(dialogShowing("Ask app review"));
    }
}
