/*
 * Connects a MoodReviewDialog to the views of its layout. The constructor looks up five views by
 * id in source and stores them in the dialog's fields, and unbind clears them again. The binding
 * keeps its own reference to the dialog, so unbind can be called only once per binding.
 */
package id.paprika.paprika.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class MoodReviewDialog_ViewBinding implements Unbinder {
  private MoodReviewDialog target;

  public MoodReviewDialog_ViewBinding(MoodReviewDialog target, View source) {
    this.target = target;

    target.logoView = Utils.findRequiredViewAsType(source, R.id.mood_review_outlet_logo, "field 'logoView'", LogoImageView.class);
    target.moodsView = Utils.findRequiredViewAsType(source, R.id.mood_review_moods, "field 'moodsView'", RecyclerView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.mood_review_message, "field 'messageView'", TextView.class);
    target.cancelView = Utils.findRequiredView(source, R.id.mood_review_cancel, "field 'cancelView'");
    target.shareView = Utils.findRequiredView(source, R.id.mood_review_share, "field 'shareView'");
  }

  @Override
  public void unbind() {
    MoodReviewDialog target = this.target;
    // A second call finds target already null and fails here rather than clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoView = null;
    target.moodsView = null;
    target.messageView = null;
    target.cancelView = null;
    target.shareView = null;
  }
}
