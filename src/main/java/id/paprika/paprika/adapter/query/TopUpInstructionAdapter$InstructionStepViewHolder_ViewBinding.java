/*
 * Wires an InstructionStepViewHolder to its row layout: the constructor finds the container,
 * number and name views by id in the source view and stores them in the holder's fields, and
 * unbind clears them again.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import id.paprika.paprika.R;

public class TopUpInstructionAdapter$InstructionStepViewHolder_ViewBinding implements Unbinder {
  private TopUpInstructionAdapter.InstructionStepViewHolder target;

  public TopUpInstructionAdapter$InstructionStepViewHolder_ViewBinding(
      TopUpInstructionAdapter.InstructionStepViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, when the id is absent or a typed view has
    // another class.
    target.menuContainer = butterknife.internal.Utils.findRequiredView(source, R.id.instruction_container, "field 'menuContainer'");
    target.numberView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.instruction_number, "field 'numberView'", TextView.class);
    target.nameView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.instruction_name, "field 'nameView'", TextView.class);
  }

  @Override
  public void unbind() {
    TopUpInstructionAdapter.InstructionStepViewHolder target = this.target;
    // Clearing target first makes a second unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuContainer = null;
    target.numberView = null;
    target.nameView = null;
  }
}
