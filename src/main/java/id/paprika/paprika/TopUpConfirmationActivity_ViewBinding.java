/*
 * Connects a TopUpConfirmationActivity to the views of its inflated layout and later releases
 * them. The constructor looks up each view by resource id inside the given root and writes it
 * straight into the activity's fields, so those fields must be reachable from this class in the
 * same package. unbind clears the same fields again. The activity reference is the only state kept
 * between the two calls, and a second unbind throws instead of running twice.
 */
package id.paprika.paprika;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TopUpConfirmationActivity_ViewBinding
        implements Unbinder {
    /**
     * Kept only so unbind can reach the same activity. It is set to null as soon as unbinding
     * starts, and a null value means the bindings are already cleared.
     */
    private TopUpConfirmationActivity activity;

    /**
     * Every lookup is required. ButterKnife throws an IllegalStateException naming the quoted
     * field when an id is absent from view, so the layout must contain all thirteen ids before any
     * field is usable.
     */
    public TopUpConfirmationActivity_ViewBinding(TopUpConfirmationActivity activity,
                                                 View view) {
        this.activity = activity;
        activity.container = Utils.findRequiredViewAsType(view, R.id.top_up_container,
                "field 'container'", RelativeLayout.class);
        activity.scrollView = Utils.findRequiredViewAsType(view, R.id.scroll_view,
                "field 'scrollView'", NestedScrollView.class);
        activity.topUpDetailsContainer = Utils.findRequiredViewAsType(view, R.id.top_up_details_container,
                "field 'topUpDetailsContainer'", TableLayout.class);
        // findRequiredView keeps the plain View type, so no cast is checked for these containers,
        // unlike the typed lookups around them.
        activity.showInputPromoCodeContainer = Utils.findRequiredView(view, R.id.top_up_show_promo_code_container,
                "field 'showInputPromoCodeContainer'");
        activity.showInputPromoCodeView = Utils.findRequiredViewAsType(view, R.id.top_up_show_promo_code,
                "field 'showInputPromoCodeView'", TextView.class);
        activity.inputPromoCodeContainer = Utils.findRequiredView(view, R.id.top_up_promo_code_container,
                "field 'inputPromoCodeContainer'");
        activity.inputPromoCodeView = Utils.findRequiredViewAsType(view, R.id.top_up_promo_code,
                "field 'inputPromoCodeView'", EditText.class);
        activity.applyPromoCodeView = Utils.findRequiredViewAsType(view, R.id.top_up_apply_promo_code,
                "field 'applyPromoCodeView'", TextView.class);
        activity.cvvContainer = Utils.findRequiredView(view, R.id.confirmation_cvv_container,
                "field 'cvvContainer'");
        activity.cvvHelpView = Utils.findRequiredView(view, R.id.confirmation_cvv_help,
                "field 'cvvHelpView'");
        activity.inputCvvView = Utils.findRequiredViewAsType(view, R.id.confirmation_input_cvv,
                "field 'inputCvvView'", TextView.class);
        activity.inputPinView = Utils.findRequiredView(view, R.id.top_up_input_pin,
                "field 'inputPinView'");
        activity.extraNoteView = Utils.findRequiredViewAsType(view, R.id.top_up_extra_note,
                "field 'extraNoteView'", TextView.class);
    }

    @Override
    public void unbind() {
        // The reference is copied to a local before the field is nulled, so the field resets below
        // still have a target after this.activity is cleared.
        TopUpConfirmationActivity activity = this.activity;

        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing this first marks the binder as used, so any later unbind call fails on the
        // check above.
        this.activity = null;
        activity.container = null;
        activity.scrollView = null;
        activity.topUpDetailsContainer = null;
        activity.showInputPromoCodeContainer = null;
        activity.showInputPromoCodeView = null;
        activity.inputPromoCodeContainer = null;
        activity.inputPromoCodeView = null;
        activity.applyPromoCodeView = null;
        activity.cvvContainer = null;
        activity.cvvHelpView = null;
        activity.inputCvvView = null;
        activity.inputPinView = null;
        activity.extraNoteView = null;
    }
}
