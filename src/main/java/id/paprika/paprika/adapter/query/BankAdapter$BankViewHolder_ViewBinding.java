/*
 * Connects a BankViewHolder to its row layout. The constructor finds the logo image and the view
 * with id credit_card_number, stores them in the holder's fields, and throws if either is missing
 * or of the wrong type. unbind clears both fields.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class BankAdapter$BankViewHolder_ViewBinding implements Unbinder {
    private BankAdapter.BankViewHolder target;

    public BankAdapter$BankViewHolder_ViewBinding(BankAdapter.BankViewHolder target, View source) {
        this.target = target;

        target.bankLogo = Utils.findRequiredViewAsType(source, R.id.credit_card_logo, "field 'bankLogo'", ImageView.class);
        target.bankName = Utils.findRequiredViewAsType(source, R.id.credit_card_number, "field 'bankName'", TextView.class);
    }

    @Override
    public void unbind() {
        BankAdapter.BankViewHolder target = this.target;
        // A second unbind call fails here because the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bankLogo = null;
        target.bankName = null;
    }
}
