/*
 * Builds outlet rows from item_outlet and collects the ids of outlets that are completely on
 * screen as the list scrolls. A first-page fetch re-arms tracking and attaches a single scroll
 * listener to the recycler view. That listener calls trackVisibleOutlets on scroll-state changes
 * and during drags. Each call adds visible outlet ids to seenOutletIds and switches tracking on or
 * off for a header that implements ImpressionTracker. Callers read or clear the id set and the
 * header's ids. Each row shows one priority-chosen info badge and the distance.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.LocationHelper;
import id.paprika.paprika.service.OutletLoader;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.LogoImageView;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * Outlet list adapter that records the ids of the outlets scrolled into view.
 */
public abstract class BaseOutletsAdapter extends BaseQueryAdapter {
    /**
     * The last state passed to onScrollStateChanged; onScrolled reads it to keep tracking during a
     * drag.
     */
    protected int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * Ids build up across scrolls and fetches until clearSeenOutletIds runs. Because this is a
     * set, each outlet is counted once.
     */
    protected Set<String> seenOutletIds = new HashSet<>();
    protected RequestManager requestManager;
    protected OutletLoader dataService;
    /**
     * True until a tracking pass finds completely visible rows. It is reset on each first-page
     * fetch so the new page gets recorded.
     */
    protected boolean pendingImpressions = true;
    /**
     * Only gates the onScrolled pass through shouldTrack; scroll-state changes track whether or
     * not it is set.
     */
    protected boolean trackImpressions;
    protected RecyclerView.OnScrollListener scrollListener;
    protected LinearLayoutManager layoutManager;

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface paprikaObject, int position) {
        bindOutlet(holder, (Outlet) paprikaObject, position);
    }

    public BaseOutletsAdapter(Context context, RequestManager requestManager, RequestFilter requestFilter, boolean trackImpressions) {
        super(context, requestFilter);

        this.trackImpressions = trackImpressions;

        this.requestManager = requestManager;
        this.dataService = new OutletLoader();
    }

    @Override
    public void fetchData(int page, int queryCount, PaprikaApiRecyclerAdapter.OnQueryFinishListener onQueryFinishListener) {
        // Only page 1 re-arms tracking; later pages rely on the listener that is already attached.
        if (page == 1) {
            pendingImpressions = true;
            registerScrollListener();
        }
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new OutletViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet, parent, false));
    }

    public void bindOutlet(ItemViewHolder itemViewHolder, final Outlet outlet, int position) {
        if (!(getContext() instanceof BaseActivity) || !((BaseActivity) getContext()).isFinishing()) {
            ((OutletViewHolder) itemViewHolder).bind(outlet, getContext(), requestManager, getItemClickListener());
        }
    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {
        holder.setIcon(R.drawable.empty_outlet_icon);
    }

    /**
     * The listener is built lazily once. Removing it before adding keeps a single registration
     * even when this runs on every first-page fetch.
     */
    public void registerScrollListener() {
        pendingImpressions = true;
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Tracks on every state except SETTLING, that is, when a drag starts and when
                    // the list comes to rest. The state is stored after tracking so onScrolled
                    // sees the new value.
                    if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                        trackVisibleOutlets();
                    }

                    scrollState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // After re-arming, an onScrolled callback records impressions if
                    // trackImpressions is set. trackVisibleOutlets then clears pendingImpressions,
                    // so this branch stops firing. Both branches may run in one callback; a repeat
                    // only re-adds the same ids.
                    if (shouldTrack()) {
                        trackVisibleOutlets();
                    }

                    // Keep tracking while the user drags the list
                    if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        trackVisibleOutlets();
                    }
                }
            };
        }
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void trackVisibleOutlets() {
        // Requires a LinearLayoutManager; the cast fails for any other manager. Only completely
        // visible rows count. Either lookup returns -1 when no row qualifies, which skips the pass
        // and leaves pendingImpressions set.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();

        if (firstVisible >= 0 && lastVisible >= 0) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                // Positions for which getObject returns null add no id.
                if (getObject(i) != null) {
                    seenOutletIds.add(((Outlet) getObject(i)).getId());
                }
                // The header flag is reset on the first visible row. It ends enabled when any
                // visible row is the header.
                if (getHeaderView() instanceof ImpressionTrackingAdapter.ImpressionTracker) {
                    // Example: with rows 2 to 5 visible and none of them the header, tracking is
                    // disabled at row 2. With rows 0 to 3 visible and the header at 0, tracking is
                    // enabled at row 0.
                    if (getItemViewType(i) == VIEW_TYPE_HEADER) {
                        ((ImpressionTrackingAdapter.ImpressionTracker) getHeaderView()).setTrackingEnabled(true);
                    } else if (i == firstVisible) {
                        ((ImpressionTrackingAdapter.ImpressionTracker) getHeaderView()).setTrackingEnabled(false);
                    }
                }
            }

            // Cleared only when visible positions were found, which ends the passes driven by
            // shouldTrack.
            pendingImpressions = false;
        }
    }

    protected boolean shouldTrack() {
        return trackImpressions && pendingImpressions;
    }

    public Set<String> getSeenOutletIds() {
        // Returns the live set, not a copy, so callers see later additions, and clearSeenOutletIds
        // empties what they hold too.
        return seenOutletIds;
    }

    public void clearSeenOutletIds() {
        seenOutletIds.clear();
    }

    public Set<String> getHeaderState() {
        // Null when there is no header or the header is not an ImpressionTracker.
        return this.getHeaderView() instanceof ImpressionTrackingAdapter.ImpressionTracker ? ((ImpressionTrackingAdapter.ImpressionTracker) getHeaderView()).getImpressionIds() : null;
    }

    public void updateHeader() {
        if (this.getHeaderView() instanceof ImpressionTrackingAdapter.ImpressionTracker) {
            ((ImpressionTrackingAdapter.ImpressionTracker) getHeaderView()).recordVisibleImpressions();
        }
    }

    public abstract String pause();

    public static class OutletViewHolder extends ItemViewHolder {

        @BindView(R.id.right_container)
        protected LinearLayout rightcontainer;
        @BindView(R.id.outlet_view_image)
        protected LogoImageView imageView;
        @BindView(R.id.outlet_view_title)
        protected TextView titleView;
        @BindView(R.id.outlet_view_address)
        protected TextView addressView;
        @BindView(R.id.outlet_view_distance_container)
        protected View distanceContainerView;
        @BindView(R.id.outlet_view_distance)
        protected TextView distanceView;
        @BindView(R.id.outlet_info_amount)
        protected TextView infoAmount;
        @BindView(R.id.outlet_info_label)
        protected TextView infoLabel;

        public OutletViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * amountTextColorId receives a resolved colour from getColor, which is what setTextColor
         * expects.
         */
        private void showInfo(String amount, String label, int amountTextColorId, Drawable drawable) {

            rightcontainer.setVisibility(View.VISIBLE);

            infoLabel.setText(label);
            infoAmount.setText(amount);

            infoAmount.setTextColor(amountTextColorId);
            infoLabel.setBackgroundDrawable(drawable);
        }

        public void bind(final Outlet outlet, final Context context, RequestManager requestManager, final PaprikaApiRecyclerAdapter.OnItemClickListener listener) {
            outlet.loadLogo(requestManager, imageView);

            titleView.setText(outlet.getName());
            addressView.setText(outlet.getAddress());

            // Only one badge shows, picked in this order: discount, then cashback when it is not
            // optional, then offer count; otherwise the container hides. Math.round rounds halves
            // up, so 12.5 shows as "13%".
            if (outlet.getDiscountPercentage() > 0) {
                showInfo(Math.round(outlet.getDiscountPercentage()) + "%", context.getString(R.string.discount), context.getResources().getColor(R.color.teal), context.getResources().getDrawable(R.drawable.round_teal_side_corner_background));
            } else if (!outlet.isOptionalCashback()) {
                showInfo(Math.round(outlet.getPointsPercentage()) + "%", context.getString(R.string.cashback_cashback_amount), context.getResources().getColor(R.color.honey), context.getResources().getDrawable(R.drawable.round_honey_side_corner_background));
            } else if (outlet.getAvailableBannerCount() > 0) {
                showInfo(String.valueOf(outlet.getAvailableBannerCount()), context.getString(R.string.offers), context.getResources().getColor(R.color.paprika), context.getResources().getDrawable(R.drawable.round_paprika_side_corner_background));
            } else {
                rightcontainer.setVisibility(View.GONE);
            }

            // Example: a distance of 1500 divided by 1000 gives 1.5, which is rounded half up to
            // two places and shown as "1.50". A negative distance or disabled location hides the
            // row.
            double distance = outlet.getDistance(context);
            if (LocationHelper.isLocationEnabled(context) && distance >= 0) {
                BigDecimal bd = new BigDecimal(distance / 1000).setScale(2, BigDecimal.ROUND_HALF_UP);
                distanceView.setText(context.getString(R.string.kilometer, bd.toString()));
                distanceContainerView.setVisibility(View.VISIBLE);
            } else {
                distanceContainerView.setVisibility(View.GONE);
            }

            // The listener passed at bind time is kept, so a later change of the adapter's
            // listener only affects rows bound after it.
            setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(outlet);
                }
            });
        }

    }
}
