/*
 * Checks the rules behind the transactions screens. A cancel with an empty or wrong password
 * leaves the purchase pending and the screen open. The list fetches another page when it is
 * scrolled to its end.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.Transaction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the transactions jobs rest on: the list pages on, a cancel needs the right password. */
public class TransactionRulesTest extends TransactionAppTest {

    /**
     * Opens the cancel screen for a transaction as its row would, types the password into the
     * cancel_transaction_amount field and presses next.
     */
    static CancelTransactionActivity cancelScreen(Transaction transaction, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CancelTransactionActivity.class).putExtra("transaction", transaction);
        CancelTransactionActivity cancel = start(CancelTransactionActivity.class, intent);
        ((TextView) cancel.findViewById(R.id.cancel_transaction_amount)).setText(password);
        cancel.findViewById(R.id.cancel_transaction_next_button).performClick();
        return cancel;
    }

    @Test
    public void emptyPasswordIsRefusedLocally() throws Exception {
        signIn();
        Transaction pending = buy("+6281211112222", "banktransfer");
        CancelTransactionActivity cancel = cancelScreen(pending, "");
        // An empty password is refused with this message, the screen stays open and the purchase
        // stays pending.
        assertEquals("Empty password", dialogMessage());
        assertFalse(cancel.isFinishing());
        assertFalse(stored(pending.getId()).isCanceled());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        signIn();
        Transaction pending = buy("+6281211112222", "banktransfer");
        CancelTransactionActivity cancel = cancelScreen(pending, "111111");
        // 111111 is not the test PIN, so the server's message is shown.
        assertEquals("Wrong PIN", dialogMessage());
        assertFalse(cancel.isFinishing());
        assertFalse(stored(pending.getId()).isCanceled());
    }

    @Test
    public void listLoadsTheNextPageAtTheEnd() throws Exception {
        chooseRegion();
        signIn();
        // Buys 21 numbers, +6281200000010 to +6281200000030, all paid with PaprikaPay.
        for (int i = 10; i <= 30; i++) buy("+62812000000" + i, PaymentMethod.ID_PAPRIKA_PAY);
        MainActivity[] main = new MainActivity[1];
        RecyclerView list = transactionsTab(main);
        // Rows are newest first, so row 0 holds the last number bought.
        assertTrue(rowTexts(row(list, 0)).contains("+6281200000030"));
        // Scrolling to row 19 reaches the end of what the test expects to be a first page of 20
        // rows.
        row(list, 19);
        // Row 20 holds the first number bought, +6281200000010, which comes from the next page.
        waitFor(() -> list.getAdapter().getItemCount() >= 21 && rowTexts(row(list, 20)).contains("+6281200000010"));
    }
}
