/*
 * Checks that a user who has chosen a region and signed in is routed by StartActivity straight to
 * MainActivity, whose tab layout then exists.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

/** Start and routing: StartActivity sends a signed-in user to the main tabs. */
public class StartTest extends AppTest {

    @Test
    public void signedInUserReachesMainTabs() throws Exception {
        chooseRegion();
        signIn();
        StartActivity start = start(StartActivity.class, new Intent());
        final Intent[] routed = new Intent[1];
        // The condition stores the intent it sees, so the assertions below read the same intent
        // that ended the wait.
        waitFor(() -> (routed[0] = next(start)) != null);
        assertEquals(MainActivity.class.getName(), routed[0].getComponent().getClassName());
        MainActivity main = start(MainActivity.class, routed[0]);
        assertNotNull(main.findViewById(R.id.main_tabLayout));
        System.out.println(texts(main));
    }
}
