/*
 * Checks that the product screens refuse bad input before anything proceeds. Empty, short or
 * invalid numbers set an error on the screen's TextInputLayout and start no activity, and a guest
 * picking an option is asked to log in. Promo-code and PIN refusals show their message in the
 * custom dialog while the price, the stored transactions and the balance stay as before.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.repository.TransactionRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The checks the product jobs rest on: local input errors send nothing, the server's refusals show its message. */
public class ProductRulesTest extends ProductAppTest {

    static String error(Activity screen, int layoutId) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layoutId)).getError();
        // getError gives null when no error is set; passing that null through keeps
        // assertNull-style checks possible.
        return error == null ? null : error.toString();
    }

    @Test
    public void emptyBillNumberShowsLocalError() throws Exception {
        PlnPostpaidActivity screen = open(PlnPostpaidActivity.class);
        click(screen, R.id.pln_postpaid_next);
        assertEquals("Please fill in the input", error(screen, R.id.pln_postpaid_input_layout));
        // A null next(screen) shows that no following screen was opened after the refusal.
        assertNull(next(screen));
    }

    @Test
    public void shortPhoneNumberIsRefused() throws Exception {
        TelkomActivity screen = open(TelkomActivity.class);
        type(screen, R.id.telkom_input, "1234567");
        click(screen, R.id.telkom_next);
        assertEquals("The phone number is not valid", error(screen, R.id.telkom_input_layout));
        assertNull(next(screen));
    }

    @Test
    public void invalidCardNumberIsRefused() throws Exception {
        ProductCreditCardActivity screen = open(ProductCreditCardActivity.class);
        waitFor(() -> ((AutoCompleteTextView) screen.findViewById(R.id.credit_card_bank_input)).getAdapter() != null);
        type(screen, R.id.credit_card_bank_input, "BCA");
        // This number differs from the accepted 4111111111111111 only in its last digit, which
        // makes it fail the Luhn check digit.
        type(screen, R.id.credit_card_number_input, "4111111111111112");
        click(screen, R.id.credit_card_next);
        assertEquals("Add credit card number invalid", error(screen, R.id.credit_card_number_input_layout));
        assertNull(next(screen));
    }

    @Test
    public void guestPickingAnOptionIsAskedToLogIn() throws Exception {
        PulsaActivity screen = openAsGuest(PulsaActivity.class);
        type(screen, R.id.pulsa_input, "081298765432");
        // Typing the number is allowed as a guest; picking the option is the step that brings up
        // the log-in dialog.
        pick(screen, R.id.pulsa_options, 0);
        assertEquals("Log in to continue", dialogMessage());
        assertNull(next(screen));
    }

    @Test
    public void emptyOrUnknownPromoCodeIsRefusedAndPriceKept() throws Exception {
        ProductConfirmationActivity confirm = confirmation(R.id.payment_method_points);
        tapLink(confirm, R.id.service_show_promo_code);
        click(confirm, R.id.service_apply_promo_code);
        assertEquals("Please fill in the promo code", dialogMessage());
        // The first dialog is dismissed, so the next dialogMessage wait only succeeds once a new
        // dialog is showing.
        ShadowDialog.getLatestDialog().dismiss();
        type(confirm, R.id.service_promo_code, "NOPE");
        click(confirm, R.id.service_apply_promo_code);
        assertEquals("Promo code NOPE is not valid", dialogMessage());
        // After both refusals the PIN button still shows the undiscounted 50.500.
        assertTrue(((TextView) confirm.findViewById(R.id.service_input_pin_text)).getText().toString().contains("50.500"));
    }

    @Test
    public void wrongPinShowsServerMessageAndStoresNothing() throws Exception {
        ProductConfirmationActivity confirm = confirmation(R.id.payment_method_points);
        click(confirm, R.id.service_input_pin);
        // 111111 is not the test PIN, so the server refuses the payment.
        enterPin("111111");
        assertEquals("Wrong PIN", dialogMessage());
        // An empty first page and the unchanged 250.000 balance show that the refused payment left
        // nothing behind.
        assertTrue(PaprikaApi.getRepository(TransactionRepository.class).getTransactions(1, 20, null).execute().body().getData().isEmpty());
        assertEquals(250000, User.getCurrentUser().getBalance(), 0.1);
    }
}
