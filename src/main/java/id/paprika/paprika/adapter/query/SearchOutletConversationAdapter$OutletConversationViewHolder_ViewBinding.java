/*
 * Finds the outlet row's logo, name and address views by id, checks each against its expected type
 * and stores them on the holder, then nulls them on unbind.
 */
package id.paprika.paprika.adapter.query;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.paprika.paprika.R;
import id.paprika.paprika.view.LogoImageView;

public class SearchOutletConversationAdapter$OutletConversationViewHolder_ViewBinding implements Unbinder {
  private SearchOutletConversationAdapter.OutletConversationViewHolder target;

  public SearchOutletConversationAdapter$OutletConversationViewHolder_ViewBinding(
      SearchOutletConversationAdapter.OutletConversationViewHolder target,
      View source) {
    this.target = target;

    // The view must be a LogoImageView; a plain ImageView under this id makes the lookup throw.
    target.logoView = Utils.findRequiredViewAsType(source, R.id.conversation_logo, "field 'logoView'", LogoImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.outlet_name, "field 'nameView'", TextView.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.outlet_address, "field 'addressView'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchOutletConversationAdapter.OutletConversationViewHolder target = this.target;
    // The first unbind sets target to null before it clears the fields, so a second call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.logoView = null;
    target.nameView = null;
    target.addressView = null;
  }
}
