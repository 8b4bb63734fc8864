/*
 * Shows a caller-supplied list of regions without any network request: fetchData hands the stored
 * list straight to the query listener, and bindRegion fills each row with the region's name and a
 * Glide-loaded image and forwards clicks with the Region to the shared item click listener.
 * Hide-if-empty is switched on in the constructor.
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

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

public class CityAdapter extends PaprikaApiRecyclerAdapter {
    /**
     * Held by reference as given; fetchData passes this same list object for every page requested.
     */
    private List<Region> regions;
    private Context context;

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface item, int position) {
        bindRegion(viewHolder, (Region) item, position);
    }

    public CityAdapter(Context context, List<Region> regions) {
        super(context);
        this.context = context;
        this.regions = regions;
        setHideIfEmpty(true);
    }

    @Override
    public void fetchData(int page, int pageSize, OnQueryFinishListener listener) {
        // Completes synchronously and ignores page and pageSize; the stored list is passed on
        // unchanged, even when null.
        listener.success(regions);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false));
    }

    public void bindRegion(ItemViewHolder viewHolder, final Region region, int position) {
        final CityViewHolder view = (CityViewHolder) viewHolder;
        view.regionView.setText(region.getName());
        view.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItemClickListener().onItemClick(region);
            }
        });
        // Loads through a Glide request manager for the constructor context on every bind rather
        // than a shared RequestManager; the image URL is handed to Glide unchanged.
        Glide.with(context).load(region.getImageUrl()).into(view.imageView);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {

    }

    static class CityViewHolder extends ItemViewHolder {
        @BindView(R.id.item_city)
        protected TextView regionView;

        @BindView(R.id.item_city_logo)
        protected ImageView imageView;

        public CityViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
