/*
 * Binds the single image view of a mood holder by id and type, and unbind clears it and the target
 * once, throwing on a repeat.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class MoodAdapter$MoodViewHolder_ViewBinding implements Unbinder {
  private MoodAdapter.MoodViewHolder target;

  public MoodAdapter$MoodViewHolder_ViewBinding(MoodAdapter.MoodViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    MoodAdapter.MoodViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
