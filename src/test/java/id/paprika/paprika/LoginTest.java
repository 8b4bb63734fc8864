/*
 * Exercises LoginActivity the way a user would: text goes into the input fields, the login or
 * Facebook button is clicked, and the test then inspects the started intent, the current User and
 * the dialog shown last. The helpers read dialogs through ShadowDialog.getLatestDialog, so each
 * check sees only the most recent dialog. Facebook log-in is answered by feeding a result intent
 * carrying a token back to the activity.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import id.paprika.paprika.api.model.User;
import id.paprika.paprika.login.CompleteRegistrationActivity;
import id.paprika.paprika.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Log-in: by phone and PIN typed into LoginActivity, by Facebook through its stand-in, and its errors. */
public class LoginTest extends AppTest {

    /**
     * The region is chosen first, and the extras mark the screen as opened from onboarding with
     * skipping log-in turned off.
     */
    static LoginActivity openLogin() {
        chooseRegion();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("source", "Onboarding");
        intent.putExtra("skipLogin", false);
        return start(LoginActivity.class, intent);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts of the dialog shown last. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the empty string when no dialog exists or the last one is closed. Otherwise it
        // joins every text in the dialog's view tree with "|", so contains() can match any single
        // line.
        return dialog == null || !dialog.isShowing() ? "" : String.join("|", textsOf(dialog.getWindow().getDecorView()));
    }

    /** Clicks the view that shows the text, or its nearest clickable parent; false when none shows it. */
    static boolean clickText(View view, String text) {
        // On a text match, climbs to the first ancestor with a click listener, since labels inside
        // buttons or rows often do not handle clicks themselves.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            return view.performClick();
        }
        // Children are searched in order, and the search stops at the first successful click.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Presses the button of the dialog shown last. */
    static void pressDialog() throws Exception {
        final View[] button = new View[1];
        waitFor(() -> {
            View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            View single = window.findViewById(R.id.custom_dialog_single_button);
            // A dialog shows either a single button or a positive/negative pair. The single button
            // wins when it is shown, otherwise the positive one is taken, and the wait repeats
            // until one is found.
            button[0] = single != null && single.isShown() ? single : window.findViewById(R.id.custom_dialog_positive_button);
            return button[0] != null;
        });
        button[0].performClick();
    }

    static List<String> textsOf(View view) {
        List<String> out = new ArrayList<>();
        // Collects texts in pre-order. EditText and Button are TextView subclasses, so input
        // contents and button labels are included too.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    @Test
    public void phoneAndPinReachMainActivity() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.login_username_input, PHONE);
        type(login, R.id.login_pin_input, PIN);
        login.findViewById(R.id.login_button).performClick();
        final Intent[] routed = new Intent[1];
        waitFor(() -> (routed[0] = next(login)) != null);
        // A correct phone number and PIN route to MainActivity, set the signed-in user, and show
        // the balance "Rp 250.000".
        assertEquals(MainActivity.class.getName(), routed[0].getComponent().getClassName());
        assertEquals("Sari Dewi", User.getCurrentUser().getName());
        MainActivity main = start(MainActivity.class, routed[0]);
        assertTrue(texts(main).contains("Rp 250.000"));
    }

    @Test
    public void outletAccountIsLoggedOutAndOfferedTheOutletApp() throws Exception {
        LoginActivity login = openLogin();
        // This number belongs to an outlet account. The log-in is undone, leaving no current user,
        // and the dialog's button opens the outlet app's store page.
        type(login, R.id.login_username_input, "081200000002");
        type(login, R.id.login_pin_input, PIN);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> dialogText().contains(login.getString(R.string.install_outlet_application)));
        assertNull(User.getCurrentUser());
        pressDialog();
        assertEquals("https://play.google.com/store/apps/details?id=id.paprika.paprika_outlet", next(login).getDataString());
    }

    @Test
    public void wrongPinShowsServerMessage() throws Exception {
        LoginActivity login = openLogin();
        // An e-mail address is accepted as the user name. With the wrong PIN, the server's message
        // is shown, no user is kept and nothing is started.
        type(login, R.id.login_username_input, "sari@mail.example");
        type(login, R.id.login_pin_input, "654321");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> dialogText().contains("Wrong phone number, e-mail or PIN"));
        assertNull(User.getCurrentUser());
        assertNull(next(login));
    }

    @Test
    public void shortPinShowsLocalErrorAndSendsNothing() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.login_username_input, PHONE);
        // Four digits fail the local six-digit rule before any request is made.
        type(login, R.id.login_pin_input, "1234");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(dialogText(), dialogText().contains(login.getString(R.string.error_invalid_pin_length, 6)));
        // Dismissed so that dialogText() reads the next dialog rather than this one.
        ShadowDialog.getLatestDialog().dismiss();
        // A user name of a single space counts as empty.
        type(login, R.id.login_username_input, " ");
        type(login, R.id.login_pin_input, PIN);
        login.findViewById(R.id.login_button).performClick();
        assertTrue(dialogText(), dialogText().contains(login.getString(R.string.error_empty_phone_or_email)));
        assertNull(User.getCurrentUser());
    }

    @Test
    public void facebookLogInRoutesByRegistrationState() throws Exception {
        // "fb-sari" is a registered account and lands in MainActivity; "fb-new" is not registered
        // and is sent to CompleteRegistrationActivity.
        assertEquals(MainActivity.class.getName(), facebook("fb-sari"));
        // Logs out between the two runs, so the second log-in starts without a signed-in user.
        User.logout(RuntimeEnvironment.getApplication());
        assertEquals(CompleteRegistrationActivity.class.getName(), facebook("fb-new"));
    }

    private static String facebook(String token) throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_facebook).performClick();
        // The Facebook button starts an activity for result; its request intent is captured so the
        // answer can be sent back to it.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, request.getAction());
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token));
        final Intent[] routed = new Intent[1];
        // Intents without a component are skipped; the first one that names an activity shows
        // where the log-in led.
        waitFor(() -> (routed[0] = next(login)) != null && routed[0].getComponent() != null);
        return routed[0].getComponent().getClassName();
    }
}
