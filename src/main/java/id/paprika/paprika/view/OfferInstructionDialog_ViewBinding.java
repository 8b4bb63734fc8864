/*
 * Attaches an OfferInstructionDialog to its layout by finding the submit button, close view and
 * top container by id in source and checking each against its field's type; unbind sets the three
 * fields back to null.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class OfferInstructionDialog_ViewBinding implements Unbinder {
  private OfferInstructionDialog target;

  public OfferInstructionDialog_ViewBinding(OfferInstructionDialog target, View source) {
    this.target = target;

    target.submitButton = Utils.findRequiredViewAsType(source, R.id.offer_instruction_submit, "field 'submitButton'", Button.class);
    target.closeView = Utils.findRequiredView(source, R.id.offer_instruction_close, "field 'closeView'");
    target.containerTop = Utils.findRequiredViewAsType(source, R.id.offer_instruction_container_top, "field 'containerTop'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    OfferInstructionDialog target = this.target;
    // Guards against a second unbind on the same binding, which would find target already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.submitButton = null;
    target.closeView = null;
    target.containerTop = null;
  }
}
