/*
 * Covers outlet referral from the web page, through the form with its photos, to the history list,
 * and checks the result against the server. stored reads the referrals back with the app's own
 * repository, so assertions use what the server kept rather than what the screen shows. fill and
 * pickPhoto drive the form as a user would: pickPhoto goes through the image-source dialog and
 * feeds a small JPEG back as the gallery's result. The second test shows that blank fields are
 * caught locally with field errors, and that one photo is refused while the first test's two
 * photos are accepted.
 */
package id.paprika.paprika;

import static id.paprika.paprika.FeedTest.row;
import static id.paprika.paprika.FeedTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.OutletReferral;
import id.paprika.paprika.api.repository.OutletReferralRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Outlet referral: the page, the form with its photos and one multipart post, the history. */
public class ReferralTest extends AppTest {

    static List<OutletReferral> stored() throws Exception {
        // A blocking call; getData is the list inside the response body, and an empty list means
        // nothing was sent.
        return PaprikaApi.getRepository(OutletReferralRepository.class).getReferralOutlets().execute().body().getData();
    }

    static void fill(OutletReferFormActivity form, String outlet, String address, String pic, String phone) {
        ((EditText) form.findViewById(R.id.outlet_referral_outlet_name)).setText(outlet);
        ((EditText) form.findViewById(R.id.outlet_referral_outlet_address)).setText(address);
        ((EditText) form.findViewById(R.id.outlet_referral_pic_name)).setText(pic);
        ((EditText) form.findViewById(R.id.outlet_referral_pic_phone)).setText(phone);
    }

    /** Picks a photo for the grid slot from the gallery, as the user does through the source dialog. */
    static void pickPhoto(OutletReferFormActivity form, int slot) throws Exception {
        View photos = form.findViewById(R.id.outlet_referral_photos);
        // Grid slots may appear only after layout, so the test waits for this slot's row before
        // clicking it.
        waitFor(() -> row(photos, R.id.outlet_referral_photos, slot) != null);
        row(photos, R.id.outlet_referral_photos, slot).findViewById(R.id.outlet_referral_select_image).performClick();
        Dialog source = ShadowDialog.getLatestDialog();
        // The source dialog's list is the first child of its content view, and position 1 is the
        // gallery choice the next line relies on.
        ListView options = (ListView) ((android.view.ViewGroup) source.findViewById(android.R.id.content)).getChildAt(0);
        options.performItemClick(null, 1, 1);
        // The gallery request is the intent that the result below must answer.
        Intent gallery = next(form);
        File file = new File(form.getCacheDir(), "outlet" + slot + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 20x20 JPEG to the cache dir, so the form gets a readable file behind
            // the URI.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void referOutletFromPageWithPhotosThenHistory() throws Exception {
        Intent opened = InboxTest.fromMore("Refer outlet");
        ActivityController<OutletReferralActivity> controller = Robolectric.buildActivity(OutletReferralActivity.class, opened).setup();
        OutletReferralActivity referral = controller.get();
        WebView page = referral.findViewById(R.id.webview);
        // The page has to load the referral show path with the user's token sent as a Bearer
        // Authorization header.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/me/outletreferrals/show"));
        assertEquals("Bearer " + PaprikaApi.getPreferences().getString("token", ""),
                shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));

        referral.findViewById(R.id.bottom_button).performClick();
        Intent formIntent = next(referral);
        assertEquals(OutletReferFormActivity.class.getName(), formIntent.getComponent().getClassName());
        // The referral page is paused and stopped, as it would be while the form covers it, so
        // restarting it later exercises its resume path.
        controller.pause().stop();
        OutletReferFormActivity form = start(OutletReferFormActivity.class, formIntent);
        fill(form, "Warung Bu Tini", "Jl. Melati 3", "Tini", "081299990000");
        pickPhoto(form, 0);
        pickPhoto(form, 1);
        form.findViewById(R.id.outlet_referral_submit).performClick();
        // Submitting posts the fields and both photos; the test waits until the server lists the
        // referral.
        waitFor(() -> !stored().isEmpty());
        OutletReferral sent = stored().get(0);
        assertEquals("Warung Bu Tini", sent.getOutletName());

        waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.refer_outlet_success)));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_single_button).performClick();
        // Confirming the success dialog closes the form with RESULT_OK, which the page uses as the
        // signal to refresh.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(referral).receiveResult(formIntent, Activity.RESULT_OK, null);
        controller.restart().resume();
        // Fragment index 1 is the history tab, and it must list the new outlet after the restart.
        View history = referral.getSupportFragmentManager().getFragments().get(1).getView();
        waitFor(() -> shows(history, "Warung Bu Tini"));
    }

    @Test
    public void emptyFieldsAndTooFewPhotosSendNothing() throws Exception {
        chooseRegion();
        signIn();
        OutletReferFormActivity form = start(OutletReferFormActivity.class, new Intent());
        // The address is a single space and the PIC name is empty, so whitespace-only text counts
        // as empty.
        fill(form, "Warung Bu Tini", " ", "", "081299990000");
        form.findViewById(R.id.outlet_referral_submit).performClick();
        assertEquals(form.getString(R.string.error_empty_outlet_address),
                ((TextInputLayout) form.findViewById(R.id.outlet_referral_outlet_address_input_layout)).getError().toString());
        assertEquals(form.getString(R.string.error_empty_pic_name),
                ((TextInputLayout) form.findViewById(R.id.outlet_referral_pic_name_input_layout)).getError().toString());
        // Only the faulty fields get errors; the filled outlet name field stays clear.
        assertNull(((TextInputLayout) form.findViewById(R.id.outlet_referral_outlet_name_input_layout)).getError());

        fill(form, "Warung Bu Tini", "Jl. Melati 3", "Tini", "081299990000");
        pickPhoto(form, 0);
        form.findViewById(R.id.outlet_referral_submit).performClick();
        // With all fields valid but only one photo, the form shows the photo error dialog instead
        // of posting.
        waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.error_outlet_referral_photo)));
        assertTrue(stored().isEmpty());
    }
}
