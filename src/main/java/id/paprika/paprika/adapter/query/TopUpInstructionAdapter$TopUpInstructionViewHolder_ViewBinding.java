/*
 * Wires a TopUpInstructionViewHolder to its header layout. The constructor finds four views by id
 * in the source view: the container, the title text, the drop-down arrow image and the divider. It
 * stores them in the holder's fields, and unbind sets those fields and its own target back to
 * null.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import id.paprika.paprika.R;

public class TopUpInstructionAdapter$TopUpInstructionViewHolder_ViewBinding implements Unbinder {
  private TopUpInstructionAdapter.TopUpInstructionViewHolder target;

  public TopUpInstructionAdapter$TopUpInstructionViewHolder_ViewBinding(
      TopUpInstructionAdapter.TopUpInstructionViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the quoted field if the id is missing or,
    // for typed lookups, the view has another class.
    target.menuCollectionContainer = butterknife.internal.Utils.findRequiredView(source, R.id.payment_method_instruction_container, "field 'menuCollectionContainer'");
    target.menuCollectionView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.payment_method_instruction, "field 'menuCollectionView'", TextView.class);
    target.menuCollectionDropDown = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.payment_method_instruction_drop_down, "field 'menuCollectionDropDown'", ImageView.class);
    target.divider = butterknife.internal.Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    TopUpInstructionAdapter.TopUpInstructionViewHolder target = this.target;
    // Because target is cleared before the fields, a repeated unbind throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuCollectionContainer = null;
    target.menuCollectionView = null;
    target.menuCollectionDropDown = null;
    target.divider = null;
  }
}
