package id.paprika.paprika;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the photo grid of a GalleryActivity (and of its subclasses, which have no binding of their
 * own) from the list_recycler_only layout; unbind clears it.
 */
public class GalleryActivity_ViewBinding implements Unbinder {
  private GalleryActivity target;

  public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
    this.target = target;

    target.photosView = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'photosView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photosView = null;
  }
}
