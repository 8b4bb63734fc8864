/*
 * Binds FullImageActivity's fullImageView to the full_image view in the given source and clears it
 * on unbind; a second unbind throws because the first one nulls target.
 */
package id.paprika.paprika;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FullImageActivity_ViewBinding implements Unbinder {
  private FullImageActivity target;

  public FullImageActivity_ViewBinding(FullImageActivity target, View source) {
    this.target = target;

    target.fullImageView = Utils.findRequiredViewAsType(source, R.id.full_image, "field 'fullImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    FullImageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fullImageView = null;
  }
}
