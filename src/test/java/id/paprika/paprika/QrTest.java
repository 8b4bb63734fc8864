/*
 * Walks the QR payment flow from scanning a code to the PIN, and checks balances both in the app
 * and on the server. openScanner and payKopiSenja carry the screens forward with follow, which
 * records each started intent in a one-element array. giveBack later uses these arrays to return
 * results back up the chain in reverse order. The screen fields and intent arrays are static and
 * shared, so each test overwrites whatever the previous one left there.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import id.paprika.paprika.api.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** QR payment: a scanned outlet code, the amount, the method, the confirmation and the PIN. */
public class QrTest extends CardSteps {

    private static MainActivity main;
    private static ScanActivity scanner;
    private static InputPaymentAmountActivity amount;
    /**
     * Each array is filled by follow with the intent that opened the next screen, and giveBack
     * needs that same intent to deliver a result to the screen that started it.
     */
    private static final Intent[] toScan = new Intent[1], toAmount = new Intent[1], toMethods = new Intent[1], toConfirm = new Intent[1];

    private static ScanActivity openScanner() throws Exception {
        main = openMain();
        // Camera permission is granted before the click, so the scan view goes straight to the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.scanView.performClick();
        // The scanner is stored in the static field as well, so later steps and tests can reach
        // it.
        return scanner = follow(main, ScanActivity.class, toScan);
    }

    /** Scans Kopi Senja's code and enters the amount; the app prices it and opens the method picker. */
    private static QRPaymentMethodActivity payKopiSenja(String rupiah) throws Exception {
        scan(openScanner(), "QR|KOPI01");
        amount = follow(scanner, InputPaymentAmountActivity.class, toAmount);
        assertTrue(texts(amount).contains("Kopi Senja"));
        ((EditText) amount.findViewById(R.id.input_payment_amount_text)).setText(rupiah);
        amount.findViewById(R.id.input_payment_amount_next).performClick();
        // Tapping next sends the typed amount, and the method picker opens only after the app has
        // priced it.
        return follow(amount, QRPaymentMethodActivity.class, toMethods);
    }

    @Test
    public void scannedCodePaysWithPointsPromoAndDonation() throws Exception {
        QRPaymentMethodActivity methods = payKopiSenja("50000");
        // Row 0 of the points list picks paying with points, which keeps the donation option
        // available on the confirmation screen.
        clickRow(methods.pointList, 0);
        QRPaymentConfirmationActivity confirm = follow(methods, QRPaymentConfirmationActivity.class, toConfirm);
        assertEquals("Kopi Senja", confirm.outletNameView.getText().toString());
        tapLink(confirm.showInputPromoCodeView);
        confirm.inputPromoCodeView.setText("DISKON5K");
        confirm.applyPromoCodeView.performClick();
        waitFor(() -> texts(confirm).contains("Promo DISKON5K"));
        confirm.donationCheckView.performClick();
        waitFor(() -> texts(confirm).contains("Donation"));
        // The pay button shows the final total, 46000 after the promo and the donation are
        // applied, formatted into the pay_now string.
        assertEquals(confirm.getString(R.string.pay_now, "Rp 46.000"), confirm.inputPinTextView.getText().toString());

        confirm.inputPinView.performClick();
        enterPin(PIN);
        // Expected balance is 250000 - 46000 + 2500 = 206500; the server copy is then checked
        // against the same number.
        waitFor(() -> User.getCurrentUser().getBalance() == 250000 - 46000 + 2500);
        assertEquals(206500, serverUser().getBalance(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.success_dialog_button).performClick();
        // Results are handed back from the innermost screen outwards, confirmation to methods and
        // on to main, and main then shows the transactions tab.
        giveBack(methods, toConfirm[0], confirm);
        giveBack(amount, toMethods[0], methods);
        giveBack(scanner, toAmount[0], amount);
        giveBack(main, toScan[0], scanner);
        assertEquals(MainActivity.TAB_TRANSACTIONS, main.mainTabLayout.getSelectedTabPosition());
    }

    @Test
    public void cardPaymentAsksCvvThenPasses3ds() throws Exception {
        signIn();
        CardTest.storedCard("5555555555554444");
        QRPaymentMethodActivity methods = payKopiSenja("50000");
        // Paying by card instead of points changes the confirmation screen: it asks for the CVV
        // and hides the donation option.
        clickRow(methods.creditCardList, 0);
        QRPaymentConfirmationActivity confirm = follow(methods, QRPaymentConfirmationActivity.class, toConfirm);
        assertEquals(View.VISIBLE, confirm.cvvContainer.getVisibility());
        assertEquals(View.GONE, confirm.donationContainer.getVisibility());
        confirm.inputPinView.performClick();
        assertTrue(dialogShows(confirm.getString(R.string.add_credit_card_cvv_invalid)));
        // Without a CVV the tap only shows the invalid-CVV dialog and starts nothing.
        assertNull(next(confirm));

        confirm.inputCvvView.setText("123");
        confirm.inputPinView.performClick();
        pass3ds(confirm);
        enterPin(PIN);
        // A card payment leaves the balance undebited, so only the 2500 is added to the starting
        // 250000.
        waitFor(() -> User.getCurrentUser().getBalance() == 250000 + 2500);
        assertTrue(dialogShows("Kopi Senja"));
    }

    @Test
    public void wrongPinShowsServerMessageAndChargesNothing() throws Exception {
        QRPaymentMethodActivity methods = payKopiSenja("50000");
        clickRow(methods.pointList, 0);
        QRPaymentConfirmationActivity confirm = follow(methods, QRPaymentConfirmationActivity.class, toConfirm);
        confirm.inputPinView.performClick();
        enterPin("111111");
        waitFor(() -> dialogShows("Wrong PIN"));
        // A rejected PIN leaves the server balance at its starting 250000.
        assertEquals(250000, serverUser().getBalance(), 0);
    }

    @Test
    public void unknownCodeShowsServerMessage() throws Exception {
        scan(openScanner(), "QR|NOPE");
        // The server's message contains the scanned code, and the scanner stays where it is
        // without opening the amount screen.
        waitFor(() -> dialogShows("Unknown payment code QR|NOPE"));
        assertNull(next(scanner));
    }

    @Test
    public void emptyAmountShowsLocalErrorAndSendsNothing() throws Exception {
        scan(openScanner(), "QR|KOPI01");
        amount = follow(scanner, InputPaymentAmountActivity.class, toAmount);
        amount.findViewById(R.id.input_payment_amount_next).performClick();
        assertTrue(dialogShows(amount.getString(R.string.error_empty_amount)));
        // Waits once more before checking that no screen was started, so a late start would still
        // be caught.
        waitFor(() -> true);
        assertNull(next(amount));
    }
}
