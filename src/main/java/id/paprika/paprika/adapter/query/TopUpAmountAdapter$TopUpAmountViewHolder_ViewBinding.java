/*
 * Connects a top-up amount row to its TopUpAmountAdapter.TopUpAmountViewHolder. The constructor
 * finds the amount text and the popular badge by id and stores them, and unbind nulls them once.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class TopUpAmountAdapter$TopUpAmountViewHolder_ViewBinding implements Unbinder {

  private TopUpAmountAdapter.TopUpAmountViewHolder target;

  public TopUpAmountAdapter$TopUpAmountViewHolder_ViewBinding(
      final TopUpAmountAdapter.TopUpAmountViewHolder target, View source) {
    this.target = target;

    target.amountView = Utils
        .findRequiredViewAsType(source, R.id.top_up_amount_text, "field 'amountView'",
            TextView.class);
    // The badge must also be a TextView, or the typed lookup fails.
    target.popularBadgeView = Utils.findRequiredViewAsType(source, R.id.top_up_amount_popular_badge,
        "field 'popularBadgeView'",
        TextView.class);
  }

  @Override
  public void unbind() {
    TopUpAmountAdapter.TopUpAmountViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.amountView = null;
    target.popularBadgeView = null;
  }
}
