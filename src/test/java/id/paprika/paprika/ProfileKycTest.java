/*
 * Exercises identity verification from empty to pending. Submitting with no photos must show an
 * error. shoot() then runs the camera activity the KYC screen asked for: it checks the frame
 * drawable, presses shutter and OK, and feeds the camera's result back with receiveResult. list()
 * finds the ListView inside the source dialog so the ID photo's source can be picked. Submitting
 * both photos must leave the current user pending and show the pending text.
 */
package id.paprika.paprika;

import static id.paprika.paprika.LoginTest.dialogText;
import static id.paprika.paprika.LoginTest.pressDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import id.paprika.paprika.api.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** KYC: selfie and ID taken with the camera screen (its stand-in camera), uploaded, status shown. */
public class ProfileKycTest extends AppTest {

    /** Takes the picture KYCActivity asked for on the camera screen, framed as given, and hands its result back. */
    static void shoot(KYCActivity kyc, int frame) throws Exception {
        // This takes the next started-for-result Intent, so each shoot call must follow the click
        // that launched the camera.
        ShadowActivity.IntentForResult asked = shadowOf(kyc).getNextStartedActivityForResult();
        CameraKotlinActivity camera = start(CameraKotlinActivity.class, asked.intent);
        // The frame drawable's resource id shows which photo was requested, the selfie frame or
        // the ID card frame.
        assertEquals(frame, shadowOf(((ImageView) camera.findViewById(R.id.id_camera_frame)).getDrawable()).getCreatedFromResId());
        camera.findViewById(R.id.camera_shutter).performClick();
        waitFor(() -> camera.findViewById(R.id.preview_ok).isShown());
        camera.findViewById(R.id.preview_ok).performClick();
        waitFor(camera::isFinishing);
        // The camera's own result code and Intent are passed back by hand, since the test does not
        // rely on them being delivered on their own.
        shadowOf(kyc).receiveResult(asked.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    static ListView list(View view) {
        // Depth-first search that returns the first ListView found, checking a view before its
        // children; a view that is not a group ends the loop at once and gives null.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void photosUploadAndStatusTurnsPending() throws Exception {
        chooseRegion();
        signIn();
        // The camera permission is granted up front, so the screen goes to the camera rather than
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        KYCActivity kyc = start(KYCActivity.class, new Intent().putExtra("source", "Home"));
        kyc.findViewById(R.id.kyc_submit).performClick();
        assertTrue(dialogText(), dialogText().contains(kyc.getString(R.string.error_kyc_no_photo)));
        ShadowDialog.getLatestDialog().dismiss();

        kyc.findViewById(R.id.kyc_photo_container).performClick();
        shoot(kyc, R.drawable.ic_selfie_frame);
        kyc.findViewById(R.id.kyc_id_container).performClick();
        // Position 0 of the source dialog's list is clicked, and the camera request that follows
        // is what shoot then takes.
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        shoot(kyc, R.drawable.ic_ktp_frame);
        kyc.findViewById(R.id.kyc_submit).performClick();
        waitFor(() -> dialogText().contains(kyc.getString(R.string.kyc_success_message)));
        pressDialog();
        assertEquals(User.KYC_STATUS_PENDING, User.getCurrentUser().getKycStatus());
        assertTrue(texts(kyc).contains(kyc.getString(R.string.kyc_pending_message)));
    }
}
