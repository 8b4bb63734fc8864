/*
 * Shows brands as cards from item_brand without running a query: fetchData hands the stored brand
 * list straight to the finish listener. Each row's object is cast to Brand and passed through
 * bindBrand to the holder. The holder sets the name, shows the outlet count when it is positive,
 * loads the image with Glide and sends clicks to the adapter's item click listener. Error and
 * empty rows stay unchanged.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Brand;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

public class BrandHorizontalAdapter extends PaprikaApiRecyclerAdapter {

    private RequestManager requestManager;
    private List<Brand> brands;

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface paprikaObject, int position) {
        bindBrand(viewHolder, (Brand) paprikaObject, position);
    }

    @Override
    public void fetchData(int queryCount, int pageNumber, OnQueryFinishListener onQueryFinishListener) {
        // The page number and query count are ignored, so every page request gets the same list.
        onQueryFinishListener.success(brands);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand, parent, false);

        return new BrandSlideViewHolder(view);
    }

    public void bindBrand(ItemViewHolder itemViewHolder, Brand brand, int position) {
        // Binding is skipped while a hosting BaseActivity is finishing. The Glide manager is
        // created on the first bind from the adapter's context and reused for later rows.
        if (!(getContext() instanceof BaseActivity) || !((BaseActivity) getContext()).isFinishing()) {
            if (requestManager == null) {
                requestManager = Glide.with(getContext());
            }
            ((BrandSlideViewHolder) itemViewHolder).bind(getContext(), requestManager, brand, getItemClickListener());
        }
    }

    protected BrandHorizontalAdapter() {
        super(null);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {

    }

    public static class BrandSlideViewHolder extends ItemViewHolder {

        @BindView(R.id.brand_title)
        protected TextView titleView;

        @BindView(R.id.brand_image)
        protected ImageView imageView;

        @BindView(R.id.brand_outlet_count)
        protected TextView outletCountView;

        BrandSlideViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final Context context, final RequestManager requestManager, final Brand brand, final OnItemClickListener listener) {
            titleView.setText(brand.getName());

            // A zero or negative count hides the label. A positive count is placed before the
            // plural form of the outlet string chosen for that count.
            if (brand.getOutletsCount() > 0) {
                outletCountView.setVisibility(View.VISIBLE);
                outletCountView.setText(brand.getOutletsCount() + " " + context.getResources().getQuantityString(R.plurals.outlet, brand.getOutletsCount()));
            } else {
                outletCountView.setVisibility(View.GONE);
            }

            // Loads by URL into the image view; Glide's into() replaces any earlier request still
            // pending on this reused view.
            requestManager.load(brand.getImageUrl()).into(imageView);

            // The listener and brand are captured at bind time, so a click reports the brand last
            // bound to this holder.
            setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(brand);
                }
            });
        }

    }
}
