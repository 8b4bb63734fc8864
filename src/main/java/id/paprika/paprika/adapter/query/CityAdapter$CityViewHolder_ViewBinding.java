/*
 * Assigns the region name text view and the logo image view of a city row into a
 * CityAdapter.CityViewHolder on construction, and nulls both on unbind; calling unbind twice
 * throws IllegalStateException because the target is cleared first.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;

public class CityAdapter$CityViewHolder_ViewBinding implements Unbinder {
  private CityAdapter.CityViewHolder target;

  public CityAdapter$CityViewHolder_ViewBinding(CityAdapter.CityViewHolder target, View source) {
    this.target = target;

    target.regionView = Utils.findRequiredViewAsType(source, R.id.item_city, "field 'regionView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.item_city_logo, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CityAdapter.CityViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regionView = null;
    target.imageView = null;
  }
}
