/*
 * Exercises registration by phone, by Facebook, and for an existing user who must update their
 * profile, and routes each one to the main screen. The steps of each screen appear in turn, so the
 * tests wait for the next field to exist before typing into it. next taps the shared next button
 * and can wait for an expected dialog, and routed reads which screen the activity started.
 * fillProfile accepts the date dialog's default date and the second gender option, which is why
 * the first test expects female and a 1990-01-01 birthday.
 */
package id.paprika.paprika;

import static id.paprika.paprika.LoginTest.dialogText;
import static id.paprika.paprika.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;

import com.facebook.login.LoginManager;

import id.paprika.paprika.api.model.User;
import id.paprika.paprika.login.CompleteRegistrationActivity;
import id.paprika.paprika.login.LoginActivity;
import id.paprika.paprika.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Registration: RegisterActivity's steps, CompleteRegistrationActivity's steps, and their errors. */
public class RegisterTest extends AppTest {

    static RegisterActivity openRegister() {
        chooseRegion();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        intent.putExtra("source", "Onboarding");
        // The source extra marks where registration was opened from.
        return start(RegisterActivity.class, intent);
    }

    static void next(Activity activity, String expectedDialog) throws Exception {
        activity.findViewById(R.id.register_next).performClick();
        // A null expectedDialog means tap only; otherwise the call waits until the dialog text
        // contains the given text.
        if (expectedDialog != null) waitFor(() -> dialogText().contains(expectedDialog));
    }

    /** Fills the profile step: name, a birthday from the date dialog, a gender from its list. */
    static void fillProfile(Activity activity, String name) {
        type(activity, R.id.register_name, name);
        pickBirthdayAndGender(activity, R.id.register_birthday, R.id.register_gender);
    }

    static void pickBirthdayAndGender(Activity activity, int birthday, int genderId) {
        activity.findViewById(birthday).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date choice be handled before the gender dialog opens;
        // otherwise the latest dialog could still be the date picker.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(genderId).performClick();
        AlertDialog gender = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the gender list is the option the tests check as female.
        gender.getListView().performItemClick(null, 1, 1);
    }

    static String routed(Activity activity) throws Exception {
        // Throws NullPointerException if the started intent has no component, so callers use
        // routedIntent's wait.
        return routedIntent(activity).getComponent().getClassName();
    }

    static Intent routedIntent(Activity activity) throws Exception {
        final Intent[] routed = new Intent[1];
        try {
            // Uses the one-argument next from the base class, not the two-argument next above, and
            // waits until an explicit intent has been started.
            waitFor(() -> (routed[0] = next(activity)) != null && routed[0].getComponent() != null);
        } catch (AssertionError e) {
            // On a timeout the error is rebuilt with the current dialog and screen text, so a
            // failed run shows where the flow stopped.
            throw new AssertionError("not routed; shows " + dialogText() + " " + texts(activity));
        }
        return routed[0];
    }

    @Test
    public void newPhoneRegistersAndReachesMain() throws Exception {
        RegisterActivity register = openRegister();
        type(register, R.id.register_phone_number, "081398765432");
        next(register, null);
        // Each step replaces the previous one, so the verification field exists only after the
        // phone number is accepted.
        waitFor(() -> register.findViewById(R.id.register_verification_code) != null);
        type(register, R.id.register_verification_code, "246810");
        waitFor(() -> register.findViewById(R.id.register_email) != null);
        type(register, R.id.register_email, "budi@mail.example");
        type(register, R.id.register_pin, "112233");
        next(register, null);
        waitFor(() -> register.findViewById(R.id.register_name) != null);
        fillProfile(register, "Budi Santoso");
        next(register, null);
        assertEquals(MainActivity.class.getName(), routed(register));
        User user = User.getCurrentUser();
        assertEquals("Budi Santoso", user.getName());
        // The local number with a leading 0 is stored in international form: the 0 is replaced by
        // +62.
        assertEquals("+6281398765432", user.getPhoneNumber());
        assertEquals("female", user.getGender());
        assertEquals("1990-01-01", user.getBirthday());
    }

    @Test
    public void phoneStepErrors() throws Exception {
        RegisterActivity register = openRegister();
        type(register, R.id.register_phone_number, "08123");
        // A number that is too short is caught locally with the invalid-number message; the dialog
        // is dismissed so the next wait reads the server's dialog.
        next(register, register.getString(R.string.error_invalid_phone_number));
        ShadowDialog.getLatestDialog().dismiss();
        type(register, R.id.register_phone_number, PHONE);
        // An already registered number is refused by the server, and the flow never reaches the
        // verification step.
        next(register, "This phone number is already registered");
        assertNull(register.findViewById(R.id.register_verification_code));
    }

    @Test
    public void wrongSmsCodeShowsServerMessage() throws Exception {
        RegisterActivity register = openRegister();
        type(register, R.id.register_phone_number, "081398765432");
        next(register, null);
        waitFor(() -> register.findViewById(R.id.register_verification_code) != null);
        // Typing the code is enough to have it checked; no next tap is needed.
        type(register, R.id.register_verification_code, "111111");
        waitFor(() -> dialogText().contains("Wrong verification code"));
        // The wrong code keeps the flow on the verification step.
        assertNull(register.findViewById(R.id.register_email));
    }

    @Test
    public void newFacebookUserCompletesRegistration() throws Exception {
        LoginActivity login = LoginTest.openLogin();
        login.findViewById(R.id.login_facebook).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // Answers the Facebook login request as if it succeeded, handing back the access token the
        // app sends to the server.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-budi"));
        assertEquals(CompleteRegistrationActivity.class.getName(), routed(login));
        // A new CompleteRegistrationActivity is started on its own, because routing only records
        // the intent and does not launch the screen.
        CompleteRegistrationActivity complete = start(CompleteRegistrationActivity.class, new Intent());
        waitFor(() -> complete.findViewById(R.id.register_email) != null);
        type(complete, R.id.register_email, "budi@mail.example");
        type(complete, R.id.register_pin, "112233");
        next(complete, null);
        waitFor(() -> complete.findViewById(R.id.register_name) != null);
        fillProfile(complete, "Budi Santoso");
        next(complete, null);
        assertEquals(MainActivity.class.getName(), routed(complete));
        assertTrue(User.getCurrentUser().isRegistrationCompleted());
        assertEquals("budi@mail.example", User.getCurrentUser().getEmail());
    }

    @Test
    public void userWhoseProfileMustUpdateVerifiesPhoneThenCompletes() throws Exception {
        chooseRegion();
        AccountTest.logIn("dimas@mail.example", PIN);
        // Starting the app for this user routes to completing registration, and follow opens that
        // screen.
        CompleteRegistrationActivity complete = AccountTest.follow(start(StartActivity.class, new Intent()), CompleteRegistrationActivity.class);
        // This user has to verify a phone number first, so the flow starts at the phone step
        // instead of email.
        waitFor(() -> complete.findViewById(R.id.register_phone_number) != null);
        type(complete, R.id.register_phone_number, "081377778888");
        next(complete, null);
        waitFor(() -> complete.findViewById(R.id.register_verification_code) != null);
        type(complete, R.id.register_verification_code, "246810");
        waitFor(() -> complete.findViewById(R.id.register_email) != null);
        type(complete, R.id.register_email, "dimas@mail.example");
        type(complete, R.id.register_pin, "778899");
        next(complete, null);
        waitFor(() -> complete.findViewById(R.id.register_name) != null);
        fillProfile(complete, "Dimas Pratama");
        next(complete, null);
        assertEquals(MainActivity.class.getName(), routed(complete));
        // Logging in with the new phone number and PIN proves both were saved on the server.
        AccountTest.logIn("081377778888", "778899");
        assertEquals("Dimas Pratama", User.getCurrentUser().getName());
    }
}
