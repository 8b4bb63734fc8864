package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import id.paprika.paprika.api.model.TransactionConfirmation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the product tests share: opening a product screen as the home menu does, picking a listed item, the check it leads to. */
public abstract class ProductAppTest extends AppTest {

    /** Opens a product screen with the Intent the home menu builds, signed in. */
    static <T extends Activity> T open(Class<T> type) throws Exception {
        signIn();
        return openAsGuest(type);
    }

    static <T extends Activity> T openAsGuest(Class<T> type) throws Exception {
        chooseRegion();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("source", RuntimeEnvironment.getApplication().getString(R.string.track_property_product_source_home));
        return start(type, intent);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Clicks the item at position once the stand-in's answer fills the list. */
    static void pick(Activity screen, int listId, int position) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The screen the activity opens next, waited for. */
    static Intent nextScreen(Activity screen, Class<?> expected) throws Exception {
        final Intent[] routed = new Intent[1];
        waitFor(() -> (routed[0] = next(screen)) != null);
        assertEquals(expected.getName(), routed[0].getComponent().getClassName());
        return routed[0];
    }

    /** Asserts the screen went on to the payment methods with the checked transaction for token, priced at amount. */
    static TransactionConfirmation checked(Activity screen, String token, double amount) throws Exception {
        Intent intent = nextScreen(screen, ProductPaymentMethodActivity.class);
        assertEquals(token, intent.getStringExtra("token"));
        TransactionConfirmation checked = intent.getParcelableExtra("transactionConfirmation");
        assertEquals(amount, checked.getDetail().getPaymentAmount(), 0.1);
        assertTrue(checked.getPaymentMethods().size() > 1);
        return checked;
    }

    /** BPJS Ketenagakerjaan for customer 0001 over the period at the position of the list, checked: the Intent to the payment methods. */
    static Intent bpjsChecked(int periodPosition) throws Exception {
        BPJSActivity screen = open(BPJSActivity.class);
        click(screen, R.id.bpjs_ketenagakerjaan);
        AutoCompleteTextView period = screen.findViewById(R.id.bpjs_period_input);
        period.performClick();
        waitFor(period::isPopupShowing);
        period.setListSelection(periodPosition);
        period.performCompletion();
        type(screen, R.id.bpjs_input, "0001");
        click(screen, R.id.bpjs_next);
        return nextScreen(screen, ProductPaymentMethodActivity.class);
    }

    /** Taps the link inside a text (a clickable span). */
    static void tapLink(Activity screen, int id) {
        TextView text = screen.findViewById(id);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    /** The message of the dialog on top, once one shows. */
    static String dialogMessage() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString();
    }

    /** Types the digits on the PIN pad of the dialog on top. */
    static void enterPin(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (char c : pin.toCharArray()) {
            dialog.findViewById(RuntimeEnvironment.getApplication().getResources().getIdentifier("button_" + c, "id", "id.paprika.paprika")).performClick();
        }
    }

    /** The confirmation screen for a checked pulsa purchase, paid by the first method of the picker's list (points or cards). */
    static ProductConfirmationActivity confirmation(int methodList) throws Exception {
        PulsaActivity pulsa = open(PulsaActivity.class);
        type(pulsa, R.id.pulsa_input, "081298765432");
        pick(pulsa, R.id.pulsa_options, 1);
        ProductPaymentMethodActivity methods = start(ProductPaymentMethodActivity.class, nextScreen(pulsa, ProductPaymentMethodActivity.class));
        pick(methods, methodList, 0);
        return start(ProductConfirmationActivity.class, nextScreen(methods, ProductConfirmationActivity.class));
    }
}
