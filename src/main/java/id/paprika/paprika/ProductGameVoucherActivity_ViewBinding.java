/*
 * Connects ProductGameVoucherActivity's view fields to the views found under a given root, and
 * clears them again. The constructor looks up each id under source and assigns it to the matching
 * field. The typed lookups also check the view's class. unbind nulls the same seven fields and may
 * run only once.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import id.paprika.paprika.view.CustomAutoCompleteTextView;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.PaprikaTextInputLayout;

public class ProductGameVoucherActivity_ViewBinding implements Unbinder {
  private ProductGameVoucherActivity target;

  public ProductGameVoucherActivity_ViewBinding(ProductGameVoucherActivity target, View source) {
    this.target = target;

    // The quoted field name is used in the error raised when the id is missing or the view has the
    // wrong type.
    target.loadingView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.openContactView = butterknife.internal.Utils.findRequiredView(source, R.id.game_voucher_open_contact, "field 'openContactView'");
    target.inputView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.game_voucher_input, "field 'inputView'", CustomAutoCompleteTextView.class);
    target.inputLayoutView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.game_voucher_input_layout, "field 'inputLayoutView'", PaprikaTextInputLayout.class);
    target.optionsContainer = butterknife.internal.Utils.findRequiredView(source, R.id.game_voucher_options_container, "field 'optionsContainer'");
    target.optionsHeaderView = butterknife.internal.Utils.findRequiredView(source, R.id.game_voucher_options_header, "field 'optionsHeaderView'");
    target.optionsView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.game_voucher_options, "field 'optionsView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProductGameVoucherActivity target = this.target;
    // Because target is nulled before the fields, it doubles as the guard: a second unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.openContactView = null;
    target.inputView = null;
    target.inputLayoutView = null;
    target.optionsContainer = null;
    target.optionsHeaderView = null;
    target.optionsView = null;
  }
}
