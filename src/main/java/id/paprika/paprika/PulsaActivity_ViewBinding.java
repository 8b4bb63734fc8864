/*
 * Looks up the seven views of the phone number screen by id and stores them in the activity's
 * fields; unbind clears them all.
 */
package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.CustomAutoCompleteTextView;

public class PulsaActivity_ViewBinding implements Unbinder {
  private PulsaActivity target;

  public PulsaActivity_ViewBinding(PulsaActivity target, View source) {
    this.target = target;

    target.inputView = Utils.findRequiredViewAsType(source, R.id.pulsa_input, "field 'inputView'", CustomAutoCompleteTextView.class);
    // Views held as plain View are fetched with findRequiredView, the others with a type-checked
    // lookup that fails if the view has another class; a missing id fails in both cases.
    target.openContactView = Utils.findRequiredView(source, R.id.pulsa_open_contact, "field 'openContactView'");
    target.inputLoadingView = Utils.findRequiredView(source, R.id.pulsa_input_loading, "field 'inputLoadingView'");
    target.inputImageView = Utils.findRequiredViewAsType(source, R.id.pulsa_input_logo, "field 'inputImageView'", ImageView.class);
    target.optionsContainer = Utils.findRequiredView(source, R.id.pulsa_options_container, "field 'optionsContainer'");
    target.optionsView = Utils.findRequiredViewAsType(source, R.id.pulsa_options, "field 'optionsView'", RecyclerView.class);
    target.selectLabel = Utils.findRequiredViewAsType(source, R.id.pulsa_select_label, "field 'selectLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    PulsaActivity target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind call throws instead
    // of clearing twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.inputView = null;
    target.openContactView = null;
    target.inputLoadingView = null;
    target.inputImageView = null;
    target.optionsContainer = null;
    target.optionsView = null;
    target.selectLabel = null;
  }
}
