/*
 * Binds BankTransferActivity's list, loading view and logo fields to the inflated layout by id,
 * and clears them on unbind. It writes the activity's protected fields directly, so it shares the
 * activity's package.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LoadingView;

public class BankTransferActivity_ViewBinding implements Unbinder {
  private BankTransferActivity target;

  public BankTransferActivity_ViewBinding(BankTransferActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'recyclerView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.bankLogo = Utils.findRequiredViewAsType(source, R.id.bank_transfer_bank_logo, "field 'bankLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    BankTransferActivity target = this.target;
    // Unbinding twice throws, and the target reference is dropped before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loadingView = null;
    target.bankLogo = null;
  }
}
