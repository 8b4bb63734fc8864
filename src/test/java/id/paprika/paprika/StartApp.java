package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

/**
 * The start: launches the app from StartActivity against the stand-in server, follows its routing
 * and prints each screen it reaches with the texts it shows. A fresh install lands on the city
 * choice, filled from the server's regions.
 */
public class StartApp extends AppTest {

    @Test
    public void launch() throws Exception {
        Activity screen = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent routed;
        while (true) {
            final Activity current = screen;
            final Intent[] next = new Intent[1];
            try {
                waitFor(4000, () -> (next[0] = next(current)) != null);
            } catch (AssertionError noMoreRouting) {
                break;
            }
            routed = next[0];
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(routed.getComponent().getClassName());
            screen = start(type, routed);
        }
        final RecyclerView cities = screen.findViewById(R.id.choose_city_list);
        waitFor(() -> cities != null && cities.getAdapter() != null && cities.getAdapter().getItemCount() > 0);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Shows: " + texts(screen));
        assertEquals(ChooseCityActivity.class, screen.getClass());
        assertTrue(texts(screen).contains("Jakarta Selatan"));
    }
}
