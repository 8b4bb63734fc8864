/*
 * Loads every region from the API, sorts the regions by position and shows one row per region,
 * marking the one whose id equals the value stored under CurrentRegionId in the sticky
 * preferences. fetchData records each call in the inherited calls list before enqueuing it. The
 * callback turns success, no content, API errors, transport failures and cancellations into calls
 * on the query listener. Tapping a row passes its Region to the item click listener.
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

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.RegionRepository;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RegionAdapter extends PaprikaApiRecyclerAdapter {

    public RegionAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {
        // Nothing to do
    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView viewHolder) {
        // Nothing to do
    }

    @Override
    public void fetchData(int page, int limit, final OnQueryFinishListener listener) {
        // Page and limit are not sent, so each fetch asks for the whole region list.
        Call<Result<List<Region>>> call = PaprikaApi.getRepository(RegionRepository.class).getRegions();
        // The call is added to the shared calls list before enqueue, so it is already listed for
        // cancelCalls while it is in flight.
        calls.add(call);
        call.enqueue(new PaprikaSimpleCallback() {

            @Override
            public void onSuccess(Call call, Response response, Result result, Object data) {
                // data is cast unchecked to a List of Region, and that same list is sorted in
                // place before it reaches the listener.
                onRegionsLoaded(call, response, result, (List) data);
            }

            public void onRegionsLoaded(Call<Result<List<Region>>> call, Response<Result<List<Region>>> response, Result<List<Region>> result, List<Region> regions) {
                // Order regions by their position, ascending
                Collections.sort(regions, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareRegions((Region) o1, (Region) o2);
                    }

                    public int compareRegions(Region region1, Region region2) {
                        // The sort is ascending: for positions 3 and 1 this returns 2, so the
                        // region at position 1 goes first.
                        return region1.getPosition() - region2.getPosition();
                    }
                });
                listener.success(regions);
            }

            @Override
            public void onNoContent(Call call, Response response) {
                // No content is reported as a success with a null list, not an empty one.
                listener.success(null);
            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
                listener.failed(apiError);
            }

            @Override
            public void onFailed(Call call, Throwable t) {
                // false marks a real failure, as against the cancellation below, which passes
                // true.
                listener.failed(t, false);
            }

            @Override
            public void onCanceled(Call call, Throwable t) {
                // The superclass handling runs first, and then the listener hears of the cancel
                // with the flag set to true.
                super.onCanceled(call, t);
                listener.failed(t, true);
            }

        });
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);
        return new RegionViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface object, int position) {
        bindRegion(viewHolder, (Region) object, position);
    }

    public void bindRegion(ItemViewHolder viewHolder, final Region region, int position) {
        RegionViewHolder regionViewHolder = (RegionViewHolder) viewHolder;
        regionViewHolder.regionView.setText(region.getName());

        // INVISIBLE keeps the icon's space so the names stay lined up, and VISIBLE must be set
        // again because a reused holder may have hidden the icon for an earlier region.
        if (isCurrentRegion(region.getId())) {
            regionViewHolder.currentView.setVisibility(View.VISIBLE);
        } else {
            regionViewHolder.currentView.setVisibility(View.INVISIBLE);
        }

        regionViewHolder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener is fetched when the row is tapped, not when it is bound, so a
                // listener set later is still used.
                getItemClickListener().onItemClick(region);
            }
        });
    }

    private boolean isCurrentRegion(String id) {
        // The preference is read again on every bind, so rebinding shows a change of current
        // region; a null id never matches, because equals(null) is false.
        String currentRegionId = PaprikaApi.getStickyPreference().getString("CurrentRegionId", "");
        return currentRegionId.equals(id);
    }

    static class RegionViewHolder extends ItemViewHolder {

        @BindView(R.id.item_region)
        protected TextView regionView;

        @BindView(R.id.current_icon)
        protected ImageView currentView;

        public RegionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
