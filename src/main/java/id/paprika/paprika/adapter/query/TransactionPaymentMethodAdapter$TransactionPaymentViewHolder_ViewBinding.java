/*
 * Connects a TransactionPaymentViewHolder to its payment-method row. The constructor finds five
 * views by id in the source view: the logo, the name, the balance container, the balance text and
 * the notes table. unbind releases them.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import id.paprika.paprika.R;

public class TransactionPaymentMethodAdapter$TransactionPaymentViewHolder_ViewBinding implements Unbinder {
  private TransactionPaymentMethodAdapter.TransactionPaymentViewHolder target;

  public TransactionPaymentMethodAdapter$TransactionPaymentViewHolder_ViewBinding(
      TransactionPaymentMethodAdapter.TransactionPaymentViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the quoted field when the id is absent
    // or, for typed lookups, the view is of another class; notesContainer must be a TableLayout.
    target.logoView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.transaction_payment_logo, "field 'logoView'", ImageView.class);
    target.nameView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.transaction_payment_name, "field 'nameView'", TextView.class);
    target.balanceContainer = butterknife.internal.Utils.findRequiredView(source, R.id.transaction_payment_balance_container, "field 'balanceContainer'");
    target.balanceView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.transaction_payment_balance, "field 'balanceView'", TextView.class);
    target.notesContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.transaction_payment_notes_container, "field 'notesContainer'", TableLayout.class);
  }

  @Override
  public void unbind() {
    TransactionPaymentMethodAdapter.TransactionPaymentViewHolder target = this.target;
    // target is cleared before the fields, so a repeated unbind throws at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoView = null;
    target.nameView = null;
    target.balanceContainer = null;
    target.balanceView = null;
    target.notesContainer = null;
  }
}
