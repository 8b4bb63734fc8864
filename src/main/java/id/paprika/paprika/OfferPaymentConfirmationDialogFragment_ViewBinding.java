/*
 * Looks up each of the ten bound views of OfferPaymentConfirmationDialogFragment under the
 * inflated root and stores them on the fragment. unbind nulls the same ten fields. The fragment
 * keeps the binder returned by ButterKnife.bind and calls unbind from onDestroyView. A second
 * unbind throws, because target is cleared on the first.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OfferPaymentConfirmationDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind.
   */
  private OfferPaymentConfirmationDialogFragment target;

  public OfferPaymentConfirmationDialogFragment_ViewBinding(OfferPaymentConfirmationDialogFragment target,
      View source) {
    this.target = target;

    // paidView, noteContainer and okButton are kept as plain View, and the rest are checked and
    // cast to TextView or TableRow. A missing or mismatched id throws here.
    target.paidView = Utils.findRequiredView(source, R.id.offer_payment_confirmation_paid, "field 'paidView'");
    target.itemNameView = Utils.findRequiredViewAsType(source, R.id.offer_payment_confirmation_item_name, "field 'itemNameView'", TextView.class);
    target.itemPriceView = Utils.findRequiredViewAsType(source, R.id.offer_payment_confirmation_item_price, "field 'itemPriceView'", TextView.class);
    target.paymentMethodContainer = Utils.findRequiredViewAsType(source, R.id.offer_payment_confirmation_payment_method_container, "field 'paymentMethodContainer'", TableRow.class);
    target.paymentMethodView = Utils.findRequiredViewAsType(source, R.id.offer_payment_confirmation_payment_method, "field 'paymentMethodView'", TextView.class);
    target.paymentAmountView = Utils.findRequiredViewAsType(source, R.id.offer_payment_confirmation_payment_amount, "field 'paymentAmountView'", TextView.class);
    target.totalView = Utils.findRequiredViewAsType(source, R.id.offer_payment_confirmation_total, "field 'totalView'", TextView.class);
    target.noteContainer = Utils.findRequiredView(source, R.id.offer_payment_confirmation_note_container, "field 'noteContainer'");
    target.noteView = Utils.findRequiredViewAsType(source, R.id.offer_payment_confirmation_note, "field 'noteView'", TextView.class);
    target.okButton = Utils.findRequiredView(source, R.id.offer_payment_confirmation_ok, "field 'okButton'");
  }

  @Override
  public void unbind() {
    OfferPaymentConfirmationDialogFragment target = this.target;
    // The check relies on target being nulled on the next line, so unbind works exactly once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paidView = null;
    target.itemNameView = null;
    target.itemPriceView = null;
    target.paymentMethodContainer = null;
    target.paymentMethodView = null;
    target.paymentAmountView = null;
    target.totalView = null;
    target.noteContainer = null;
    target.noteView = null;
    target.okButton = null;
  }
}
