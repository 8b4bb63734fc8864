package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import id.paprika.paprika.api.model.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The transactions tab lists the user's purchases with their details; a pending one is cancelled with the PIN and the list reloads. */
public class TransactionListTest extends TransactionAppTest {

    static List<String> rowTexts(View row) {
        List<String> out = new ArrayList<>();
        collect(row, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void listShowsPurchasesWithDetails() throws Exception {
        chooseRegion();
        signIn();
        buy("+6281298765432", "paprika");
        buy("+6281211112222", "banktransfer");
        MainActivity[] main = new MainActivity[1];
        RecyclerView list = transactionsTab(main);
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> newest = rowTexts(row(list, 0));
        assertTrue(newest.toString(), newest.contains("+6281211112222") && newest.contains("Cancel"));
        List<String> paid = rowTexts(row(list, 1));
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
        Intent toCancel = shadowOf(main[0]).getNextStartedActivityForResult().intent;
        assertEquals(CancelTransactionActivity.class.getName(), toCancel.getComponent().getClassName());
        assertEquals(pending.getId(), ((Transaction) toCancel.getParcelableExtra("transaction")).getId());

        CancelTransactionActivity cancel = start(CancelTransactionActivity.class, toCancel);
        ((TextView) cancel.findViewById(R.id.cancel_transaction_amount)).setText(PIN);
        cancel.findViewById(R.id.cancel_transaction_next_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(cancel).size() >= 0
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message) != null
                && "Transaction canceled".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString()));
        assertTrue(stored(pending.getId()).isCanceled());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_single_button).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());

        shadowOf(main[0]).receiveResult(toCancel, Activity.RESULT_OK, null);
        waitFor(() -> row(list, 0).getAlpha() < 0.5f);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.transaction_cancel_transaction).getVisibility());
    }
}
