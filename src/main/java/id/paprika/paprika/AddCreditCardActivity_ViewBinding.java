/*
 * Wires AddCreditCardActivity's @BindView fields to views in the inflated layout, and clears them
 * again. The constructor looks up each id under the given root and assigns it, with
 * findRequiredViewAsType also casting to the field's type; the description strings name the field
 * in the message raised when a view is missing. unbind drops the activity reference first, so a
 * second call fails with IllegalStateException, then nulls every bound field.
 */
package id.paprika.paprika;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

public class AddCreditCardActivity_ViewBinding implements Unbinder {
    private AddCreditCardActivity target;

    /**
     * All nine fields are set here, so the activity can use them as soon as ButterKnife.bind
     * returns.
     */
    public AddCreditCardActivity_ViewBinding(AddCreditCardActivity target, View source) {
        this.target = target;

        target.cardNumberInputLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.add_credit_card_number_input_layout, "field 'cardNumberInputLayout'", TextInputLayout.class);
        target.cardNumberView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.add_credit_card_number, "field 'cardNumberView'", EditText.class);
        target.cardExpiryInputLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.add_credit_card_expiry_input_layout, "field 'cardExpiryInputLayout'", TextInputLayout.class);
        target.cardExpiryView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.add_credit_card_expiry, "field 'cardExpiryView'", EditText.class);
        target.cardCvvInputLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.add_credit_card_cvv_input_layout, "field 'cardCvvInputLayout'", TextInputLayout.class);
        target.cardCvvView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.add_credit_card_cvv, "field 'cardCvvView'", EditText.class);
        target.saveView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.add_credit_card_save, "field 'saveView'", Button.class);
        // These two fields are plain Views, so findRequiredView is used without a type cast.
        target.defaultTermsView = butterknife.internal.Utils.findRequiredView(source, R.id.add_credit_card_terms, "field 'defaultTermsView'");
        target.topUpTermsView = butterknife.internal.Utils.findRequiredView(source, R.id.add_credit_card_top_up_terms, "field 'topUpTermsView'");
    }

    @Override
    public void unbind() {
        AddCreditCardActivity target = this.target;
        // The null target marks bindings that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the activity's references to its views.
        target.cardNumberInputLayout = null;
        target.cardNumberView = null;
        target.cardExpiryInputLayout = null;
        target.cardExpiryView = null;
        target.cardCvvInputLayout = null;
        target.cardCvvView = null;
        target.saveView = null;
        target.defaultTermsView = null;
        target.topUpTermsView = null;
    }
}
