/*
 * Drives the offer browsing screens with real intents and checks what they show through texts(),
 * the list of a screen's view texts. Signed-in tests choose a region and sign in before starting
 * each screen. Results are awaited with waitFor because the lists fill asynchronously, and see()
 * adds the shown texts to a timeout so a failing run reports what was on screen. Intents that a
 * tap started are read with started() and either checked or used to start the next screen.
 */
package id.paprika.paprika;

import static id.paprika.paprika.OfferBuyTest.pick;
import static id.paprika.paprika.OfferBuyTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.BannerImpression;
import id.paprika.paprika.api.model.OfferItem;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.view.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Browsing offers: the offers tab, search, filter, nearby, personalized and collections. */
public class OfferBrowseTest extends AppTest {

    static boolean shows(Activity screen, String text) {
        // Requires an exact match against one whole text, not a substring.
        return texts(screen).contains(text);
    }

    /** Waits until the screen shows every text; a timeout names what it showed. */
    static void see(Activity screen, String... wanted) throws Exception {
        try {
            waitFor(() -> texts(screen).containsAll(java.util.Arrays.asList(wanted)));
        } catch (AssertionError e) {
            // The caught AssertionError is replaced by one listing the screen's texts at the time
            // of the timeout.
            throw new AssertionError("shows " + texts(screen));
        }
    }

    @Test
    public void offersTabOpensAnOffer() throws Exception {
        chooseRegion();
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(MainActivity.TAB_OFFERS).select();
        // Waits until the offers list has more than two items; the next line then requires exactly
        // three.
        waitFor(() -> main.findViewById(R.id.banners_list) != null && ((RecyclerView) main.findViewById(R.id.banners_list)).getAdapter().getItemCount() > 2);
        RecyclerView list = main.findViewById(R.id.banners_list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Scrolls first so that position 2 is laid out before it is picked.
        list.scrollToPosition(2);
        pick(list, 2);
        Intent detail = started(main);
        assertEquals(ShowBannerActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent must carry a banner id that begins with "b".
        assertTrue(detail.getStringExtra("bannerId").startsWith("b"));
    }

    @Test
    public void searchFindsByName() throws Exception {
        chooseRegion();
        signIn();
        SearchBannerActivity search = start(SearchBannerActivity.class, new Intent());
        waitFor(() -> shows(search, "Coffee 2 for 1"));
        EditText query = search.findViewById(R.id.search_query_input);
        query.setText("nail");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query must both bring in the matching offer and drop the one that does not match.
        waitFor(() -> shows(search, "Nail art 30% off") && !shows(search, "Coffee 2 for 1"));
    }

    @Test
    public void impressionsSavedThenSent() throws Exception {
        chooseRegion();
        signIn();
        // Built through an ActivityController so the test can pause the screen itself.
        ActivityController<SearchBannerActivity> search = Robolectric.buildActivity(SearchBannerActivity.class, new Intent()).setup();
        see(search.get(), "Coffee 2 for 1");
        // Pausing stores the impressions seen so far, which must include banner b1.
        search.pause();
        waitFor(() -> !BannerImpression.getImpressions().isEmpty());
        assertTrue(BannerImpression.getImpressions().get(0).getBanners().contains("b1"));
        // Trimming memory with a hidden UI sends the stored impressions, after which the list is
        // empty.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        waitFor(() -> BannerImpression.getImpressions().isEmpty());
    }

    @Test
    public void filterHandsBackTheChosenSort() throws Exception {
        chooseRegion();
        signIn();
        SearchBannerActivity search = start(SearchBannerActivity.class, new Intent());
        waitFor(() -> shows(search, "Coffee 2 for 1"));
        search.findViewById(R.id.search_filters).performClick();
        // The filter button starts FilterActivity, and that intent is used to start it directly.
        Intent open = started(search);
        FilterActivity filter = start(FilterActivity.class, open);
        RadioButton popular = findRadio(filter, "Popular");
        popular.setChecked(true);
        filter.findViewById(R.id.filter_apply).performClick();
        // Applying sets a result intent whose "filter" parcelable carries the chosen sort, which
        // is "popular" for the Popular option.
        RequestFilter chosen = shadowOf(filter).getResultIntent().getParcelableExtra("filter");
        assertEquals("popular", chosen.getSort().getValue());
    }

    static RadioButton findRadio(Activity screen, String label) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case. The
        // first RadioButton among them is returned, or null when there is none.
        screen.getWindow().getDecorView().findViewsWithText(found, label, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v : found) if (v instanceof RadioButton) return (RadioButton) v;
        return null;
    }

    @Test
    public void nearbyOffersUseTheDeviceLocation() throws Exception {
        chooseRegion();
        signIn();
        // The location permissions are granted and the GPS provider enabled before the screen
        // starts, so it can request location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NearbyBannersActivity nearby = start(NearbyBannersActivity.class, new Intent());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.26);
        here.setLongitude(106.81);
        // A simulated GPS fix is delivered after the screen starts, and the nearby list must then
        // show the coffee offer.
        shadowOf(manager).simulateLocation(here);
        waitFor(() -> shows(nearby, "Coffee 2 for 1"));
    }

    @Test
    public void personalizedHeaderLeadsToItsList() throws Exception {
        chooseRegion();
        signIn();
        // Buys b1 once first, so the offers tab has a personalized section with its "more" button.
        assertTrue(PaprikaApi.getRepository(TransactionRepository.class).createOfferTransaction("OF|b1", null, PaymentMethod.ID_PAPRIKA_PAY, null, null, null, null,
                "offer", new OfferItem.FieldMapBuilder().addItem("i1", 1).build(), PIN).execute().isSuccessful());
        MainActivity main = start(MainActivity.class, new Intent());
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(MainActivity.TAB_OFFERS).select();
        // Waits until the button is actually visible on screen, not just present in the layout.
        waitFor(() -> main.findViewById(R.id.info_collection_more) != null && main.findViewById(R.id.info_collection_more).isShown());
        see(main, "Offers", "Coffee 2 for 1");
        main.findViewById(R.id.info_collection_more).performClick();
        Intent more = started(main);
        assertEquals(ListPersonalizedBannersActivity.class.getName(), more.getComponent().getClassName());
        ListPersonalizedBannersActivity list = start(ListPersonalizedBannersActivity.class, more);
        see(list, "Coffee 2 for 1");
    }

    @Test
    public void bannerAndOutletCollections() throws Exception {
        chooseRegion();
        Intent bannerCollection = new Intent()
                .putExtra("collectionId", "c1").putExtra("collectionType", "banner").putExtra("collectionName", "This week's picks");
        ListCollectionActivity signedOut = start(ListCollectionActivity.class, bannerCollection);
        see(signedOut, "Coffee 2 for 1");
        // While signed out, the banner collection still loads, and its swipe-to-refresh indicator
        // must have stopped.
        assertFalse(((SwipeRefreshLayout) signedOut.findViewById(R.id.swipe_layout)).isRefreshing());
        signIn();
        ListCollectionActivity banners = start(ListCollectionActivity.class, bannerCollection);
        see(banners, "Coffee 2 for 1");
        // An outlet collection lists outlets, and tapping the first one starts ShowOutletActivity.
        ListCollectionActivity outlets = start(ListCollectionActivity.class, new Intent()
                .putExtra("collectionId", "c2").putExtra("collectionType", "outlet").putExtra("collectionName", "Top outlets"));
        see(outlets, "Kopi Senja");
        pick(outlets.findViewById(R.id.objects_list), 0);
        assertEquals(ShowOutletActivity.class.getName(), started(outlets).getComponent().getClassName());
    }
}
