/*
 * Drives an offer purchase through Robolectric screens: the offer's detail page, the payment
 * method list, then the confirmation screen, where a PIN dialog completes the buy. The static
 * helpers are shared with OfferDetailTest. offer builds the launch intent. started polls for the
 * next screen a given one launches. pick taps a list row once it is bound, and dialogText flattens
 * the latest visible dialog into text. toConfirmation chains the whole flow, and each test starts
 * from it or from the detail page, then checks balances, dialogs or the routed intent.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import id.paprika.paprika.api.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Claim and buy an offer: detail, payment method, confirmation with promo code and PIN. */
public class OfferBuyTest extends AppTest {

    /**
     * Opens ShowBannerActivity for the given banner id with the Home source; the tests pass id b1.
     */
    static Intent offer(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), ShowBannerActivity.class)
                .putExtra("bannerId", id).putExtra("source", "Home");
    }

    static Intent started(Activity screen) throws Exception {
        // A one-element array lets the lambda store the polled intent, since a lambda cannot
        // assign a local; the poll ends on the first non-null result of next.
        final Intent[] routed = new Intent[1];
        waitFor(() -> (routed[0] = next(screen)) != null);
        return routed[0];
    }

    static void pick(RecyclerView list, int position) throws Exception {
        // Waits for an adapter with more than position items and a bound view holder, so the click
        // below never hits a null holder; position 0 needs at least one item.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position && list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog exists or the latest one is dismissed, so callers'
        // contains checks fail or keep polling; the texts are joined with a bar.
        return dialog == null || !dialog.isShowing() ? "" : String.join("|", texts(dialog));
    }

    static java.util.List<String> texts(Dialog dialog) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collectDialog(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectDialog(android.view.View view, java.util.List<String> out) {
        // Only non-empty TextViews are kept, in depth-first view order; buttons count too, since
        // they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectDialog(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    /** From the offer's page to the confirmation screen, paying with points. */
    static OfferConfirmationActivity toConfirmation() throws Exception {
        chooseRegion();
        signIn();
        ShowBannerActivity detail = start(ShowBannerActivity.class, offer("b1"));
        TextView pay = detail.findViewById(R.id.show_banner_apply_voucher);
        // The Pay label is awaited as the sign that the offer has loaded; clicking earlier would
        // act on an empty page.
        waitFor(() -> "Pay".contentEquals(pay.getText()));
        // Selecting one voucher item is required: payWithoutOptionShowsLocalError shows that Pay
        // without it opens an error dialog and starts no screen.
        addOne(detail);
        pay.performClick();
        Intent methods = started(detail);
        assertEquals(OfferPaymentMethodActivity.class.getName(), methods.getComponent().getClassName());
        OfferPaymentMethodActivity method = start(OfferPaymentMethodActivity.class, methods);
        pick(method.findViewById(R.id.payment_method_points), 0);
        Intent confirm = started(method);
        assertEquals(OfferConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        return start(OfferConfirmationActivity.class, confirm);
    }

    static void addOne(ShowBannerActivity detail) throws Exception {
        RecyclerView items = detail.findViewById(R.id.show_banner_voucher_items);
        waitFor(() -> items.findViewHolderForAdapterPosition(0) != null);
        // Taps the add counter of the first voucher row, once that row is bound.
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.voucher_item_add_counter).performClick();
    }

    static void enterPin(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (char c : pin.toCharArray()) {
            // Each character is looked up as a view id named button_ plus that character in the
            // app package, so the PIN may hold only characters that have such a button in the
            // latest dialog.
            dialog.findViewById(RuntimeEnvironment.getApplication().getResources().getIdentifier("button_" + c, "id", "id.paprika.paprika")).performClick();
        }
    }

    @Test
    public void buyOfferWithPoints() throws Exception {
        OfferConfirmationActivity confirm = toConfirmation();
        // The failure message lists every text on screen; Rp 25.000 is the offer price with no
        // promo code applied.
        assertTrue(texts(confirm).toString(), texts(confirm).contains("Rp 25.000"));
        confirm.findViewById(R.id.offer_input_pin).performClick();
        enterPin(PIN);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.success_dialog_button) != null);
        // Worked number: the signed-in balance of 250000 drops by the 25000 price to 225000; the
        // last argument is the allowed delta.
        assertEquals(225000, User.getCurrentUser().getBalance(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.success_dialog_button).performClick();
        Intent list = started(confirm);
        assertEquals(ListBannerActivity.class.getName(), list.getComponent().getClassName());
        // After success the app lands on the personalized page of the banner list, passed as the
        // currentPage extra; -1 is only the fallback for a missing extra.
        assertEquals(ListBannerActivity.personalizedPage, list.getIntExtra("currentPage", -1));
    }

    @Test
    public void payWithoutOptionShowsLocalError() throws Exception {
        chooseRegion();
        signIn();
        ShowBannerActivity detail = start(ShowBannerActivity.class, offer("b1"));
        TextView pay = detail.findViewById(R.id.show_banner_apply_voucher);
        waitFor(() -> "Pay".contentEquals(pay.getText()));
        pay.performClick();
        // addOne is skipped here, so no option is selected when Pay is clicked.
        assertTrue(dialogText().contains(detail.getString(R.string.error_claim_offer_no_option_selected)));
        // A null next shows the error stopped the flow before any screen was started.
        assertNull(next(detail));
    }

    @Test
    public void wrongPinShowsServerMessage() throws Exception {
        OfferConfirmationActivity confirm = toConfirmation();
        confirm.findViewById(R.id.offer_input_pin).performClick();
        enterPin("000000");
        waitFor(() -> dialogText().contains("Wrong PIN"));
        // The balance stays at 250000, so a rejected PIN charges nothing.
        assertEquals(250000, User.getCurrentUser().getBalance(), 0);
    }

    @Test
    public void promoCodeLowersTheTotal() throws Exception {
        OfferConfirmationActivity confirm = toConfirmation();
        EditText code = confirm.findViewById(R.id.offer_promo_code);
        confirm.findViewById(R.id.offer_apply_promo_code).performClick();
        // The first apply runs with the field empty and must show the empty-code error.
        waitFor(() -> dialogText().contains(confirm.getString(R.string.error_empty_promo_code)));
        code.setText("DISKON5K");
        confirm.findViewById(R.id.offer_apply_promo_code).performClick();
        // A valid code lowers the total from Rp 25.000 to Rp 20.000, a cut of 5.000.
        waitFor(() -> texts(confirm).contains("Rp 20.000"));
        code.setText("NOPE");
        confirm.findViewById(R.id.offer_apply_promo_code).performClick();
        // The rejection message repeats the code that was entered.
        waitFor(() -> dialogText().contains("Promo code NOPE is not valid"));
    }
}
