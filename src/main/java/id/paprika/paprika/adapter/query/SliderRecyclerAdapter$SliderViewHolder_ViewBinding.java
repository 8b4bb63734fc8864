/*
 * Connects a slide row to its SliderRecyclerAdapter.SliderViewHolder. The constructor finds the
 * slide ImageView by id and stores it, and unbind nulls it once; a second call throws.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class SliderRecyclerAdapter$SliderViewHolder_ViewBinding implements Unbinder {

  private SliderRecyclerAdapter.SliderViewHolder target;

  public SliderRecyclerAdapter$SliderViewHolder_ViewBinding(
      final SliderRecyclerAdapter.SliderViewHolder target, View source) {
    this.target = target;

    // The lookup fails if the slide_image view is missing or is not an ImageView.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.slide_image, "field 'imageView'",
        ImageView.class);
  }

  @Override
  public void unbind() {
    SliderRecyclerAdapter.SliderViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.imageView = null;
  }
}
