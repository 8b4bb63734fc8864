/*
 * Connects each @BindView field of CashbackConfirmationActivity to its view in the given root and
 * clears those fields again on unbind. The constructor looks up every id in source and assigns the
 * result straight to the activity's fields, so the layout must contain each of these ids with a
 * compatible view type. unbind may run only once, because a second call finds no target and
 * throws.
 */
package id.paprika.paprika;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.LogoImageView;

public class CashbackConfirmationActivity_ViewBinding implements Unbinder {
    private CashbackConfirmationActivity target;

    /**
     * Each required lookup fails here if its id is missing or has the wrong type, so a layout
     * change that drops one of these views breaks the activity's setup.
     */
    public CashbackConfirmationActivity_ViewBinding(CashbackConfirmationActivity target, View source) {
        this.target = target;

        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
        target.outletLogoView = Utils.findRequiredViewAsType(source, R.id.cashback_outlet_logo, "field 'outletLogoView'", LogoImageView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.cashback_container, "field 'container'", LinearLayout.class);
        target.outletNameView = Utils.findRequiredViewAsType(source, R.id.cashback_outlet_name, "field 'outletNameView'", TextView.class);
        target.cashbackDetailsContainer = Utils.findRequiredViewAsType(source, R.id.cashback_details_container, "field 'cashbackDetailsContainer'", TableLayout.class);
        // Fields typed as plain View use the lookup without a type check; the rest are cast to
        // their declared class.
        target.showInputPromoCodeContainer = Utils.findRequiredView(source, R.id.cashback_show_promo_code_container, "field 'showInputPromoCodeContainer'");
        target.showInputPromoCodeView = Utils.findRequiredViewAsType(source, R.id.cashback_show_promo_code, "field 'showInputPromoCodeView'", TextView.class);
        target.inputPromoCodeContainer = Utils.findRequiredView(source, R.id.cashback_promo_code_container, "field 'inputPromoCodeContainer'");
        target.inputPromoCodeView = Utils.findRequiredViewAsType(source, R.id.cashback_promo_code, "field 'inputPromoCodeView'", EditText.class);
        target.applyPromoCodeView = Utils.findRequiredViewAsType(source, R.id.cashback_apply_promo_code, "field 'applyPromoCodeView'", TextView.class);
        target.confirmView = Utils.findRequiredView(source, R.id.cashback_confirm, "field 'confirmView'");
        target.extraNoteView = Utils.findRequiredViewAsType(source, R.id.cashback_extra_note, "field 'extraNoteView'", TextView.class);
    }

    @Override
    public void unbind() {
        CashbackConfirmationActivity target = this.target;
        // The target is cleared before the fields, so any later unbind call fails fast instead of
        // nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scrollView = null;
        target.outletLogoView = null;
        target.container = null;
        target.outletNameView = null;
        target.cashbackDetailsContainer = null;
        target.showInputPromoCodeContainer = null;
        target.showInputPromoCodeView = null;
        target.inputPromoCodeContainer = null;
        target.inputPromoCodeView = null;
        target.applyPromoCodeView = null;
        target.confirmView = null;
        target.extraNoteView = null;
    }
}
