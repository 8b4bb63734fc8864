/*
 * Gives the transaction tests their setup. Purchases are made directly through the app's Retrofit
 * repositories with the test PIN, skipping the product screens. The transactions tab is then
 * opened in MainActivity and read row by row. A row is found by scrolling the RecyclerView to its
 * position and waiting for its holder, and its texts are gathered depth first from the visible
 * views.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.api.repository.TransactionRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** What the transactions tests share: purchases made through the app's repository, the transactions tab as MainActivity opens it. */
public abstract class TransactionAppTest extends ProductAppTest {

    /** Buys a pulsa option for the number, paid with the given method (bank transfer stays pending and cancelable). */
    static Transaction buy(String number, String paymentMethod) throws Exception {
        // The product code joins PP, the tsel10 option and the number with bars. execute runs the
        // call on this thread, so the purchase exists before the method returns.
        return PaprikaApi.getProductTransactionRepository(TransactionRepository.class)
                .createProductTransaction("PP|tsel10|" + number, null, paymentMethod, null, new HashMap<String, Object>(), null, null, null, PIN)
                .execute().body().getData();
    }

    static Transaction stored(String id) throws Exception {
        // Reads a transaction back from the server by id, to check what the server stored.
        return PaprikaApi.getRepository(TransactionRepository.class).get(id).execute().body().getData();
    }

    /** The transactions tab, opened as MainActivity.openTransactionTab does; returns its list once loaded. */
    static RecyclerView transactionsTab(MainActivity[] main) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", MainActivity.TAB_TRANSACTIONS);
        // The caller passes a one-slot array to get the started MainActivity back.
        main[0] = start(MainActivity.class, intent);
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : main[0].getSupportFragmentManager().getFragments()) {
                // The fragments are searched on each try because the list fragment and its view
                // may not exist yet.
                if (f instanceof ListTransactionsFragment && f.getView() != null) list[0] = f.getView().findViewById(R.id.objects_list);
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        // RecyclerView makes holders only for laid-out rows, so the scroll comes first and the
        // wait lasts until the row has a holder.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a row shows. */
    static List<String> rowTexts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view and everything under it is skipped, empty texts are left out, and the
        // order is depth first.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(rowTexts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
