/*
 * Covers the settings rows on the More tab. signedInMore picks a region, signs in and returns the
 * main activity on the More tab. Each test clicks a row, follows the started Intent to the next
 * activity and drives it. Saved changes are checked by logging out and back in, or through
 * User.getCurrentUser and the preferences. The fingerprint test first enables the setting through
 * its dialog. It then gives the Robolectric fingerprint and keyguard shadows hardware, an enrolled
 * finger and a secure lock, so that the row appears.
 */
package id.paprika.paprika;

import static id.paprika.paprika.AccountTest.clickRow;
import static id.paprika.paprika.AccountTest.follow;
import static id.paprika.paprika.AccountTest.logIn;
import static id.paprika.paprika.AccountTest.moreTab;
import static id.paprika.paprika.LoginTest.clickText;
import static id.paprika.paprika.LoginTest.dialogText;
import static id.paprika.paprika.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.helper.FingerprintHelper;
import id.paprika.paprika.view.FingerprintAuthenticationDialog;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Profile and settings from the More tab: edit profile, change phone number, language, log-out. */
public class ProfileTest extends AppTest {

    static MainActivity signedInMore() throws Exception {
        chooseRegion();
        signIn();
        return moreTab();
    }

    @Test
    public void editProfileSavesOnServer() throws Exception {
        MainActivity main = signedInMore();
        clickRow(main, main.getString(R.string.edit_profile));
        EditProfileActivity edit = follow(main, EditProfileActivity.class);
        assertEquals("Sari Dewi", ((android.widget.TextView) edit.findViewById(R.id.edit_profile_name)).getText().toString());
        type(edit, R.id.edit_profile_email, "sari.dewi@mail.example");
        edit.findViewById(R.id.edit_profile_gender).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        edit.findViewById(R.id.edit_profile_save).performClick();
        waitFor(() -> dialogText().contains(edit.getString(R.string.profile_updated)));
        // Logging out and back in makes the asserts read the profile the server saved, not the
        // edited local one.
        User.logout(edit);
        logIn("sari.dewi@mail.example", PIN);
        assertEquals("male", User.getCurrentUser().getGender());
        // The birthday was not edited, so it must come back from the save unchanged.
        assertEquals("1995-04-12", User.getCurrentUser().getBirthday());
    }

    @Test
    public void profilePhotoFromGalleryIsUploaded() throws Exception {
        MainActivity main = signedInMore();
        clickRow(main, main.getString(R.string.edit_profile));
        EditProfileActivity edit = follow(main, EditProfileActivity.class);
        File picked = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40×40 PNG written to the cache directory is the file returned as the gallery pick.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.edit_profile_picture_link).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's result is fed back with the file's Uri, and the screen is then expected to
        // ask for the cropper.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity cropper = start(CropImageActivity.class, crop);
        // The cropper activity really runs, and its result is relayed to the edit screen, which
        // uploads the picture.
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor(() -> User.getCurrentUser().getImageThumbnail() != null);
        // A thumbnail path under /uploads/ shows that the server took the file.
        assertTrue(User.getCurrentUser().getImageThumbnail().contains("/uploads/"));
    }

    @Test
    public void invalidEmailShowsLocalError() throws Exception {
        MainActivity main = signedInMore();
        clickRow(main, main.getString(R.string.edit_profile));
        EditProfileActivity edit = follow(main, EditProfileActivity.class);
        type(edit, R.id.edit_profile_email, "sari@");
        edit.findViewById(R.id.edit_profile_save).performClick();
        assertTrue(dialogText(), dialogText().contains(edit.getString(R.string.error_invalid_email)));
    }

    @Test
    public void changePhoneNumberAfterCodeAndPin() throws Exception {
        MainActivity main = signedInMore();
        clickRow(main, main.getString(R.string.change_phone));
        ChangePhoneNumberActivity change = follow(main, ChangePhoneNumberActivity.class);
        type(change, R.id.register_phone_number, PHONE);
        // The current PHONE is entered first and must be refused as matching the old number.
        change.findViewById(R.id.register_next).performClick();
        assertTrue(dialogText(), dialogText().contains(change.getString(R.string.error_new_phone_number_matched)));
        ShadowDialog.getLatestDialog().dismiss();
        type(change, R.id.register_phone_number, "081355556666");
        change.findViewById(R.id.register_next).performClick();
        ChangePhoneNumberVerificationActivity verify = follow(change, ChangePhoneNumberVerificationActivity.class);
        type(verify, R.id.register_verification_code, "246810");
        verify.findViewById(R.id.register_next).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        // The PIN dialog's digit buttons are found by their shown text and clicked one at a time.
        for (char digit : PIN.toCharArray()) clickText(pin.getWindow().getDecorView(), String.valueOf(digit));
        waitFor(() -> dialogText().contains(verify.getString(R.string.msg_phone_changed)));
        LoginTest.pressDialog();
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // 081355556666 is stored as +6281355556666, and logging in with the new number must then
        // succeed.
        assertEquals("+6281355556666", User.getCurrentUser().getPhoneNumber());
        logIn("081355556666", PIN);
    }

    @Test
    public void logOutClearsUserAndOpensOnboarding() throws Exception {
        MainActivity main = signedInMore();
        clickRow(main, main.getString(R.string.logout));
        Intent onboarding = next(main);
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TASK set, starting onboarding clears the task's other
        // activities.
        assertTrue((onboarding.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(User.getCurrentUser());
        // Log-out must clear both the current user and the token kept in preferences.
        assertNull(PaprikaApi.getPreferences().getString("token", null));
    }

    @Test
    public void changeLanguageChangesTexts() throws Exception {
        MainActivity main = signedInMore();
        clickRow(main, "Change language");
        ChangeLocaleActivity locale = follow(main, ChangeLocaleActivity.class);
        assertTrue(clickText(locale.getWindow().getDecorView(), locale.getString(R.string.indonesian)));
        assertEquals(Activity.RESULT_OK, shadowOf(locale).getResultCode());
        assertTrue(locale.isFinishing());
        // moreTab() is read again after the switch, and the tab label now resolves to the
        // Indonesian string.
        assertEquals("Lainnya", moreTab().getString(R.string.tab_more));
        // clickRow fails with an AssertionError when no row has the text, so this step asserts
        // that the row label is now in Indonesian.
        clickRow(moreTab(), "Ganti bahasa");
    }

    @Test
    public void fingerprintSettingShowsWhereTheHostAllowsIt() throws Exception {
        MainActivity main = signedInMore();
        FingerprintAuthenticationDialog offer = new FingerprintAuthenticationDialog(main, "More", () -> { });
        offer.show();
        offer.findViewById(R.id.fingerprint_authentication_enabled).performClick();
        // The value becomes 1 once fingerprint log-in is enabled in the offer dialog.
        assertEquals(1, FingerprintHelper.isFingerprintEnabled());
        String row = main.getString(R.string.fingerprint_authentication);
        try {
            // Without a sensor the row must be missing: clickRow's AssertionError is caught, and
            // reaching the throw means the row was shown.
            clickRow(moreTab(), row);
            throw new IllegalStateException("fingerprint row without a sensor");
        } catch (AssertionError expected) {
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // The permission, hardware, one enrolled fingerprint and a secure keyguard are all set
        // before the row is looked up again.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        clickRow(moreTab(), row);
        // Clicking the row once the host allows fingerprints moves the value from 1 to 2.
        assertEquals(2, FingerprintHelper.isFingerprintEnabled());
    }
}
