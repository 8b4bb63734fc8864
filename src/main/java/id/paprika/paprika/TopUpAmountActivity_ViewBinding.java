/*
 * Connects five view fields of a TopUpAmountActivity to views found by resource id under a source
 * view, and later clears them. The constructor fills each field, and unbind nulls them all along
 * with the stored target, so each binding can be unbound only once.
 */
package id.paprika.paprika;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.view.PaprikaTextInputLayout;

public class TopUpAmountActivity_ViewBinding implements Unbinder {
  private TopUpAmountActivity target;

  public TopUpAmountActivity_ViewBinding(TopUpAmountActivity target, View source) {
    this.target = target;

    // The lookup throws, naming the quoted field, if the id is missing or the view is not of the
    // requested class.
    target.selectAmountListView = Utils.findRequiredViewAsType(source, R.id.top_up_select_amount_list, "field 'selectAmountListView'", RecyclerView.class);
    target.amountLayoutView = Utils.findRequiredViewAsType(source, R.id.top_up_amount_input_layout, "field 'amountLayoutView'", PaprikaTextInputLayout.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.top_up_amount, "field 'amountView'", EditText.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.top_up_next_button, "field 'nextButton'", Button.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.top_up_amount_scroll_view, "field 'scrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    TopUpAmountActivity target = this.target;
    // A second call finds the target already cleared and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding references to these views.
    target.selectAmountListView = null;
    target.amountLayoutView = null;
    target.amountView = null;
    target.nextButton = null;
    target.scrollView = null;
  }
}
