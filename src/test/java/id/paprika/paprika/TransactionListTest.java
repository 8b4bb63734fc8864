/*
 * Opens the transactions tab after purchases made through the repository and checks what its rows
 * show, then cancels a pending bank-transfer purchase. The cancel runs through
 * CancelTransactionActivity with the PIN. Its result is passed to MainActivity by hand, after
 * which the row is dimmed and loses its cancel button.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import id.paprika.paprika.api.model.PaymentMethod;
import id.paprika.paprika.api.model.Transaction;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The transactions tab lists the user's purchases with their details; a pending one is cancelled with the PIN and the list reloads. */
public class TransactionListTest extends TransactionAppTest {

    @Test
    public void listShowsPurchasesWithDetails() throws Exception {
        chooseRegion();
        signIn();
        buy("+6281298765432", PaymentMethod.ID_PAPRIKA_PAY);
        buy("+6281211112222", "banktransfer");
        MainActivity[] main = new MainActivity[1];
        RecyclerView list = transactionsTab(main);
        // One purchase paid with PaprikaPay and one by bank transfer give two rows, newest first.
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> newest = rowTexts(row(list, 0));
        // The bank-transfer purchase is still pending, so its row offers Cancel.
        assertTrue(newest.toString(), newest.contains("+6281211112222") && newest.contains("Cancel"));
        List<String> paid = rowTexts(row(list, 1));
        // The paid purchase shows its price, Rp 11.000, and no Cancel.
        assertTrue(paid.toString(), paid.contains("+6281298765432") && paid.contains("Rp 11.000") && !paid.contains("Cancel"));
    }

    @Test
    public void pendingPurchaseIsCancelledWithPin() throws Exception {
        chooseRegion();
        signIn();
        Transaction pending = buy("+6281211112222", "banktransfer");
        MainActivity[] main = new MainActivity[1];
        RecyclerView list = transactionsTab(main);
        row(list, 0).findViewById(R.id.transaction_cancel_transaction).performClick();
        // The cancel screen is started for a result and gets the transaction as a parcelable
        // extra.
        Intent toCancel = shadowOf(main[0]).getNextStartedActivityForResult().intent;
        assertEquals(CancelTransactionActivity.class.getName(), toCancel.getComponent().getClassName());
        assertEquals(pending.getId(), ((Transaction) toCancel.getParcelableExtra("transaction")).getId());

        CancelTransactionActivity cancel = start(CancelTransactionActivity.class, toCancel);
        ((TextView) cancel.findViewById(R.id.cancel_transaction_amount)).setText(PIN);
        cancel.findViewById(R.id.cancel_transaction_next_button).performClick();
        assertEquals("Transaction canceled", dialogMessage());
        // The server now stores the purchase as canceled.
        assertTrue(stored(pending.getId()).isCanceled());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_single_button).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());

        // The two screens were started separately, so the OK result is delivered to MainActivity
        // here, and the list then reloads.
        shadowOf(main[0]).receiveResult(toCancel, Activity.RESULT_OK, null);
        // The cancelled row is drawn at less than half opacity.
        waitFor(() -> row(list, 0).getAlpha() < 0.5f);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.transaction_cancel_transaction).getVisibility());
    }
}
