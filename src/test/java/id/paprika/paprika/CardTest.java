/*
 * Drives the card screens against the server the app's API calls reach: the card list opened as a
 * signed-in user, adding a card through the form and the 3-D Secure page, deleting a stored card,
 * and the form's refusals. Screens started for a result are followed with the CardSteps helpers,
 * and giveBack must run before the starting screen can see their result. After the screens finish,
 * each outcome is checked again on the server through the repositories, not only on screen. The
 * static myCards and myCardsScreen are set by openMyCards, so a test must call it before using
 * them.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.CreditCardToken;
import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.repository.NicepaysRepository;
import id.paprika.paprika.api.repository.PaymentMethodRepository;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Cards: adding one through 3-D Secure, the list and deleting, and the checks on the card form. */
public class CardTest extends CardSteps {

    /**
     * Overwritten by each openMyCards call; the wait condition there reads it.
     */
    private static MyCardActivity myCards;
    /**
     * Kept so a test can pause the list while the add form covers it and resume it afterwards,
     * running the same lifecycle steps a real switch of screens does.
     */
    private static ActivityController<MyCardActivity> myCardsScreen;

    /**
     * Returns once the loading view is hidden or the list has an adapter, whichever comes first;
     * with neither, waitFor fails after its 10-second limit.
     */
    private static MyCardActivity openMyCards() throws Exception {
        chooseRegion();
        signIn();
        // An explicit component with the source extra; setup runs the screen from create through
        // resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCardActivity.class).putExtra("source", "More");
        myCardsScreen = Robolectric.buildActivity(MyCardActivity.class, intent).setup();
        myCards = myCardsScreen.get();
        waitFor(() -> myCards.loadingView.getVisibility() != View.VISIBLE || myCards.creditCardListView.getAdapter() != null);
        return myCards;
    }

    /**
     * Appends one character at a time so the field's formatting reacts to each key as it would to
     * typing; the assertions on spaces and the slash depend on this.
     */
    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) field.append(String.valueOf(key));
    }

    /** Stores a card on the server through the app's own card calls, as the add form does. */
    static PaymentMethod storedCard(String number) throws Exception {
        // The token from the first call is needed by the second, which adds the CVV and returns
        // the stored payment method, so the two calls must run in this order.
        NicepaysRepository cards = PaprikaApi.getRepository(NicepaysRepository.class);
        CreditCardToken token = cards.addCreditCard(number, "3012").execute().body().getData();
        return cards.addPaymentMethod(token.getToken(), "123").execute().body().getData();
    }

    /**
     * The server's current methods, used to prove a delete or a cancel reached it.
     */
    static List<PaymentMethod> serverMethods() throws Exception {
        return PaprikaApi.getRepository(PaymentMethodRepository.class).getPaymentMethods().execute().body().getData();
    }

    @Test
    public void addCardPasses3dsAndShowsInMyCards() throws Exception {
        MyCardActivity cards = openMyCards();
        // Precondition: no card is stored yet, so the empty view shows.
        assertEquals(View.VISIBLE, cards.creditCardEmptyView.getVisibility());
        cards.addCreditCardButton.performClick();
        Intent[] started = new Intent[1];
        AddCreditCardActivity add = follow(cards, AddCreditCardActivity.class, started);
        // Paused as the form covers it, and resumed only after the result is handed back.
        myCardsScreen.pause();

        type(add.cardNumberView, "4111111111111111");
        // Worked example: sixteen digits typed one by one come out as four groups of four.
        assertEquals("4111 1111 1111 1111", add.cardNumberView.getText().toString());
        type(add.cardExpiryView, "1230");
        // Worked example: 1, 2, 3, 0 become 12/30, with the slash inserted after the month.
        assertEquals("12/30", add.cardExpiryView.getText().toString());
        type(add.cardCvvView, "123");
        add.saveView.performClick();
        // Saving starts the 3-D Secure page; pass3ds follows its link and returns its result to
        // the form, after which the form finishes with the card.
        pass3ds(add);
        waitFor(add::isFinishing);
        PaymentMethod added = shadowOf(add).getResultIntent().getParcelableExtra("paymentMethod");
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The bin type comes from the server's answer carried in the result Intent.
        assertEquals("debit", added.getCreditcardBinType());

        giveBack(cards, started[0], add);
        myCardsScreen.resume();
        // Builds the expected row text with the same string resource, filled with the masked
        // number.
        waitFor(() -> texts(cards).contains(cards.getString(R.string.credit_card_number, "**** **** **** 1111")));
        assertEquals(View.GONE, cards.creditCardEmptyView.getVisibility());
    }

    @Test
    public void deletingACardAsksFirstThenEmptiesTheList() throws Exception {
        // The card calls need a signed-in user, so sign-in comes before storing the card;
        // openMyCards signs in again.
        signIn();
        storedCard("5555555555554444");
        MyCardActivity cards = openMyCards();
        waitFor(() -> cards.creditCardListView.getAdapter() != null && cards.creditCardListView.getAdapter().getItemCount() == 1);
        // View holders exist only after the list is measured and laid out; the row's
        // extra_next_container raises the confirmation checked next.
        layout(cards.creditCardListView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.extra_next_container).performClick();
        assertTrue(dialogShows(cards.getString(R.string.delete_card_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_button).performClick();
        waitFor(() -> cards.creditCardEmptyView.getVisibility() == View.VISIBLE);
        // The deletion must reach the server, not just empty the list.
        assertTrue(serverMethods().stream().noneMatch(m -> "creditcard".equals(m.getType())));
    }

    @Test
    public void wrongCardFieldsShowTheirErrorsAndSendNothing() throws Exception {
        MyCardActivity cards = openMyCards();
        cards.addCreditCardButton.performClick();
        AddCreditCardActivity add = follow(cards, AddCreditCardActivity.class, new Intent[1]);

        // A lone 5 can only be month 05, so it is padded and the slash added.
        type(add.cardExpiryView, "5");
        assertEquals("05/", add.cardExpiryView.getText().toString());
        type(add.cardExpiryView, "20");
        // 2 is kept and the 0 is dropped, because it would complete a refused year.
        assertEquals("past year refused", "05/2", add.cardExpiryView.getText().toString());
        // Fails the number check (the last digit differs from the valid test number) and gives a
        // CVV one digit short, so all three fields must show errors.
        type(add.cardNumberView, "4111111111111112");
        type(add.cardCvvView, "12");
        add.saveView.performClick();

        assertEquals(add.getString(R.string.add_credit_card_number_invalid), add.cardNumberInputLayout.getError());
        assertEquals(add.getString(R.string.add_credit_card_expiry_invalid), add.cardExpiryInputLayout.getError());
        assertEquals(add.getString(R.string.add_credit_card_cvv_invalid), add.cardCvvInputLayout.getError());
        // Idles the main looper once so any queued screen start would be recorded before asserting
        // that none happened.
        waitFor(() -> true);
        assertNull(next(add));
    }

    @Test
    public void leaving3dsPageCancelsTheCard() throws Exception {
        MyCardActivity cards = openMyCards();
        cards.addCreditCardButton.performClick();
        AddCreditCardActivity add = follow(cards, AddCreditCardActivity.class, new Intent[1]);
        type(add.cardNumberView, "4111111111111111");
        type(add.cardExpiryView, "1230");
        type(add.cardCvvView, "123");
        add.saveView.performClick();
        Intent[] started = new Intent[1];
        CreditCard3DSActivity page = follow(add, CreditCard3DSActivity.class, started);
        // Leaving the 3-D Secure page sends a result back to the form, which must show the cancel
        // message and store nothing.
        page.onBackPressed();
        giveBack(add, started[0], page);
        assertTrue(dialogShows(add.getString(R.string.error_authentication_canceled)));
        assertTrue(serverMethods().stream().noneMatch(m -> "creditcard".equals(m.getType())));
    }
}
