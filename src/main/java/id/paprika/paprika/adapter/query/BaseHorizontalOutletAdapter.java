/*
 * Shows outlets as cards built from the item_outlet_horizontal layout. onCreateItemViewHolder
 * inflates a card and wraps it in a HorizontalOutletViewHolder. onBindItemViewHolder casts the row
 * object to Outlet and passes it to bindOutlet. The holder's bind then fills in the image, name,
 * address, distance and up to two info badges. Clicking a card sends the bound outlet to the
 * adapter's item click listener, and error and empty rows are left unchanged.
 */
package id.paprika.paprika.adapter.query;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.result.OutletResult;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.LocationHelper;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.math.BigDecimal;

public abstract class BaseHorizontalOutletAdapter extends ImpressionTrackingAdapter {
    private RequestManager requestManager;

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface paprikaObject, int position) {
        // The cast assumes every item row holds an Outlet; any other object throws
        // ClassCastException.
        bindOutlet(viewHolder, (Outlet) paprikaObject, position);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet_horizontal, parent, false);

        return new HorizontalOutletViewHolder(view);
    }

    public void bindOutlet(ItemViewHolder itemViewHolder, final Outlet outlet, int position) {
        HorizontalOutletViewHolder viewHolder = (HorizontalOutletViewHolder) itemViewHolder;

        // Content is bound unless the context is a BaseActivity that is finishing, so no image
        // load or text update starts for a closing screen. Any other kind of context always binds.
        if (!(getContext() instanceof BaseActivity) || !((BaseActivity) getContext()).isFinishing()) {
            viewHolder.bind(outlet, requestManager);
        }

        // The click listener is set even when binding was skipped. It reads the adapter's listener
        // at click time, not at bind time.
        viewHolder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItemClickListener().onItemClick(outlet);
            }
        });
    }

    protected BaseHorizontalOutletAdapter() {
        super(null);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {

    }

    protected class HorizontalOutletViewHolder extends ItemViewHolder {
        @BindView(R.id.outlet_image)
        ImageView imageView;

        @BindView(R.id.outlet_name)
        TextView nameView;

        @BindView(R.id.outlet_address)
        TextView addressView;

        @BindView(R.id.outlet_distance_container)
        View distanceContainerView;

        @BindView(R.id.outlet_distance)
        TextView distanceView;

        @BindView(R.id.outlet_info_left_container)
        protected View leftInfoContainer;

        @BindView(R.id.outlet_info_left_label)
        protected TextView leftInfoLabel;

        @BindView(R.id.outlet_info_left_icon)
        protected ImageView leftInfoIcon;

        @BindView(R.id.outlet_info_right_container)
        protected View rightInfoContainer;

        @BindView(R.id.outlet_info_right_label)
        protected TextView rightInfoLabel;

        @BindView(R.id.outlet_info_right_icon)
        protected ImageView rightInfoIcon;

        public HorizontalOutletViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        /**
         * Slot 1 is the left badge and slot 2 the right one; any other index is ignored, so at
         * most two badges show. Example: an outlet with a discount, non-optional cashback and
         * offers gets the discount on the left and the cashback on the right, and the offer count
         * (index 3) is dropped.
         */
        private void showInfoItem(int index, String label, int icon) {
            if (index == 1) {
                leftInfoContainer.setVisibility(View.VISIBLE);

                leftInfoLabel.setText(label);
                leftInfoIcon.setImageResource(icon);
            } else if (index == 2) {
                rightInfoContainer.setVisibility(View.VISIBLE);

                rightInfoLabel.setText(label);
                rightInfoIcon.setImageResource(icon);
            }
        }

        public void bind(Outlet outlet, RequestManager requestManager) {
            // The next free badge slot. It advances only when a badge is shown, so badges fill
            // from the left.
            int position = 1;
            outlet.loadImage(getContext(), requestManager, imageView);

            nameView.setText(outlet.getName());
            addressView.setText(outlet.getAddress());

            if (LocationHelper.isLocationEnabled(getContext()) && outlet.getDistance(getContext()) >= 0) {
                // The distance is divided by 1000 and rounded half up to two decimal places for
                // the kilometre label. A negative distance or disabled location hides the row
                // instead.
                BigDecimal bd = new BigDecimal(outlet.getDistance(getContext()) / 1000).setScale(2, BigDecimal.ROUND_HALF_UP);
                distanceView.setText(getContext().getString(R.string.kilometer, bd.toString()));
                distanceContainerView.setVisibility(View.VISIBLE);
            } else {
                distanceContainerView.setVisibility(View.GONE);
            }

            // Both badges are hidden first because holders are reused. showInfoItem then shows
            // only the slots this outlet fills, so a recycled card keeps no badge from its
            // previous outlet.
            leftInfoContainer.setVisibility(View.GONE);
            rightInfoContainer.setVisibility(View.GONE);

            if (outlet.getDiscountPercentage() > 0) {
                // Casting to int drops any fractional part of the percentage before it is
                // formatted.
                showInfoItem(position, getContext().getString(R.string.point_discount, String.valueOf((int) outlet.getDiscountPercentage())), R.drawable.icon_cashback);
                position++;
            }

            // The cashback badge shows whenever cashback is not optional, even when its percentage
            // is zero.
            if (!outlet.isOptionalCashback()) {
                showInfoItem(position, getContext().getString(R.string.point_cashback, String.valueOf((int) outlet.getPointsPercentage())), R.drawable.icon_cashback);

                position++;
            }

            if (outlet.getAvailableBannerCount() > 0) {
                // The count is placed before the plural form of the offer string chosen for that
                // same count.
                showInfoItem(position, outlet.getAvailableBannerCount() + " " + getContext().getResources().getQuantityString(R.plurals.offer, outlet.getAvailableBannerCount()), R.drawable.icon_offer);
                position++;
            }
        }
    }

    public interface OutletResultListener {
        void onResult(int queryCount, OutletResult outletResult);
    }
}
