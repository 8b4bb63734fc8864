/*
 * Connects a TopUpOfflineConfirmationActivity to the views of the activity_redeem_confirmation
 * layout and releases them again. ButterKnife.bind in the activity's onCreate reaches the
 * constructor with the window's root view. The constructor resolves each redeem_* id inside that
 * root and assigns the result directly to the activity's protected fields. unbind nulls the same
 * thirteen fields. The activity reference is the only state kept, and clearing it makes any
 * repeated unbind throw.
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

public class TopUpOfflineConfirmationActivity_ViewBinding
        implements Unbinder {
    /**
     * Kept only so unbind can reach the same activity. It is set to null once unbinding starts,
     * and a null value means the bindings are already cleared.
     */
    private TopUpOfflineConfirmationActivity activity;

    /**
     * Every lookup is required. ButterKnife throws an IllegalStateException naming the quoted
     * field when an id is missing from view, and a typed lookup also fails when the view is not of
     * the requested class, for example if redeem_container were not a LinearLayout.
     */
    public TopUpOfflineConfirmationActivity_ViewBinding(TopUpOfflineConfirmationActivity activity,
                                                 View view) {
        this.activity = activity;
        activity.container = Utils.findRequiredViewAsType(view, R.id.redeem_container,
                "field 'container'", LinearLayout.class);
        activity.scrollView = Utils.findRequiredViewAsType(view, R.id.scroll_view,
                "field 'scrollView'", NestedScrollView.class);
        activity.detailsContainer = Utils.findRequiredViewAsType(view, R.id.redeem_details_container,
                "field 'detailsContainer'", TableLayout.class);
        activity.outletLogoView = Utils.findRequiredViewAsType(view, R.id.redeem_outlet_logo,
                "field 'outletLogoView'", LogoImageView.class);
        activity.outletNameView = Utils.findRequiredViewAsType(view, R.id.redeem_outlet_name,
                "field 'outletNameView'", TextView.class);
        // These containers are looked up as plain View, so no type is checked for them.
        activity.showInputPromoCodeContainer = Utils.findRequiredView(view, R.id.redeem_show_promo_code_container,
                "field 'showInputPromoCodeContainer'");
        activity.showInputPromoCodeView = Utils.findRequiredViewAsType(view, R.id.redeem_show_promo_code,
                "field 'showInputPromoCodeView'", TextView.class);
        activity.inputPromoCodeContainer = Utils.findRequiredView(view, R.id.redeem_promo_code_container,
                "field 'inputPromoCodeContainer'");
        activity.inputPromoCodeView = Utils.findRequiredViewAsType(view, R.id.redeem_promo_code,
                "field 'inputPromoCodeView'", EditText.class);
        activity.applyPromoCodeView = Utils.findRequiredViewAsType(view, R.id.redeem_apply_promo_code,
                "field 'applyPromoCodeView'", TextView.class);
        activity.extraNoteView = Utils.findRequiredViewAsType(view, R.id.redeem_extra_note,
                "field 'extraNoteView'", TextView.class);
        activity.inputPinTextView = Utils.findRequiredViewAsType(view, R.id.redeem_input_pin_text,
                "field 'inputPinTextView'", TextView.class);
        activity.inputPinView = Utils.findRequiredView(view, R.id.redeem_input_pin,
                "field 'inputPinView'");
    }

    @Override
    public void unbind() {
        // The reference is copied to a local before the field is nulled, so the resets below still
        // have a target. A null here means unbind already ran.
        TopUpOfflineConfirmationActivity activity = this.activity;

        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing this first marks the binder as used, so any later unbind call fails on the
        // check above.
        this.activity = null;
        activity.container = null;
        activity.scrollView = null;
        activity.detailsContainer = null;
        activity.outletLogoView = null;
        activity.outletNameView = null;
        activity.showInputPromoCodeContainer = null;
        activity.showInputPromoCodeView = null;
        activity.inputPromoCodeContainer = null;
        activity.inputPromoCodeView = null;
        activity.applyPromoCodeView = null;
        activity.extraNoteView = null;
        activity.inputPinTextView = null;
        activity.inputPinView = null;
    }
}
