/*
 * Binds MyCardActivity's loading view, add-card button, card list and empty-state layout to views
 * found in a source view, and clears them in unbind. The add-card button is fetched as a plain
 * View with no type check. The other three must match their declared types, or the lookup fails
 * with an exception naming the field. The target is nulled first, so unbind can run only once.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LoadingView;

public class MyCardActivity_ViewBinding implements Unbinder {
    private MyCardActivity target;

    public MyCardActivity_ViewBinding(MyCardActivity target, View source) {
        this.target = target;

        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
        target.addCreditCardButton = Utils.findRequiredView(source, R.id.top_up_credit_card, "field 'addCreditCardButton'");
        target.creditCardListView = Utils.findRequiredViewAsType(source, R.id.top_up_credit_card_list, "field 'creditCardListView'", RecyclerView.class);
        target.creditCardEmptyView = Utils.findRequiredViewAsType(source, R.id.top_up_empty_credit_card, "field 'creditCardEmptyView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MyCardActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadingView = null;
        target.addCreditCardButton = null;
        target.creditCardListView = null;
        target.creditCardEmptyView = null;
    }
}
