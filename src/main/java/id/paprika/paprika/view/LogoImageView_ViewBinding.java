/*
 * Fills and clears the image, badge container, badge background and letter fields of a
 * LogoImageView.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class LogoImageView_ViewBinding implements Unbinder {
  private LogoImageView target;

  /**
   * Lookups run in order and stop at the first missing id or wrong type, with an error naming the
   * quoted field.
   */
  public LogoImageView_ViewBinding(LogoImageView target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'imageView'", ImageView.class);
    target.initialContainer = Utils.findRequiredView(source, R.id.logo_initial_container, "field 'initialContainer'");
    target.initialBackgroundView = Utils.findRequiredViewAsType(source, R.id.logo_initial_background, "field 'initialBackgroundView'", ImageView.class);
    target.initialView = Utils.findRequiredViewAsType(source, R.id.logo_initial, "field 'initialView'", TextView.class);
  }

  @Override
  public void unbind() {
    LogoImageView target = this.target;
    // Throws on a second unbind, because the first nulls target before clearing the four fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.initialContainer = null;
    target.initialBackgroundView = null;
    target.initialView = null;
  }
}
