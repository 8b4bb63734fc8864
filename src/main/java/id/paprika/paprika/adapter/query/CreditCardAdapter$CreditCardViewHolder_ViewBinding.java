/*
 * Binds the vendor icon, card number, right icon and its container of a card row holder to views
 * in an inflated row, checking each view's type. unbind clears all four fields and the target.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class CreditCardAdapter$CreditCardViewHolder_ViewBinding implements Unbinder {
  private CreditCardAdapter.CreditCardViewHolder target;

  public CreditCardAdapter$CreditCardViewHolder_ViewBinding(CreditCardAdapter.CreditCardViewHolder target, View source) {
    this.target = target;

    target.vendorIcon = Utils.findRequiredViewAsType(source, R.id.credit_card_logo, "field 'vendorIcon'", ImageView.class);
    target.creditCardNumber = Utils.findRequiredViewAsType(source, R.id.credit_card_number, "field 'creditCardNumber'", TextView.class);
    target.rightIcon = Utils.findRequiredViewAsType(source, R.id.extra_next, "field 'rightIcon'", ImageView.class);
    target.rightIconContainer = Utils.findRequiredViewAsType(source, R.id.extra_next_container, "field 'rightIconContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CreditCardAdapter.CreditCardViewHolder target = this.target;
    // Throws on a second call, so a binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vendorIcon = null;
    target.creditCardNumber = null;
    target.rightIcon = null;
    target.rightIconContainer = null;
  }
}
