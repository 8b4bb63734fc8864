/*
 * Connects a VoucherItemAdapter.VoucherItemViewHolder to its row layout. The constructor finds
 * each of the nine views by resource id in the source view and assigns it to the holder's field,
 * and unbind sets those fields back to null. Every lookup is required, so a layout lacking an id,
 * or holding a view of another type, makes Utils throw while the holder is built, naming the
 * quoted field.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class VoucherItemAdapter$VoucherItemViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind. Its null value is what makes a repeated
     * unbind throw.
     */
    private VoucherItemAdapter.VoucherItemViewHolder target;

    public VoucherItemAdapter$VoucherItemViewHolder_ViewBinding(VoucherItemAdapter.VoucherItemViewHolder target, View source) {
        this.target = target;

        target.nameView = Utils.findRequiredViewAsType(source, R.id.voucher_item_name, "field 'nameView'", TextView.class);
        target.descriptionView = Utils.findRequiredViewAsType(source, R.id.voucher_item_description, "field 'descriptionView'", TextView.class);
        target.extraNoteView = Utils.findRequiredViewAsType(source, R.id.voucher_item_extra_note, "field 'extraNoteView'", TextView.class);
        target.priceContainerView = Utils.findRequiredView(source, R.id.voucher_item_price_container, "field 'priceContainerView'");
        target.originalPriceView = Utils.findRequiredViewAsType(source, R.id.voucher_item_original_price, "field 'originalPriceView'", TextView.class);
        target.promoPriceView = Utils.findRequiredViewAsType(source, R.id.voucher_item_promo_price, "field 'promoPriceView'", TextView.class);
        target.addCounterView = Utils.findRequiredViewAsType(source, R.id.voucher_item_add_counter, "field 'addCounterView'", TextView.class);
        target.subtractCounterView = Utils.findRequiredViewAsType(source, R.id.voucher_item_subtract_counter, "field 'subtractCounterView'", TextView.class);
        target.counterView = Utils.findRequiredViewAsType(source, R.id.voucher_item_counter, "field 'counterView'", TextView.class);
    }

    @Override
    public void unbind() {
        // The holder is taken into a local and the field is cleared before the views are nulled. A
        // later call therefore hits the null check on the next line.
        VoucherItemAdapter.VoucherItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameView = null;
        target.descriptionView = null;
        target.extraNoteView = null;
        target.priceContainerView = null;
        target.originalPriceView = null;
        target.promoPriceView = null;
        target.addCounterView = null;
        target.subtractCounterView = null;
        target.counterView = null;
    }
}
