/*
 * Runs whole purchases across the product, payment-method and confirmation activities, starting
 * each next activity from the Intent the previous one fired. The pulsa case pays with points,
 * applies a promo code and enters the PIN, then passes RESULT_OK back through each screen with
 * receiveResult. The bill case checks that an amount above the balance shows the top-up entry. The
 * card case pays with a saved card and a typed CVV. Results are read from the transaction
 * repository and the current user's balance.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.repository.TransactionRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A product bought from start to end: payment method, confirmation with a promo code, PIN, success, RESULT_OK back through the screens. */
public class ProductFlowTest extends ProductAppTest {

    @Test
    public void pulsaPaidWithPromoCodeAndPin() throws Exception {
        PulsaActivity pulsa = open(PulsaActivity.class);
        type(pulsa, R.id.pulsa_input, "081298765432");
        pick(pulsa, R.id.pulsa_options, 1);
        Intent toMethods = nextScreen(pulsa, ProductPaymentMethodActivity.class);
        ProductPaymentMethodActivity methods = start(ProductPaymentMethodActivity.class, toMethods);
        // The points adapter must exist before topUpView is read; the 50.500 price fits in the
        // 250.000 balance, so the top-up entry stays hidden.
        waitFor(() -> methods.pointList.getAdapter() != null);
        assertEquals(View.GONE, methods.topUpView.getVisibility());
        // Position 0 of the points list is the method whose id the next assert expects in the
        // Intent.
        pick(methods, R.id.payment_method_points, 0);
        Intent toConfirm = nextScreen(methods, ProductConfirmationActivity.class);
        assertEquals(PaymentMethod.ID_PAPRIKA_PAY, ((PaymentMethod) toConfirm.getParcelableExtra("paymentMethod")).getId());

        ProductConfirmationActivity confirm = start(ProductConfirmationActivity.class, toConfirm);
        TextView pay = confirm.findViewById(R.id.service_input_pin_text);
        // The PIN button's text carries the price of the option picked at position 1, 50.500.
        assertTrue(pay.getText().toString(), pay.getText().toString().contains("50.500"));
        tapLink(confirm, R.id.service_show_promo_code);
        type(confirm, R.id.service_promo_code, "HEMAT10");
        click(confirm, R.id.service_apply_promo_code);
        // 45.450 is 50.500 less ten percent (5.050); waitFor polls because the promo check answers
        // asynchronously.
        waitFor(() -> pay.getText().toString().contains("45.450"));
        assertTrue(texts(confirm).contains("Promo HEMAT10"));

        click(confirm, R.id.service_input_pin);
        enterPin(PIN);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.success_dialog_button) != null);
        assertEquals("Transaction successful", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.success_dialog_message)).getText().toString());
        // The balance must be 204.550, the 250.000 start less the discounted price rather than the
        // listed one.
        assertEquals(250000 - 45450, User.getCurrentUser().getBalance(), 0.1);
        // The first entry of page 1, with a page size of 20, is read back to check the voucher
        // code and final amount that were stored.
        Transaction stored = PaprikaApi.getRepository(TransactionRepository.class).getTransactions(1, 20, null).execute().body().getData().get(0);
        assertEquals("HEMAT10", stored.getVoucherCode());
        assertEquals(45450, stored.getFinalAmount(), 0.1);

        ShadowDialog.getLatestDialog().findViewById(R.id.success_dialog_button).performClick();
        // The success button finishes the confirmation with RESULT_OK. The test then hands each
        // result back itself with receiveResult, and each earlier screen must finish in turn.
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        shadowOf(methods).receiveResult(toConfirm, Activity.RESULT_OK, null);
        assertTrue(methods.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(methods).getResultCode());
        shadowOf(pulsa).receiveResult(toMethods, Activity.RESULT_OK, null);
        assertTrue(pulsa.isFinishing());
    }

    @Test
    public void billBeyondBalanceOffersTopUpOnPicker() throws Exception {
        Intent toMethods = bpjsChecked(3);
        // Period position 3 gives 12 × 51.000 + 2.500 = 614.500. That is above the 250.000
        // balance, which is why the picker is expected to show the top-up entry.
        assertEquals(12 * 51000 + 2500, ((TransactionConfirmation) toMethods.getParcelableExtra("transactionConfirmation")).getDetail().getPaymentAmount(), 0.1);

        ProductPaymentMethodActivity methods = start(ProductPaymentMethodActivity.class, toMethods);
        waitFor(() -> methods.topUpView.getVisibility() == View.VISIBLE);
        methods.topUpView.performClick();
        nextScreen(methods, TopUpActivity.class);
    }

    @Test
    public void pulsaPaidBySavedCardWithCvvTyped() throws Exception {
        signIn();
        // signIn runs first; the saved card's id is later compared with the payment method of the
        // stored transaction.
        PaymentMethod card = CardTest.storedCard("5555555555554444");
        ProductConfirmationActivity confirm = confirmation(R.id.payment_method_credit_cards);

        assertEquals(View.VISIBLE, confirm.cvvContainer.getVisibility());
        // Each key goes in as a DOWN/UP pair, so the CVV field receives typed input rather than a
        // setText.
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3}) {
            confirm.inputCvvView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            confirm.inputCvvView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("123", confirm.inputCvvView.getText().toString());
        click(confirm, R.id.service_input_pin);
        // pass3ds runs between pressing the PIN button and entering the PIN, the order this path's
        // screens come in.
        CardSteps.pass3ds(confirm);
        enterPin(PIN);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.success_dialog_button) != null);
        Transaction stored = PaprikaApi.getRepository(TransactionRepository.class).getTransactions(1, 20, null).execute().body().getData().get(0);
        assertEquals(card.getId(), stored.getTransactionPaymentMethod().getId());
        // The balance stays at 250.000 because the card paid, not the points.
        assertEquals(250000, User.getCurrentUser().getBalance(), 0.1);
    }
}
