package id.paprika.paprika;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the job tests share: starting screens, waiting for the stand-in server, reading the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String PHONE = "081234567890";
    static final String PIN = "123456";

    /** Runs the main looper until the condition holds (answers arrive from the server's thread). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(10000, condition);
    }

    static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Stores the region as ChooseCityActivity does once a city is picked. */
    static void chooseRegion() {
        Region region = new Region();
        region.setId("jkt");
        region.setName("Jakarta");
        Region.setCurrentRegion(RuntimeEnvironment.getApplication(), region);
    }

    /** Logs in through the app's own log-in call, as LoginActivity does. */
    static User signIn() throws Exception {
        final boolean[] done = new boolean[1];
        User.loginInBackground(PHONE, PIN, new User.OnLoginCallback() {
            @Override
            public void done() {
                done[0] = true;
            }

            @Override
            public void failed(ApiError error) {
                throw new AssertionError(error.getMessage());
            }

            @Override
            public void failed(Throwable error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> done[0]);
        return User.getCurrentUser();
    }

    /** The next screen the activity started, as an Intent (null when none). */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts the screen shows. */
    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a view shows, its own and its children's. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
