/*
 * Attaches a PopUpDialog to its layout. The constructor finds the image, description, close,
 * progress and open-link views by id in source, checking the typed ones against ImageView or
 * TextView, and unbind clears all five fields. Each binding object serves a single bind and
 * unbind.
 */
package id.paprika.paprika.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class PopUpDialog_ViewBinding implements Unbinder {
  private PopUpDialog target;

  public PopUpDialog_ViewBinding(PopUpDialog target, View source) {
    this.target = target;

    target.popUpImage = Utils.findRequiredViewAsType(source, R.id.pop_up_image, "field 'popUpImage'", ImageView.class);
    target.popUpDescription = Utils.findRequiredViewAsType(source, R.id.pop_up_description, "field 'popUpDescription'", TextView.class);
    target.popUpClose = Utils.findRequiredView(source, R.id.pop_up_close, "field 'popUpClose'");
    target.popUpProgressView = Utils.findRequiredView(source, R.id.popup_progress, "field 'popUpProgressView'");
    target.openUriView = Utils.findRequiredViewAsType(source, R.id.pop_up_open_uri, "field 'openUriView'", TextView.class);
  }

  @Override
  public void unbind() {
    PopUpDialog target = this.target;
    // Calling unbind again on the same binding throws here, since the first call already dropped
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.popUpImage = null;
    target.popUpDescription = null;
    target.popUpClose = null;
    target.popUpProgressView = null;
    target.openUriView = null;
  }
}
