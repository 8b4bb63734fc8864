/*
 * Base for banner lists: it creates and binds full-width banner rows and records which banners are
 * seen on screen. fetchData on page 1 re-arms tracking and attaches one scroll listener. That
 * listener calls trackVisibleBanners, which adds the ids of completely visible banners to
 * trackedIds and switches the header's own impression tracking on or off. Each row's image height
 * follows the banner's ratio, and its price area and distance label depend on the voucher show
 * type and the nearest location.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.Location;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.Voucher;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.LocationHelper;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.view.LogoImageView;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseBannersAdapter extends BaseQueryAdapter {
    /**
     * Last state from onScrollStateChanged, read by onScrolled to keep tracking during drags.
     */
    protected int scrollState = 0;
    /**
     * A set, so a banner seen on many scrolls is counted once until clearTrackedIds runs.
     */
    protected Set<String> trackedIds = new HashSet<>();
    protected RequestManager requestManager;
    protected LinearLayoutManager layoutManager;
    /**
     * True until a tracking pass finds a completely visible range; reset on page 1 and in
     * attachScrollListener.
     */
    protected boolean trackingPending = true;
    /**
     * Together with trackingPending, gates the extra tracking pass in onScrolled.
     */
    protected boolean trackingEnabled = true;
    protected RecyclerView.OnScrollListener scrollListener;


    public BaseBannersAdapter(Context context, RequestManager requestManager, RequestFilter requestFilter) {
        super(context, requestFilter);
        this.requestManager = requestManager;
    }

    @Override
    public void fetchData(int page, int perPage, PaprikaApiRecyclerAdapter.OnQueryFinishListener listener) {
        // Only page 1 resets tracking; later pages keep the existing listener and the ids already
        // collected.
        if (page == 1) {
            trackingPending = true;
            attachScrollListener();
        }
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, int position) {
        bindBanner(holder, (Banner) object, position);
    }

    public void bindBanner(ItemViewHolder holder, final Banner banner, final int position) {
        // Skips binding when the context is a BaseActivity that is finishing; any other context
        // always binds.
        if (!(getContext() instanceof BaseActivity) || !((BaseActivity) getContext()).isFinishing()) {
            ((BannerViewHolder) holder).bind(getContext(), requestManager, banner, getItemClickListener());
        }
    }

    /**
     * Creates the listener once and reuses it; the remove-then-add step keeps it registered at
     * most once on recyclerView.
     */
    public void attachScrollListener() {
        trackingPending = true;
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Tracks when scrolling stops or a drag begins, but not while settling after a
                    // fling; the new state is stored only after tracking.
                    if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                        trackVisibleBanners();
                    }

                    scrollState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // RecyclerView also calls onScrolled after a layout with dx and dy of 0, so a
                    // pending pass runs once the first page is laid out, even without a user
                    // scroll.
                    if (shouldTrack()) {
                        trackVisibleBanners();
                    }

                    // While the finger is down, every scroll step tracks again.
                    if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        trackVisibleBanners();
                    }
                }
            };
        }

        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void trackVisibleBanners() {
        // Requires a LinearLayoutManager; only completely visible rows count, and partly shown
        // ones are skipped.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstViewPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastViewPosition = layoutManager.findLastCompletelyVisibleItemPosition();

        // Either position is negative when no row is completely visible; then nothing is recorded
        // and trackingPending stays set for the next callback.
        if (firstViewPosition >= 0 && lastViewPosition >= 0) {
            boolean headerVisible = false;
            for (int i = firstViewPosition; i <= lastViewPosition; i++) {
                // Positions without an object are skipped; any other object is taken to be a
                // Banner.
                if (getObject(i) != null) {
                    trackedIds.add(((Banner) getObject(i)).getId());
                }

                // The header flag is enabled when any position in the range is the header.
                if (getItemViewType(i) == VIEW_TYPE_HEADER) {
                    headerVisible = true;
                }
            }
            // Example: a completely visible range of 0 to 2, where position 0 is the header, turns
            // header tracking on; a range of 3 to 5 turns it off.
            if (getHeaderView() instanceof ImpressionTrackingAdapter.ImpressionTracker) {
                ((ImpressionTrackingAdapter.ImpressionTracker) getHeaderView()).setTrackingEnabled(headerVisible);
            }
            trackingPending = false;
        }
    }

    protected boolean shouldTrack() {
        return trackingEnabled && trackingPending;
    }

    public Set<String> getTrackedIds() {
        return trackedIds;
    }

    public void clearTrackedIds() {
        trackedIds.clear();
    }

    /**
     * Returns null when the header view isn't an ImpressionTracker.
     */
    public Set<String> getHeaderTrackedIds() {
        if (getHeaderView() instanceof ImpressionTrackingAdapter.ImpressionTracker) {
            return ((ImpressionTrackingAdapter.ImpressionTracker) getHeaderView()).getImpressionIds();
        }

        return null;
    }

    /**
     * Delegates to recordVisibleImpressions on the header when it is an ImpressionTracker;
     * otherwise nothing happens.
     */
    public void clearHeaderTracked() {
        if (getHeaderView() instanceof ImpressionTrackingAdapter.ImpressionTracker) {
            ((ImpressionTrackingAdapter.ImpressionTracker) getHeaderView()).recordVisibleImpressions();
        }
    }

    public interface BannerClickListener {
        void onBannerClick(Banner data);
        void onHeaderMoreClick(Header header);
    }

    public static class BannerViewHolder extends ItemViewHolder {
        @BindView(R.id.banner_image)
        protected ImageView imageView;
        @BindView(R.id.banner_logo_image)
        protected LogoImageView logoView;
        @BindView(R.id.banner_name)
        protected TextView nameView;
        @BindView(R.id.banner_outlet)
        protected TextView outletView;
        @BindView(R.id.banner_info_container)
        protected View infoContainerView;
        @BindView(R.id.banner_info)
        protected TextView infoView;
        @BindView(R.id.banner_info_header)
        protected TextView infoHeaderView;
        @BindView(R.id.banner_container)
        protected RelativeLayout bannerContainer;
        @BindView(R.id.banner_distance_container)
        View distanceContainerView;
        @BindView(R.id.banner_distance)
        TextView distanceView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final Context context, RequestManager requestManager, final Banner banner, final PaprikaApiRecyclerAdapter.OnItemClickListener listener) {
            // Example: a 1080 px screen with 16 px padding on each side gives width 1048; a ratio
            // of 2.0 gives height 524, and the int cast drops any fraction.
            int marginWidth = DisplayUtils.getScreenWidth(context) - view.getPaddingLeft() - view.getPaddingRight();
            int height = (int) (marginWidth / banner.getRatio());
            PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(marginWidth, height);
            imageView.setLayoutParams(layoutParams);

            requestManager.load(banner.getImageUrl())
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(new ColorDrawable(ContextCompat.getColor(context, R.color.blank_placeholder)))
                    .into(imageView);

            logoView.load(requestManager, banner.getLogoUrl(), banner.getBy());
            nameView.setText(banner.getName());
            outletView.setText(banner.getBy());

            double distance = getNearestDistance(context, banner.getLocations());

            // The distance shows only with location enabled, a non-empty location list and a
            // non-negative nearest distance; otherwise its container is GONE.
            if (LocationHelper.isLocationEnabled(context) && banner.getLocations() != null && !banner.getLocations().isEmpty() && distance >= 0) {
                // Divides by 1000 for the kilometer string and rounds half up to two places; 2500
                // gives 2.50.
                BigDecimal bigDecimal = new BigDecimal(distance / 1000);
                bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                distanceView.setText(context.getString(R.string.kilometer, bigDecimal.toString()));
                distanceView.setVisibility(View.VISIBLE);
                distanceContainerView.setVisibility(View.VISIBLE);
            } else {
                distanceContainerView.setVisibility(View.GONE);
            }

            // Resets visibility and color first, because a recycled holder may still carry the
            // hidden header or muted color from an earlier banner.
            infoContainerView.setVisibility(View.VISIBLE);
            infoHeaderView.setVisibility(View.VISIBLE);
            infoHeaderView.setTextColor(ContextCompat.getColor(context, R.color.paprika_default_text_color));

            Voucher voucher = banner.getVoucher();
            if (voucher != null) {
                // Price with a range: a starts-from label above the promo price.
                if (voucher.getShowType().equals(Voucher.SHOW_TYPE_PRICE) && voucher.isPriceRange()) {
                    infoHeaderView.setText(context.getText(R.string.starts_from));
                    infoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getPromoPrice()));
                } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_PRICE) && !voucher.isPriceRange()) {
                    SpannableString spannableString = new SpannableString(TextFormatter.formatRupiah(voucher.getOriginalPrice()));
                    spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    infoHeaderView.setText(spannableString, TextView.BufferType.SPANNABLE);
                    infoHeaderView.setTextColor(ContextCompat.getColor(context, R.color.muted));
                    infoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getPromoPrice()));
                } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_POINT)) {
                    infoHeaderView.setVisibility(View.GONE);
                    infoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getPoints()));
                } else if (voucher.getShowType().equals(Voucher.SHOW_TYPE_ORIGINAL)) {
                    infoHeaderView.setVisibility(View.GONE);
                    infoView.setText(TextFormatter.formatRupiah(banner.getVoucher().getOriginalPrice()));
                } else {
                    // With an unknown show type, or with no voucher, the info area is made
                    // INVISIBLE, so it still takes up its space.
                    infoContainerView.setVisibility(View.INVISIBLE);
                }
            } else {
                infoContainerView.setVisibility(View.INVISIBLE);
            }

            // Set on every bind, so a click reports the banner shown now and not one from an
            // earlier bind.
            setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(banner);
                }
            });
        }

        /**
         * Returns -1 for a null or empty list; otherwise the smallest distance, with the first
         * location always taken as the starting value. Example: distances 800, 300 and 1200 give
         * 300.
         */
        private double getNearestDistance(Context context, List<Location> locations) {
            double distance = -1;

            if (locations != null) {
                for (int i = 0; i < locations.size(); i++) {
                    double newDistance = locations.get(i).getDistance(context);
                    if (i == 0 || newDistance < distance) {
                        distance = newDistance;
                    }
                }
            }

            return distance;
        }
    }
}
