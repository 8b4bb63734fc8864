/*
 * Drives the signed-in home tab under Robolectric, starting from a 250.000 balance. home() polls
 * the fragment manager until the points fragment has a filled category list and a slider adapter.
 * The first test then checks the balance, slide and category counts and taps the top-up showcase.
 * The second test pays through the transaction repository, then cycles pause and resume and waits
 * for the new balance. Both build on openMain and the other CardSteps helpers.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.repository.TransactionRepository;
import id.paprika.paprika.view.ShowcaseBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** Points: the home tab's balance, slides and categories, and its top-up showcase. */
public class PointsTest extends CardSteps {

    private static PaprikaPointFragment home(MainActivity main) throws Exception {
        // A one-slot array lets the polling lambda hand the fragment out, since a lambda can only
        // capture effectively final locals.
        final PaprikaPointFragment[] home = new PaprikaPointFragment[1];
        waitFor(() -> {
            // Every fragment is scanned on each poll; if several match, the last one in the list
            // is kept.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof PaprikaPointFragment) home[0] = (PaprikaPointFragment) f;
            // Waiting for a non-empty category adapter and a slider adapter keeps the asserts from
            // reading lists that have not loaded yet.
            return home[0] != null && home[0].categoriesListView.getAdapter() != null && home[0].categoriesListView.getAdapter().getItemCount() > 0
                    && home[0].sliderView.getAdapter() != null;
        });
        return home[0];
    }

    @Test
    public void homeShowsBalanceSlidesCategoriesAndTopUpShowcase() throws Exception {
        MainActivity main = openMain();
        PaprikaPointFragment home = home(main);
        assertEquals("Rp 250.000", home.balanceView.getText().toString());
        assertEquals(1, home.sliderView.getAdapter().getItemCount());
        assertEquals("four shortcuts and the server's three categories", 7, home.categoriesListView.getAdapter().getItemCount());
        assertTrue(texts(main).contains("Food & Drink"));
        assertTrue(texts(main).contains(main.getString(R.string.showcase_top_up_instruction)));

        // the user taps the lit top-up button under the showcase
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View overlay = null;
        // The overlay is the decor child whose tag holds the ShowcaseBuilder; if no child matches,
        // overlay stays null and reading its tag below throws.
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i).getTag() instanceof ShowcaseBuilder) overlay = decor.getChildAt(i);
        // at the centre of the spot the showcase lit (it is placed from the view as laid out then)
        Field focusField = ShowcaseBuilder.class.getDeclaredField("focus");
        focusField.setAccessible(true);
        // The builder's focus field is private, so it is read by reflection from the instance
        // stored in the overlay's tag.
        Object focus = focusField.get(overlay.getTag());
        Method centerX = focus.getClass().getDeclaredMethod("getCenterX"), centerY = focus.getClass().getDeclaredMethod("getCenterY");
        centerX.setAccessible(true);
        centerY.setAccessible(true);
        // The centre getters return Integer; each value is unboxed and widened to float for the
        // MotionEvent coordinates.
        float x = (Integer) centerX.invoke(focus), y = (Integer) centerY.invoke(focus);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP at the lit centre is sent, with no DOWN before it, and the test
        // expects that single event to open the top-up screen.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        final Intent[] topUp = new Intent[1];
        // next(main) is polled until an Intent appears, and the assignment inside the lambda keeps
        // it in topUp.
        waitFor(() -> (topUp[0] = next(main)) != null);
        assertEquals(TopUpActivity.class.getName(), topUp[0].getComponent().getClassName());
        assertEquals(main.getString(R.string.track_property_top_up_source_home), topUp[0].getStringExtra("source"));
    }

    @Test
    public void comingBackHomeShowsTheServersBalance() throws Exception {
        MainActivity main = openMain();
        PaprikaPointFragment home = home(main);
        // The payment goes straight through the repository rather than the UI, so the home screen
        // can only show it after it reloads.
        PaprikaApi.getRepository(TransactionRepository.class)
                .createPaymentTransaction("QR|KOPI01|10000", null, PaymentMethod.ID_PAPRIKA_PAY, null, 0, null, null, null, PIN).execute();
        // Pausing and then resuming the activity is what the test expects to refetch the balance;
        // waitFor polls until the text reads 240.500.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> home.balanceView.getText().toString().equals("Rp 240.500"));
    }
}
