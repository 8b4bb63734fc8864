/*
 * Robolectric tests that drive the PIN reset screens and the forced profile, PIN and name updates
 * through their real activities. Each test checks its result by logging in again with the new
 * credentials. Shared helpers come from AppTest and from static methods of LoginTest and
 * RegisterTest. follow, clickRow, moreTab, logIn and codeAndNewPin are static and package-visible,
 * so other tests in the package can call them. Each flow types into fields and clicks, then waits
 * for dialog text and presses or dismisses the dialog before the next step, because the screens
 * report success and errors in dialogs.
 */
package id.paprika.paprika;

import static id.paprika.paprika.LoginTest.clickText;
import static id.paprika.paprika.LoginTest.dialogText;
import static id.paprika.paprika.LoginTest.pressDialog;
import static id.paprika.paprika.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.login.LoginActivity;
import id.paprika.paprika.login.ResetPinActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** PIN reset (signed in or not) and the forced updates StartActivity sends a user to. */
public class AccountTest extends AppTest {

    /** Starts the screen the activity routed to, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // The activity's routed intent must name the expected class; the same intent is then
        // passed to start.
        Intent intent = RegisterTest.routedIntent(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Clicks the More tab's row with the text, scrolling the list to it. */
    static void clickRow(MainActivity main, String text) throws Exception {
        // A one-element array, because the lambda given to waitFor can only write through an
        // effectively final holder.
        final RecyclerView[] more = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MoreFragment && f.getView() != null) more[0] = f.getView().findViewById(R.id.items_list);
            }
            // Waits until the More fragment has a view and its list has an adapter.
            return more[0] != null && more[0].getAdapter() != null;
        });
        RecyclerView list = more[0];
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Measuring and laying out at the list's current size after each scroll, then idling
            // the main looper, binds the rows around position i so clickText can find their text.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            shadowOf(Looper.getMainLooper()).idle();
            if (clickText(list, text)) return;
        }
        // Reached only when no position yielded a row with the text.
        throw new AssertionError("no row " + text);
    }

    static MainActivity moreTab() {
        return start(MainActivity.class, new Intent().putExtra("tab", MainActivity.TAB_MORE));
    }

    static void logIn(String username, String pin) throws Exception {
        final boolean[] done = new boolean[1];
        User.loginInBackground(username, pin, new User.OnLoginCallback() {
            @Override public void done() { done[0] = true; }
            // Any login failure fails the test with the server's message or the thrown error.
            @Override public void failed(ApiError error) { throw new AssertionError(error.getMessage()); }
            @Override public void failed(Throwable error) { throw new AssertionError(error); }
        });
        // Blocks until the callback reports success.
        waitFor(() -> done[0]);
    }

    /** Types the SMS code (the screen submits at six digits) and the new PIN twice. */
    static void codeAndNewPin(ResetPinActivity reset, String code, String pin, String confirm) throws Exception {
        waitFor(() -> reset.findViewById(R.id.reset_pin_code) != null);
        type(reset, R.id.reset_pin_code, code);
        // Waited for separately, as the flow expects this field only after the code step.
        waitFor(() -> reset.findViewById(R.id.reset_password_new_pin) != null);
        type(reset, R.id.reset_password_new_pin, pin);
        type(reset, R.id.reset_password_confirm_pin, confirm);
        reset.findViewById(R.id.reset_pin_submit).performClick();
    }

    @Test
    public void guestResetsPinFromLogIn() throws Exception {
        LoginActivity login = LoginTest.openLogin();
        login.findViewById(R.id.login_forgot_pin).performClick();
        ResetPinActivity reset = start(ResetPinActivity.class, next(login));
        type(reset, R.id.reset_pin_request_input, PHONE);
        reset.findViewById(R.id.reset_pin_request_submit).performClick();
        // The tests treat 246810 as the valid code; 111111 is rejected in
        // resetShowsWrongCodeAndPinMismatch.
        codeAndNewPin(reset, "246810", "654321", "654321");
        waitFor(() -> dialogText().contains("Your PIN has been changed"));
        pressDialog();
        // Pressing the success dialog closes the reset screen.
        assertTrue(reset.isFinishing());
        // Logging in with the new PIN proves it was saved, and the name shows it is the same
        // account.
        logIn(PHONE, "654321");
        assertEquals("Sari Dewi", User.getCurrentUser().getName());
    }

    @Test
    public void signedInUserResetsPinFromMore() throws Exception {
        chooseRegion();
        signIn();
        MainActivity main = moreTab();
        clickRow(main, main.getString(R.string.reset_pin));
        ResetPinActivity reset = follow(main, ResetPinActivity.class);
        // The signed-in flow shows the account's phone in international form; the joined screen
        // texts serve as the failure message.
        assertTrue(texts(reset).toString(), String.join(" ", texts(reset)).contains("+6281234567890"));
        codeAndNewPin(reset, "246810", "112233", "112233");
        waitFor(() -> dialogText().contains("Your PIN has been changed"));
        // The same account logs in by email with the new PIN.
        logIn("sari@mail.example", "112233");
    }

    @Test
    public void resetShowsWrongCodeAndPinMismatch() throws Exception {
        LoginActivity login = LoginTest.openLogin();
        login.findViewById(R.id.login_forgot_pin).performClick();
        ResetPinActivity reset = start(ResetPinActivity.class, next(login));
        // Requests the code by email here, where the guest test used the phone.
        type(reset, R.id.reset_pin_request_input, "sari@mail.example");
        reset.findViewById(R.id.reset_pin_request_submit).performClick();
        waitFor(() -> reset.findViewById(R.id.reset_pin_code) != null);
        type(reset, R.id.reset_pin_code, "111111");
        waitFor(() -> dialogText().contains("Wrong verification code"));
        // Closes the wrong-code dialog before retrying with the right code.
        ShadowDialog.getLatestDialog().dismiss();
        // 654322 differs from 654321 in the last digit, so the confirm check fails.
        codeAndNewPin(reset, "246810", "654321", "654322");
        assertTrue(dialogText(), dialogText().contains(reset.getString(R.string.error_pin_not_matched)));
    }

    @Test
    public void unverifiedUserUpdatesProfileThenPin() throws Exception {
        chooseRegion();
        final boolean[] done = new boolean[1];
        User.loginFacebookInBackground("fb-budi", new User.OnLoginCallback() {
            @Override public void done() { done[0] = true; }
            @Override public void failed(ApiError error) { throw new AssertionError(error.getMessage()); }
            @Override public void failed(Throwable error) { throw new AssertionError(error); }
        });
        waitFor(() -> done[0]);
        // Finishes the social sign-up directly through the API, leaving the account in the state
        // that makes StartActivity route to ForceUpdateProfileActivity, as the next steps assert.
        assertTrue(PaprikaApi.getRepository(UserRepository.class).completeRegistration("budi@mail.example", "112233", "112233",
                "Budi", "male", "1990-01-01", null, "jkt", "android").execute().isSuccessful());
        logIn("budi@mail.example", "112233");

        StartActivity start = start(StartActivity.class, new Intent());
        ForceUpdateProfileActivity update = follow(start, ForceUpdateProfileActivity.class);
        waitFor(() -> update.findViewById(R.id.update_phone) != null);
        type(update, R.id.update_phone, "081311112222");
        type(update, R.id.update_name, "Budi Santoso");
        RegisterTest.pickBirthdayAndGender(update, R.id.update_birthday, R.id.update_gender);
        update.findViewById(R.id.update_next).performClick();
        waitFor(() -> update.findViewById(R.id.register_verification_code) != null);
        type(update, R.id.register_verification_code, "246810");
        waitFor(() -> dialogText().contains(update.getString(R.string.verification_success)));
        pressDialog();
        // The local number 081311112222 is stored as +6281311112222, with the leading 0 replaced
        // by +62.
        assertEquals("+6281311112222", User.getCurrentUser().getPhoneNumber());

        ForcePinActivity pin = follow(update, ForcePinActivity.class);
        type(pin, R.id.force_pin_new_pin, "445566");
        type(pin, R.id.force_pin_confirm_pin, "445566");
        pin.findViewById(R.id.force_pin_submit).performClick();
        waitFor(() -> dialogText().length() > 0);
        pressDialog();
        // After the PIN step, the user is routed to MainActivity.
        assertEquals(MainActivity.class.getName(), RegisterTest.routed(pin));
        // Logs in with the local phone form and the new PIN.
        logIn("081311112222", "445566");
        assertEquals("Budi Santoso", User.getCurrentUser().getName());
    }

    @Test
    public void userWithUsernameMustSetName() throws Exception {
        chooseRegion();
        // Turning the flag off on the signed-in user makes StartActivity route to
        // ForceUpdateNameActivity, as follow asserts.
        signIn().setUsernameRemoved(false);
        ForceUpdateNameActivity name = follow(start(StartActivity.class, new Intent()), ForceUpdateNameActivity.class);
        // A two-character name, which the screen rejects with the name length error.
        type(name, R.id.force_update_name, "Sa");
        name.findViewById(R.id.force_update_name_submit).performClick();
        assertTrue(dialogText(), dialogText().contains(name.getString(R.string.error_invalid_name_length)));
        ShadowDialog.getLatestDialog().dismiss();
        type(name, R.id.force_update_name, "Sari Ayu");
        name.findViewById(R.id.force_update_name_submit).performClick();
        waitFor(() -> dialogText().contains(name.getString(R.string.msg_update_name_success)));
        pressDialog();
        assertEquals(MainActivity.class.getName(), RegisterTest.routed(name));
        logIn(PHONE, PIN);
        // A fresh login shows that the new name was saved on the server.
        assertEquals("Sari Ayu", User.getCurrentUser().getName());
    }
}
