/*
 * Connects a TransactionsAdapter.TransactionViewHolder to its row layout. The constructor finds
 * each of the nine views by resource id inside the source view and stores it in the holder's
 * matching field, and unbind clears those fields again. Every lookup is required. A layout that
 * lacks one of the ids, or holds a view of another type there, makes Utils throw while the holder
 * is built, and the quoted field name appears in that exception.
 */
package id.paprika.paprika.adapter.query;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.LogoImageView;

public class TransactionsAdapter$TransactionViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields are being filled. It stays set until the first unbind call, which sets
     * it to null.
     */
    private TransactionsAdapter.TransactionViewHolder target;

    public TransactionsAdapter$TransactionViewHolder_ViewBinding(TransactionsAdapter.TransactionViewHolder target, View source) {
        this.target = target;

        target.pictureView = Utils.findRequiredViewAsType(source, R.id.transaction_picture, "field 'pictureView'", LogoImageView.class);
        target.usernameView = Utils.findRequiredViewAsType(source, R.id.transaction_username, "field 'usernameView'", TextView.class);
        target.dateView = Utils.findRequiredViewAsType(source, R.id.transaction_date, "field 'dateView'", TextView.class);
        target.typeContainerView = Utils.findRequiredView(source, R.id.transaction_type_container, "field 'typeContainerView'");
        target.typeView = Utils.findRequiredViewAsType(source, R.id.transaction_type, "field 'typeView'", TextView.class);
        target.transactionDetailsContainer = Utils.findRequiredViewAsType(source, R.id.transaction_details_container, "field 'transactionDetailsContainer'", TableLayout.class);
        target.cancelTransactionView = Utils.findRequiredViewAsType(source, R.id.transaction_cancel_transaction, "field 'cancelTransactionView'", TextView.class);
        target.postContainer = Utils.findRequiredView(source, R.id.transaction_post_container, "field 'postContainer'");
        target.moodsView = Utils.findRequiredViewAsType(source, R.id.transaction_review_moods, "field 'moodsView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // The holder is copied to a local before the field is cleared, so the views below can
        // still be nulled. Once the field is null, a second unbind call finds nothing and throws
        // instead of clearing twice.
        TransactionsAdapter.TransactionViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pictureView = null;
        target.usernameView = null;
        target.dateView = null;
        target.typeContainerView = null;
        target.typeView = null;
        target.transactionDetailsContainer = null;
        target.cancelTransactionView = null;
        target.postContainer = null;
        target.moodsView = null;
    }
}
