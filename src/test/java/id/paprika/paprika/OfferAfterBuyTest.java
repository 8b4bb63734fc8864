/*
 * Covers what happens after an offer is bought. Purchases go directly through
 * TransactionRepository rather than the buying screens. The tests then open the purchased list,
 * claim, history, redeem and cashback screens and check their texts, dialogs and the user's
 * balance. toClaim() and scanned() build the starting intents these screens need from the server's
 * own answers.
 */
package id.paprika.paprika;

import static id.paprika.paprika.OfferBuyTest.dialogText;
import static id.paprika.paprika.OfferBuyTest.enterPin;
import static id.paprika.paprika.OfferBuyTest.pick;
import static id.paprika.paprika.OfferBuyTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.OfferItem;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.TransactionConfirmation;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.repository.TransactionRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** After buying: purchased offers and claiming one, offer history, redeem and cashback at an outlet. */
public class OfferAfterBuyTest extends AppTest {

    /** Buys the quantity of b1's item through the app's own transaction call. */
    static void buyCoffee(int quantity) throws Exception {
        // Signs in first because the transaction is made for the current user. The request buys
        // item i1 of offer b1 with the ID_PAPRIKA_PAY method and the user's PIN, and only an HTTP
        // success is required.
        chooseRegion();
        signIn();
        assertTrue(PaprikaApi.getRepository(TransactionRepository.class).createOfferTransaction("OF|b1", null, PaymentMethod.ID_PAPRIKA_PAY, null, null, null, null,
                "offer", new OfferItem.FieldMapBuilder().addItem("i1", quantity).build(), PIN).execute().isSuccessful());
    }

    static ListBannerActivity purchasedTab() throws Exception {
        // Opens the banner list on its personalized page and waits until a claim action appears,
        // which means the purchased offers have loaded.
        ListBannerActivity list = start(ListBannerActivity.class, new Intent().putExtra("currentPage", ListBannerActivity.personalizedPage));
        waitFor(() -> texts(list).contains(list.getString(R.string.claim_now)));
        return list;
    }

    static ClaimOfferActivity toClaim() throws Exception {
        buyCoffee(1);
        ListBannerActivity list = purchasedTab();
        RecyclerView purchased = list.findViewById(R.id.objects_list);
        // Clicks the claim action of the first purchased offer, then confirms the instruction
        // dialog that follows before the claim screen starts.
        purchased.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.purchased_offer_claim_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.offer_instruction_submit).performClick();
        Intent claim = started(list);
        assertEquals(ClaimOfferActivity.class.getName(), claim.getComponent().getClassName());
        return start(ClaimOfferActivity.class, claim);
    }

    @Test
    public void purchasedOfferTotalIsPriceTimesQuantity() throws Exception {
        buyCoffee(3);
        RecyclerView purchased = purchasedTab().findViewById(R.id.objects_list);
        TextView total = purchased.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.purchased_offer_item_price_total);
        // The total must be price times quantity: 3 × Rp 25.000 = Rp 75.000.
        assertEquals("Rp 75.000", total.getText().toString());
    }

    @Test
    public void claimPurchasedOfferWithOutletPin() throws Exception {
        ClaimOfferActivity claim = toClaim();
        assertTrue(texts(claim).contains("Coffee 2 for 1"));
        // "1357" is the outlet PIN the claim accepts; "1111" in the next test is rejected with the
        // server's message.
        claimWith(claim, "1357");
        waitFor(() -> dialogText().contains("Offer claimed"));
    }

    @Test
    public void wrongOutletPinShowsServerMessage() throws Exception {
        ClaimOfferActivity claim = toClaim();
        claimWith(claim, "1111");
        waitFor(() -> dialogText().contains("Wrong PIN"));
    }

    static void claimWith(ClaimOfferActivity claim, String pin) {
        for (char c : pin.toCharArray()) {
            // Each PIN character picks a keypad view by the resource name "button_" plus that
            // character, so "1357" clicks button_1, button_3, button_5 and button_7 in turn.
            claim.findViewById(claim.getResources().getIdentifier("button_" + c, "id", claim.getPackageName())).performClick();
        }
    }

    @Test
    public void offerHistoryListsThePurchase() throws Exception {
        buyCoffee(1);
        OfferHistoryActivity history = start(OfferHistoryActivity.class, new Intent()
                .putExtra("voucherId", "b1").putExtra("voucherName", "Coffee 2 for 1"));
        // Matches against the string form of the whole text list, so "Latte x2" may also be part
        // of a longer text.
        waitFor(() -> texts(history).toString().contains("Latte x2"));
    }

    /** The outlet's receipt code, checked as ScanActivity checks a scanned code. */
    static Intent scanned(String code) throws Exception {
        chooseRegion();
        signIn();
        // Checks the code on the server the way the scanner does, then passes the code, its
        // authentication token and the whole confirmation to the next screen as extras.
        TransactionConfirmation checked = PaprikaApi.getRepository(TransactionRepository.class).checkTransaction(code, null, null).execute().body().getData();
        return new Intent().putExtra("token", code).putExtra("authenticationToken", checked.getAuthenticationToken())
                .putExtra("transactionConfirmation", checked);
    }

    @Test
    public void redeemPointsAtOutlet() throws Exception {
        RedeemPaymentMethodActivity method = start(RedeemPaymentMethodActivity.class, scanned("RD|KOPI01|40000"));
        // Choosing the first points method starts the redeem confirmation screen.
        pick(method.findViewById(R.id.payment_method_points), 0);
        Intent confirm = started(method);
        assertEquals(RedeemConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        RedeemConfirmationActivity redeem = start(RedeemConfirmationActivity.class, confirm);
        assertTrue(texts(redeem).contains("Kopi Senja"));
        redeem.findViewById(R.id.redeem_input_pin).performClick();
        enterPin(PIN);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.success_dialog_total) != null);
        // The balance starts at 250000, so the expected value is 250000 − 40000 + 2000 = 212000,
        // compared exactly with a delta of 0.
        assertEquals(250000 - 40000 + 2000, User.getCurrentUser().getBalance(), 0);
    }

    @Test
    public void cashbackAtOutlet() throws Exception {
        CashbackConfirmationActivity cashback = start(CashbackConfirmationActivity.class, scanned("CB|KOPI01|60000"));
        assertTrue(texts(cashback).contains("Kopi Senja"));
        cashback.findViewById(R.id.cashback_confirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.success_dialog_message) != null);
        // After confirming, the expected balance is 250000 + 3000 = 253000, again compared
        // exactly.
        assertEquals(250000 + 3000, User.getCurrentUser().getBalance(), 0);
    }
}
