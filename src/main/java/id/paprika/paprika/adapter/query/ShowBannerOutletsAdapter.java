/*
 * Lists a fixed set of outlets, each shown with a logo, a name and an address. The list passed to
 * the constructor is delivered whole by every fetchData call. Binding loads the logo through the
 * supplied Glide RequestManager unless the hosting BaseActivity is finishing. Tapping a row
 * forwards the outlet to the adapter's item click listener.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;
import id.paprika.paprika.view.LogoImageView;

import java.util.List;

public class ShowBannerOutletsAdapter extends PaprikaApiRecyclerAdapter {

  /**
   * The list is held by reference as given. fetchData returns this list each time, whatever page
   * is requested.
   */
  private List<Outlet> outlets;
  private RequestManager glideManager;

  public ShowBannerOutletsAdapter(Context context, RequestManager glideManager,
      List<Outlet> outlets) {
    super(context);
    this.glideManager = glideManager;
    this.outlets = outlets;
  }

  @Override
  public void fetchData(int page, int pageSize,
      OnQueryFinishListener listener) {
    listener.success(outlets);
  }

  @Override
  public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_show_banner_outlet, parent, false);
    return new ShowBannerOutletViewHolder(v);
  }

  @Override
  protected void onBindErrorViewHolder(ErrorView errorViewHolder) {

  }

  @Override
  protected void onBindEmptyViewHolder(EmptyView emptyViewHolder) {

  }

  @Override
  public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface object,
      int position) {
    bindOutlet(viewHolder, (Outlet) object, position);
  }

  public void bindOutlet(ItemViewHolder holder, final Outlet outlet,
      int position) {
    ShowBannerOutletViewHolder showBannerOutletViewHolder = (ShowBannerOutletViewHolder) holder;
    // While the activity is finishing, text and logo are left unset so no Glide load starts for
    // it. A context that is not a BaseActivity is always bound.
    if (getContext() instanceof BaseActivity &&
        ((BaseActivity) getContext()).isFinishing()) {
      // DO NOTHING
    } else {
      showBannerOutletViewHolder.bind(getContext(), glideManager, outlet);
    }
    // The listener is attached even when binding was skipped. The outlet is captured so the
    // callback receives this row's outlet.
    showBannerOutletViewHolder.setOnItemClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getItemClickListener().onItemClick(outlet);
      }
    });
  }

  protected class ShowBannerOutletViewHolder extends ItemViewHolder {

    @BindView(R.id.show_banner_outlet_logo)
    protected LogoImageView outletLogoView;
    @BindView(R.id.show_banner_outlet_name)
    protected TextView outletNameView;
    @BindView(R.id.show_banner_outlet_address)
    protected TextView outletAddressView;

    public ShowBannerOutletViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * Logo loading is delegated to Outlet with the adapter's RequestManager, then the name and
     * address text are set.
     */
    public void bind(Context context, RequestManager glideManager,
        Outlet outlet) {
      outlet.loadLogo(glideManager, outletLogoView);
      outletNameView.setText(outlet.getName());
      outletAddressView.setText(outlet.getAddress());
    }
  }
}
