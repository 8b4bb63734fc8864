/*
 * Shows a list of banners. Each row has a title, image, outlet name and logo, the distance to the
 * nearest outlet location, and a price or points summary from the banner's voucher. The list comes
 * in through the constructor or setBanners and is passed to the base adapter from fetchData, after
 * the ImpressionTrackingAdapter step runs. Rows are then bound through onBindItemViewHolder,
 * bindBanner and the holder's bind. A saved layout-manager state can be stored with setLayoutState
 * and reapplied with restoreScrollState.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.Location;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Voucher;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.LocationHelper;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;
import id.paprika.paprika.view.LogoImageView;

import java.math.BigDecimal;
import java.util.List;

public class BannerHeaderAdapter extends ImpressionTrackingAdapter {
    private List<Banner> banners;
    /**
     * When true, bindBanner hides the outlet info row and the logo on every row.
     */
    private boolean hideOutletInfo;
    private RequestManager requestManager;
    /**
     * Scroll state for restoreScrollState. It is kept after use, so each restore call reapplies
     * the same state.
     */
    private Parcelable layoutState;

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, int position) {
        bindBanner(holder, (Banner) object, position);
    }

    public BannerHeaderAdapter(Context context, RequestManager requestManager, List<Banner> banners) {
        this(context, requestManager, banners, false);
    }

    public BannerHeaderAdapter(Context context, RequestManager requestManager, List<Banner> banners, boolean hideOutletInfo) {
        super(context);

        this.hideOutletInfo = hideOutletInfo;
        this.banners = banners;
        this.requestManager = requestManager;
    }

    /**
     * The base implementation runs first, then the whole banner list is delivered at once; page
     * and limit reach only the base call.
     */
    @Override
    public void fetchData(int page, int limit, OnQueryFinishListener queryListener) {
        super.fetchData(page, limit, queryListener);

        queryListener.success(banners);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new BannerSlideViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_banner_horizontal, parent, false));
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView view) {
    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView view) {
    }

    /**
     * Replaces the list without notifying the recycler, so the change takes effect on the next
     * fetchData.
     */
    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public void bindBanner(ItemViewHolder holder, Banner banner, int position) {
        // View binding is skipped when the context is a BaseActivity that is finishing; any other
        // context always binds.
        if (!(getContext() instanceof BaseActivity) || !((BaseActivity) getContext()).isFinishing()) {
            ((BannerSlideViewHolder) holder).bind(getContext(), requestManager, banner, getItemClickListener());
        }

        // The hide step runs even when binding was skipped, and bind never makes these views
        // visible again, so the flag holds for the whole adapter.
        if (hideOutletInfo) {
            ((BannerSlideViewHolder) holder).outletInfoView.setVisibility(View.GONE);
            ((BannerSlideViewHolder) holder).logoView.setVisibility(View.GONE);
        }
    }

    public void restoreScrollState(RecyclerView recyclerView) {
        if (layoutState != null) {
            // The RecyclerView's layout manager must already be set when this is called.
            recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
        }
    }

    public void setLayoutState(Parcelable layoutState) {
        this.layoutState = layoutState;
    }

    public static class BannerSlideViewHolder extends ItemViewHolder {

        @BindView(R.id.banner_title)
        protected TextView titleView;

        @BindView(R.id.banner_image)
        protected ImageView imageView;

        @BindView(R.id.banner_logo_image)
        protected LogoImageView logoView;

        @BindView(R.id.banner_outlet)
        protected TextView outletView;

        @BindView(R.id.banner_distance_container)
        protected LinearLayout distanceContainerView;

        @BindView(R.id.banner_distance)
        protected TextView distanceView;

        @BindView(R.id.banner_info_container)
        protected View infoContainerView;

        @BindView(R.id.banner_info)
        protected TextView infoView;

        @BindView(R.id.banner_info_header)
        protected TextView infoHeaderView;

        @BindView(R.id.banner_outlet_info)
        protected TableRow outletInfoView;

        BannerSlideViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        public void bind(Context context, RequestManager requestManager, final Banner banner, final PaprikaApiRecyclerAdapter.OnItemClickListener clickListener) {
            titleView.setText(banner.getName());
            outletView.setText(banner.getBy());
            requestManager.load(banner.getImageUrl()).into(imageView);
            logoView.load(requestManager, banner.getLogoUrl(), banner.getBy());

            // nearestDistance gives -1 when there are no locations, and the check below treats
            // that as unknown and hides the distance row.
            double distance = nearestDistance(context, banner.getLocations());

            if (LocationHelper.isLocationEnabled(context) && distance >= 0) {
                // Converts metres to kilometres, rounded half up to two places: a nearest outlet
                // 1236 m away gives 1.236, shown as 1.24.
                BigDecimal distanceInKm = new BigDecimal(distance / 1000);
                distanceInKm = distanceInKm.setScale(2, BigDecimal.ROUND_HALF_UP);
                distanceView.setText(context.getString(R.string.kilometer, distanceInKm.toString()));

                distanceView.setVisibility(View.VISIBLE);
                distanceContainerView.setVisibility(View.VISIBLE);
            } else {
                distanceContainerView.setVisibility(View.GONE);
            }

            // Reset first, because a recycled holder may still carry GONE, INVISIBLE or the muted
            // colour from the previous banner.
            infoContainerView.setVisibility(View.VISIBLE);
            infoHeaderView.setVisibility(View.VISIBLE);
            infoHeaderView.setTextColor(ContextCompat.getColor(context, R.color.paprika_default_text_color));

            Voucher voucher = banner.getVoucher();

            if (voucher != null) {
                // A price with a range shows a starts-from header above the promo price.
                if (voucher.getShowType().equals(Voucher.SHOW_TYPE_PRICE) && voucher.isPriceRange()) {
                    infoHeaderView.setText(context.getText(R.string.starts_from));
                    infoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getPromoPrice()));
                } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_PRICE) && !voucher.isPriceRange()) {
                    // A fixed price shows the original price struck through in the muted colour as
                    // the header, with the promo price below it.
                    SpannableString spannable = new SpannableString(TextFormatter.formatRupiah(voucher.getOriginalPrice()));
                    spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    infoHeaderView.setText(spannable, TextView.BufferType.SPANNABLE);
                    infoHeaderView.setTextColor(ContextCompat.getColor(context, R.color.muted));
                    infoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getPromoPrice()));
                } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_POINT)) {
                    infoHeaderView.setVisibility(View.GONE);
                    infoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getPoints()));
                } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_ORIGINAL)) {
                    infoHeaderView.setVisibility(View.GONE);
                    infoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getOriginalPrice()));
                } else {
                    // INVISIBLE keeps the container's space in the layout, unlike GONE; this
                    // applies to unknown show types and to banners without a voucher.
                    infoContainerView.setVisibility(View.INVISIBLE);
                }
            } else {
                infoContainerView.setVisibility(View.INVISIBLE);
            }

            // The listener captured here is the one getItemClickListener returned during this
            // bind, so a later change reaches a row only when it is bound again.
            setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(banner);
                }
            });
        }
    }

    /**
     * Returns the smallest value from location.getDistance, or -1 when locations is null or empty;
     * for example, distances of 1500 and 820 give 820.
     */
    private static double nearestDistance(Context context, List<Location> locations) {
        double distance = -1;

        if (locations != null) {
            for (int i = 0; i < locations.size(); i++) {
                Location location = locations.get(i);
                double currentDistance = location.getDistance(context);
                // i == 0 seeds the minimum from the first location, so the -1 starting value never
                // beats a real distance.
                if (i == 0 || currentDistance < distance) {
                    distance = currentDistance;
                }
            }
        }

        return distance;
    }
}
