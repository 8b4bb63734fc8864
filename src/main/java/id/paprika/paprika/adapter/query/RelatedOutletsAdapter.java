/*
 * Shows up to five outlets related to one outlet and hides itself when empty. It also keeps a
 * vertical range for each outlet, which is used to record which outlets were seen. fetchData
 * always asks for five related outlets. On success it hands them to dataService, stores the result
 * header, sets loaded and forwards the whole result to an OutletResultListener. Callers register
 * ranges with putRange and later call addKeysInRange with a scroll offset, which adds the ids that
 * fit inside the window to seenOutletIds. The listener getter puts in a no-op listener when none
 * is set.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.result.OutletResult;
import id.paprika.paprika.api.repository.OutletRepository;
import id.paprika.paprika.view.ErrorView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class RelatedOutletsAdapter extends BaseOutletsAdapter {
    private String relatedOutletId;
    /**
     * Set true by each successful response. Only setLoaded changes it.
     */
    private boolean loaded;
    private BaseHorizontalOutletAdapter.OutletResultListener outletResultListener;
    /**
     * The header from the last successful result. It is null until one arrives.
     */
    private Header header;
    /**
     * Maps an outlet id to a {lower, upper} pair. putRange replaces any existing entry for the
     * same id.
     */
    private HashMap<String, int[]> ranges;

    public RelatedOutletsAdapter(Context context, RequestManager glide, String relatedOutletId) {
        super(context, glide, null, false);

        setHideIfEmpty(true);
        this.relatedOutletId = relatedOutletId;

        ranges = new HashMap<>();
    }

    @Override
    public void fetchData(int currentPage, final int count, final PaprikaApiRecyclerAdapter.OnQueryFinishListener queryFinishListener) {
        super.fetchData(currentPage, count, queryFinishListener);
        OutletRepository or = PaprikaApi.getRepository(OutletRepository.class);

        // Always requests five related outlets, and neither currentPage nor count reaches the
        // server, so every page asks for the same set.
        Call<OutletResult> call = or.getRelatedOutlets(relatedOutletId, 5);
        calls.add(call);
        call.enqueue(new ApiCallback<OutletResult, List<Outlet>>() {
            @Override
            public void onSuccess(Call<OutletResult> call, Response<OutletResult>  response, OutletResult body, List<Outlet> data) {
                handleSuccess(call, response, body, data);
            }

            @Override
            public void onFailed(Call<OutletResult> call, Throwable t) {
                queryFinishListener.failed(t, false);
            }

            @Override
            public void onCanceled(Call<OutletResult> call, Throwable t) {
                super.onCanceled(call, t);
                queryFinishListener.failed(t, true);
            }

            public void handleSuccess(Call<OutletResult> call, Response<OutletResult> response, OutletResult body, List<Outlet> data) {
                // The listener is completed through dataService. The Call it returns is tracked in
                // calls like the first one.
                calls.add(dataService.loadOutletsWithListener(data, queryFinishListener));

                // body is used without a null check. The header is stored on the outer adapter so
                // getHeader can return it later.
                RelatedOutletsAdapter.this.header = body.getHeader();
                setLoaded(true);
                // Goes through the getter, so a no-op listener is put in place if none was set.
                // The listener receives getCurrentPage() and the full result.
                getOutletResultListener().onResult(getCurrentPage(), body);
            }

            @Override
            public void onNoContent(Call<OutletResult> call, Response<OutletResult>  response) {
                queryFinishListener.success(null);
            }

            @Override
            public void onFailure(Call<OutletResult> call, ApiError error) {
                queryFinishListener.failed(error);
            }
        });
    }

    @Override
    public String pause() {
        return getContext().getString(R.string.track_property_show_outlet_source_related_outlet);
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    public Header getHeader() {
        return header;
    }

    public BaseHorizontalOutletAdapter.OutletResultListener getOutletResultListener() {
        // Lazily puts in a no-op listener, so this getter never returns null even after
        // setOutletResultListener(null).
        if (outletResultListener == null) {
            setOutletResultListener(new BaseHorizontalOutletAdapter.OutletResultListener() {
                @Override
                public void onResult(int currentPage, OutletResult result) {
                    // Do nothing
                }
            });
        }

        return outletResultListener;
    }

    public void setOutletResultListener(BaseHorizontalOutletAdapter.OutletResultListener outletResultListener) {
        this.outletResultListener = outletResultListener;
    }

    // Adds the ids whose stored range, shifted by y, lies within [lower, upper]
    public void addKeysInRange(int y, int lower, int upper) {
        // Each stored range is shifted by y and must lie wholly inside [lower, upper]. For
        // example, {100, 300} with y = -50 becomes 50..250: it is added for lower 0 and upper 400,
        // but not for upper 200. Nothing is removed from seenOutletIds here.
        for (Map.Entry<String,int[]> entry: ranges.entrySet()) {
            if (entry.getValue()[0] + y >= lower && entry.getValue()[1] + y <= upper) {
                seenOutletIds.add(entry.getKey());
            }
        }
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect later addKeysInRange
     * calls.
     */
    public HashMap<String, int[]> getRanges() {
        return ranges;
    }

    public void putRange(String outletId, int lower, int upper) {
        ranges.put(outletId, new int[] {lower, upper});
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
