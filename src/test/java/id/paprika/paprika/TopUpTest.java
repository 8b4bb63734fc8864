/*
 * Walks the top-up screens against the test server: a stored card through amount, confirmation,
 * promo, CVV, 3-D Secure and PIN; the amount limits; a newly added card of a refused type; the
 * bank transfer instructions; and the KYC prompt. The intents each screen was opened with are
 * kept, so results can be handed back up the chain of screens as the test unwinds. The user starts
 * at 250000.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import id.paprika.paprika.api.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Top-up by card (amount, confirmation with promo, CVV, 3-D Secure and PIN), bank transfer and the KYC prompt. */
public class TopUpTest extends CardSteps {

    /**
     * Hold the intents the amount, confirmation and add-card screens were opened with, so giveBack
     * can later return each screen's result to the one that opened it.
     */
    private static final Intent[] toAmount = new Intent[1], toConfirm = new Intent[1], toAdd = new Intent[1];

    /** The top-up screen as the home's top-up button opens it. */
    private static TopUpActivity openTopUp() throws Exception {
        chooseRegion();
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The source extra marks the top-up as opened from home, as the home button does.
        Intent intent = new Intent(app, TopUpActivity.class).putExtra("source", app.getString(R.string.track_property_top_up_source_home));
        TopUpActivity topUp = start(TopUpActivity.class, intent);
        // Waits for the bank list's adapter, which is set once the screen has its data.
        waitFor(() -> topUp.banksView.getAdapter() != null);
        return topUp;
    }

    private static TopUpAmountActivity pickDebitCard(TopUpActivity topUp) throws Exception {
        // Row 0 of the card list is the card stored before the screen opened.
        clickRow(topUp.creditCardListView, 0);
        return follow(topUp, TopUpAmountActivity.class, toAmount);
    }

    @Test
    public void debitCardTopUpWithPromoPasses3dsAndPin() throws Exception {
        signIn();
        // The card is stored before the top-up screen loads; with no card the list shows its empty
        // view instead.
        CardTest.storedCard("4111111111111111");
        TopUpActivity topUp = openTopUp();
        // Rp 250.000 is the starting balance.
        assertTrue(texts(topUp).contains("Rp 250.000"));
        TopUpAmountActivity amount = pickDebitCard(topUp);
        clickRow(amount.selectAmountListView, 0);
        TopUpConfirmationActivity confirm = follow(amount, TopUpConfirmationActivity.class, toConfirm);
        // The first amount option is 100000.
        assertTrue(texts(confirm).contains("Rp 100.000"));

        tapLink(confirm.showInputPromoCodeView);
        confirm.inputPromoCodeView.setText("HEMAT10");
        confirm.applyPromoCodeView.performClick();
        // The promo line appears once the code is accepted.
        waitFor(() -> texts(confirm).contains("Promo HEMAT10"));
        confirm.inputCvvView.setText("123");
        confirm.inputPinView.performClick();
        pass3ds(confirm);
        enterPin(PIN);
        // The full card amount is credited even with the promo: 250000 plus 100000 gives 350000,
        // both locally and on the server.
        waitFor(() -> User.getCurrentUser().getBalance() == 350000);
        assertEquals(350000, serverUser().getBalance(), 0);

        ShadowDialog.getLatestDialog().findViewById(R.id.success_dialog_button).performClick();
        // Results are handed back from the innermost screen outward; only after that does the
        // top-up screen start MainActivity on its transactions tab.
        giveBack(amount, toConfirm[0], confirm);
        giveBack(topUp, toAmount[0], amount);
        Intent main = next(topUp);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(MainActivity.TAB_TRANSACTIONS, main.getIntExtra("tab", -1));
    }

    @Test
    public void amountBelowMinimumKeepsNextDisabled() throws Exception {
        signIn();
        CardTest.storedCard("4111111111111111");
        TopUpAmountActivity amount = pickDebitCard(openTopUp());
        amount.amountView.setText("99999");
        // The field groups thousands with dots as it is typed: 99999 shows as 99.999 and is below
        // the minimum, so the error shows and next stays disabled.
        assertEquals("99.999", amount.amountView.getText().toString());
        assertFalse(amount.nextButton.isEnabled());
        assertEquals(amount.getString(R.string.enter_top_up_amount_term), amount.amountLayoutView.getError().toString());
        // An amount this large also keeps next disabled.
        amount.amountView.setText("10000000000");
        assertFalse(amount.nextButton.isEnabled());

        amount.amountView.setText("150000");
        assertTrue(amount.nextButton.isEnabled());
        amount.nextButton.performClick();
        waitFor(() -> (toConfirm[0] = next(amount)) != null);
        // The typed amount reaches the confirmation as the int extra paymentAmount.
        assertEquals(150000, toConfirm[0].getIntExtra("paymentAmount", 0));
    }

    @Test
    public void creditCardAddedForTopUpIsRefused() throws Exception {
        TopUpActivity topUp = openTopUp();
        // With no stored card the empty view shows.
        assertEquals(View.VISIBLE, topUp.creditCardEmptyView.getVisibility());
        topUp.addCreditCardButton.performClick();
        AddCreditCardActivity add = follow(topUp, AddCreditCardActivity.class, toAdd);
        // Opened from top-up, the add-card screen shows the top-up terms.
        assertEquals(View.VISIBLE, add.topUpTermsView.getVisibility());
        add.cardNumberView.setText("5555555555554444");
        add.cardExpiryView.setText("12/30");
        add.cardCvvView.setText("123");
        add.saveView.performClick();
        pass3ds(add);
        waitFor(add::isFinishing);
        giveBack(topUp, toAdd[0], add);
        // The card is saved and the add screen finishes, but top-up refuses its type with a dialog
        // and starts no further screen.
        assertTrue(dialogShows(topUp.getString(R.string.error_top_up_card_type)));
        assertNull(next(topUp));
    }

    @Test
    public void bankTransferShowsItsInstructions() throws Exception {
        TopUpActivity topUp = openTopUp();
        clickRow(topUp.banksView, 0);
        BankTransferActivity bank = follow(topUp, BankTransferActivity.class, new Intent[1]);
        // Instructions load from the server, and the wait ends once the ATM entry shows.
        waitFor(() -> texts(bank).contains("ATM"));
        assertTrue(texts(bank).contains("Bank transfer"));
        clickRow(bank.recyclerView, 0);
        // Tapping the first instruction row opens its steps.
        waitFor(() -> layout(bank.recyclerView) != null && texts(bank).contains("Enter the virtual account"));
    }

    @Test
    public void unverifiedUserIsOfferedKyc() throws Exception {
        TopUpActivity topUp = openTopUp();
        // The signed-in test user is unverified, so the KYC prompt shows.
        assertEquals(View.VISIBLE, topUp.kycView.getVisibility());
        topUp.kycView.performClick();
        assertEquals(KYCActivity.class.getName(), next(topUp).getComponent().getClassName());
    }
}
