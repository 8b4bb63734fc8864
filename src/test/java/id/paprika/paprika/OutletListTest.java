/*
 * Checks the screens that list outlets and what each passes on when an outlet is opened: the home
 * tiles, nearby, a category deep link, a recommendation push, a home recommendation token and the
 * search. outlets waits for each list's adapter to finish loading and returns the names in order,
 * so order matters in the equality checks. The search test also follows impressions from pausing
 * the screen to trimming memory.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import id.paprika.paprika.api.model.Impression;
import id.paprika.paprika.api.model.Outlet;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Outlet lists: the home tiles, nearby, a category deep link, a recommendation push, the search with its filters and impressions. */
public class OutletListTest extends OutletScreens {

    @Test
    public void homeTilesListTheirOutletsAndOpenOne() throws Exception {
        MainActivity main = home();
        // New outlets must not list Salon Ayu; the other tiles are compared in full and in order.
        assertFalse(outlets(tap(main, "New outlets"), R.id.items_list).contains("Salon Ayu"));
        assertEquals(Arrays.asList("Kopi Senja", "Salon Ayu"), outlets(tap(main, "Cashback"), R.id.items_list));
        assertEquals(Collections.singletonList("Kopi Senja"), outlets(tap(main, "Discount"), R.id.items_list));
        Activity category = tap(main, "Food & Drink");
        assertEquals(Collections.singletonList("Kopi Senja"), outlets(category, R.id.items_list));
        click(category.getWindow().getDecorView(), "Kopi Senja");
        Intent show = routed(category);
        assertEquals(ShowOutletActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("o1", ((Outlet) show.getParcelableExtra("outlet")).getId());
        // The opened page gets the outlet object with id o1, and the category screen's name as its
        // parent.
        assertEquals("OutletByCategory", show.getStringExtra("parentActivity"));
    }

    @Test
    public void nearbyListsByDistanceOnceLocated() throws Exception {
        // Worked number: this fix lies 0.0003 degrees from Kopi Senja's -6.2607,106.8137 on each
        // axis, about 33 m each way and about 47 m in all, which is shown as 0.05 km.
        located(-6.2610, 106.8140);
        Activity nearby = tap(home(), "Nearby");
        assertEquals(Arrays.asList("Kopi Senja", "Salon Ayu"), outlets(nearby, R.id.items_list));
        assertTrue(texts(nearby).contains("0.05 km"));
    }

    @Test
    public void nearbyWithoutLocationAsksForIt() throws Exception {
        Activity nearby = tap(home(), "Nearby");
        waitFor(() -> texts(nearby).contains(nearby.getString(R.string.activate_location)));
        // Without a location the list is hidden, not just left empty.
        assertEquals(android.view.View.GONE, nearby.findViewById(R.id.items_list).getVisibility());
    }

    @Test
    public void categoryDeepLinkTakesItsNameFromTheList() throws Exception {
        chooseRegion();
        signIn();
        Activity list = open(new Intent(Intent.ACTION_VIEW, Uri.parse("paprika://categories/beauty")));
        assertEquals(Collections.singletonList("Salon Ayu"), outlets(list, R.id.items_list));
        // The deep link carries only the slug beauty, yet the shown title must be Beauty.
        assertTrue(texts(list).contains("Beauty"));
    }

    @Test
    public void recommendationPushListsTheRecommendedOutlets() throws Exception {
        chooseRegion();
        signIn();
        // Opening a push whose data has notification_type recommendation and recommendation_id
        // food makes the app start a screen, which startedByApp returns.
        OneSignal.open(new OSNotification("n1", "Paprika", "Places near you", new JSONObject("{\"notification_type\":\"recommendation\",\"recommendation_id\":\"food\"}")));
        Activity list = open(Screens.startedByApp());
        assertEquals(Collections.singletonList("Kopi Senja"), outlets(list, R.id.items_list));
        click(list.getWindow().getDecorView(), "Kopi Senja");
        Intent show = routed(list);
        // The recommendation id from the push is passed on to the outlet page.
        assertEquals("food", show.getStringExtra("recommendationId"));
    }

    @Test
    public void homeRecommendationListsForTheToken() throws Exception {
        chooseRegion();
        signIn();
        // The token extra picks the recommendation list, and the title extra is shown as given.
        Activity list = start(ListHomeRecommendationActivity.class, new Intent().putExtra("token", "home").putExtra("title", "Places near you"));
        assertEquals(Arrays.asList("Kopi Senja", "Salon Ayu"), outlets(list, R.id.objects_list));
        assertTrue(texts(list).contains("Places near you"));
    }

    @Test
    public void searchFiltersAndSendsImpressions() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.paprika_point_search_container).performClick();
        SearchOutletActivity search = (SearchOutletActivity) open(routed(main));
        EditText query = search.findViewById(R.id.search_query_input);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching with an empty query leaves the list without an adapter, so no results are
        // shown.
        assertNull(((android.support.v7.widget.RecyclerView) search.findViewById(R.id.list_outlets)).getAdapter());
        query.setText("jl");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query jl matches both outlets.
        assertEquals(Arrays.asList("Kopi Senja", "Salon Ayu"), outlets(search, R.id.list_outlets));
        search.findViewById(R.id.search_filters).performClick();
        Intent filterIntent = routed(search);
        Activity filter = open(filterIntent);
        click(filter.getWindow().getDecorView(), "Beauty");
        filter.findViewById(R.id.filter_apply).performClick();
        // Hands the filter screen's result intent back to the search screen as an activity result,
        // since the filter screen is driven by hand.
        shadowOf(search).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // With Beauty chosen, only Salon Ayu remains.
        assertEquals(Collections.singletonList("Salon Ayu"), outlets(search, R.id.list_outlets));
        // Pausing the search screen is what records the impressions.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(search);
        waitFor(() -> !Impression.getImpressions().isEmpty());
        // The first impression holds two ids, as many as the outlets the jl search listed; a set
        // is compared, so order does not matter.
        assertEquals(new java.util.HashSet<>(Arrays.asList("o1", "o2")), Impression.getImpressions().get(0).getOutlets());
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Hiding the UI through onTrimMemory empties the stored impressions.
        waitFor(() -> Impression.getImpressions().isEmpty());
    }
}
