/*
 * Binds the image, name and item-count views of a collection row into a
 * CollectionsAdapter.CollectionViewHolder when constructed, and nulls all three on unbind; the
 * stored target doubles as a guard, so a second unbind throws IllegalStateException.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class CollectionsAdapter$CollectionViewHolder_ViewBinding implements Unbinder {
  private CollectionsAdapter.CollectionViewHolder target;

  public CollectionsAdapter$CollectionViewHolder_ViewBinding(
      CollectionsAdapter.CollectionViewHolder target, View source) {
    this.target = target;

    // Lookups throw if the row layout lacks any of the three ids, so item_collection must contain
    // them all.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.collection_image, "field 'imageView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.collection_name, "field 'nameView'", TextView.class);
    target.countView = Utils.findRequiredViewAsType(source, R.id.collection_count, "field 'countView'", TextView.class);
  }

  @Override
  public void unbind() {
    CollectionsAdapter.CollectionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.nameView = null;
    target.countView = null;
  }
}
