/*
 * Searches outlets page by page for the current region, using the query, category, sort, location,
 * token and extra filters held in RequestFilter. Responses do not reach the paging listener
 * directly: each callback packs its outcome into a Message (0 failure or cancellation, 1 API
 * error, 2 success, 3 no content) and sends it to QueryOutletsHandler, a PausableHandler that
 * calls the listener when it processes the message. If a user is logged in, a successful search
 * triggers a second request through dataService.loadOutlets, and the outlets are combined with
 * applyPointsPercentages before they are sent. When the handler processes a success, it stores the
 * response token back into requestFilter; page 1 clears the token first, and a page 1 success also
 * forwards the header, filters and sorts to filterListener. With reportOnLoad set, each successful
 * page also posts the same query, and that response is ignored.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.BannerResult;
import id.paprika.paprika.api.model.result.OutletResult;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.OutletRepository;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class QueryOutletsAdapter extends BaseOutletsAdapter {
    /**
     * One handler per adapter, with this adapter as its owner; its listener is replaced on every
     * fetchData.
     */
    private QueryOutletsHandler handler;
    /**
     * Decides whether the empty view offers a reset-filter link.
     */
    protected boolean filtered = false;
    /**
     * When true, each successful page load is followed by postQuery with the same limit and
     * offset.
     */
    private boolean reportOnLoad = false;

    public QueryOutletsAdapter(Context context, RequestManager requestManager, RequestFilter requestFilter) {
        super(context, requestManager, requestFilter, true);
        setHeaderObject(new BannerResult());
        setHeaderIsItem(true);
        // Holds this adapter so processMessage can reach requestFilter and filterListener.
        this.handler = new QueryOutletsHandler(this);
    }

    public QueryOutletsAdapter(Context context, RequestManager requestManager, RequestFilter requestFilter, boolean isShowFooter) {
        this(context, requestManager, requestFilter);
        // The isShowFooter argument is stored as reportOnLoad, and in this class it only decides
        // whether postQuery runs.
        this.reportOnLoad = isShowFooter;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public boolean isFiltered() {
        return filtered;
    }

    @Override
    public void fetchData(final int offset, final int limit, final OnQueryFinishListener listener) {
        super.fetchData(offset, limit, listener);
        // Offset 1 starts a new search, so the token saved from the previous response is dropped
        // instead of being sent again.
        if (offset == 1) {
            requestFilter.setToken(null);
        }
        String region = Region.getCurrentRegion(getContext());
        // Every filter field is read when the call is built, and getSort() must not be null
        // because its value is read here.
        final Call<OutletResult> call = PaprikaApi.getRepository(OutletRepository.class).getOutletWithFilter(region,
                requestFilter.getQuery(), requestFilter.getCategoryId(), requestFilter.getSort().getValue(),
                requestFilter.getLng(), requestFilter.getLat(), requestFilter.getToken(), requestFilter.getRequestFilter(),
                limit, offset);
        // Set before the call is queued, so the handler has the listener before any result message
        // arrives.
        handler.setListener(listener);
        calls.add(call);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object payload) {
                handleSuccess(call, response, (OutletResult) result, (List) payload);
            }

            public void handleSuccess(Call<OutletResult> call, Response<OutletResult> response, final OutletResult result, final List<Outlet> outlets) {
                // With a logged-in user, the outlets are loaded again through dataService before
                // delivery; without one, they are delivered as the search returned them.
                if (User.getCurrentUser() != null) {
                    List<Outlet> outletList = outlets;
                    calls.add(dataService.loadOutlets(outletList, new PaprikaSimpleCallback() {
                        @Override
                        public void onSuccess(Call call, Response response, Result result, Object payload) {
                            // The result used in the message below is the outer OutletResult
                            // captured from the search, not userResult from this second call.
                            handleSuccess(call, response, result, (List) payload);
                        }

                        public void handleSuccess(Call<Result<List<Outlet>>> call, Response<Result<List<Outlet>>> response, Result<List<Outlet>> userResult, List<Outlet> payload) {
                            //send result to handler
                            Message msg = new Message();
                            msg.what = 2;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("outletResult", result);
                            // Search outlets and the second call's payload are combined by
                            // applyPointsPercentages, and the combination is wrapped in an
                            // ArrayList because putParcelableArrayList needs one.
                            bundle.putParcelableArrayList("outlets", new ArrayList<>(dataService.applyPointsPercentages(outlets, payload)));
                            // The offset travels as "page", and the handler uses it to recognise
                            // the first page.
                            bundle.putInt("page", offset);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            // Posting happens only after a successful page, after the success
                            // message has been sent.
                            if(reportOnLoad) {
                                postQuery(limit, offset);
                            }
                        }

                        @Override
                        public void onNoContent(Call call, Response response) {
                            //send result to handler
                            handler.sendEmptyMessage(3);
                        }

                        @Override
                        public void onFailure(Call call, ApiError error) {
                            //send error to handler
                            Message msg = new Message();
                            // Code 1 carries the ApiError as a Parcelable under "error".
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("error", error);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailed(Call call, Throwable t) {
                            //send result to handler
                            Message msg = new Message();
                            // Code 0 carries the throwable, with isCanceled false.
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("throwable", t);
                            bundle.putBoolean("isCanceled", false);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onCanceled(Call call, Throwable t) {
                            // The superclass callback runs first, then code 0 is sent with
                            // isCanceled true.
                            super.onCanceled(call, t);
                            //send result to handler
                            Message msg = new Message();
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("throwable", t);
                            bundle.putBoolean("isCanceled", true);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }));

                } else {
                    //send result to handler
                    Message msg = new Message();
                    // Same message shape as the logged-in path, but with the search outlets
                    // unchanged.
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("outletResult", result);
                    bundle.putParcelableArrayList("outlets", new ArrayList<>(outlets));
                    bundle.putInt("page", offset);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    if(reportOnLoad) {
                        postQuery(limit, offset);
                    }
                }
            }

            @Override
            public void onNoContent(Call call, Response response) {
                //send result to handler
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure(Call call, ApiError error) {
                //send error to handler
                Message msg = new Message();
                // API errors from the search use the same code 1 message as the second call.
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putParcelable("error", error);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(Call call, Throwable t) {
                //send result to handler
                Message msg = new Message();
                // Code 0 with isCanceled false, handled by the same case as cancellation.
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putSerializable("throwable", t);
                bundle.putBoolean("isCanceled", false);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onCanceled(Call call, Throwable t) {
                // Cancellation of the search is reported as code 0 with isCanceled true.
                super.onCanceled(call, t);
                //send result to handler
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putSerializable("throwable", t);
                bundle.putBoolean("isCanceled", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends the current filter values with the given limit and offset as a POST; both callbacks do
     * nothing, so success or failure never reaches the adapter.
     */
    private void postQuery(int limit, int offset) {
        String region = Region.getCurrentRegion(getContext());
        PaprikaApi.getRepository(OutletRepository.class).postOutletWithFilter(region,
                requestFilter.getQuery(), requestFilter.getCategoryId(), requestFilter.getSort().getValue(),
                requestFilter.getLng(), requestFilter.getLat(), requestFilter.getToken(), requestFilter.getRequestFilter(),
                limit, offset).enqueue(new Callback<Result<StatusResponse>>() {

            @Override
            public void onResponse(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response) {
                //do nothing
            }

            @Override
            public void onFailure(Call<Result<StatusResponse>> call, Throwable t) {
                //do nothing
            }
        });
    }

    @Override
    protected void onBindEmptyViewHolder(final EmptyView holder) {
        holder.setIcon(R.drawable.empty_outlet_icon);
        holder.setHeader(getContext().getString(R.string.no_available_outlets));
        holder.setMessage(getContext().getString(R.string.no_available_outlets_msg));
        // Only a filtered search offers a reset link, and clicking it calls the empty-click
        // listener; otherwise the link is hidden.
        if (filtered) {
            holder.setLink(getContext().getString(R.string.reset_filter));
            holder.setLinkAction(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getEmptyClickListener().onEmptyClick();
                }
            });
        } else {
            holder.setShowLink(false);
        }
    }

    /**
     * Static nested class with an explicit owner reference rather than an inner class.
     */
    public static class QueryOutletsHandler extends PausableHandler {

        private QueryOutletsAdapter owner;
        private OnQueryFinishListener<Outlet> listener;

        QueryOutletsHandler(QueryOutletsAdapter owner) {
            this.owner = owner;
        }

        public void setListener(OnQueryFinishListener<Outlet> listener) {
            this.listener = listener;
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            return true;
        }

        @Override
        protected void processMessage(Message msg) {
            if (owner != null) {
                switch (msg.what) {
                    case 0: //failed
                        // The isCanceled flag from the bundle is passed through unchanged.
                        listener.failed((Throwable) msg.getData().getSerializable("throwable"), msg.getData().getBoolean("isCanceled"));
                        break;
                    case 1: //error
                        listener.failed((ApiError) msg.getData().getParcelable("error"));
                        break;
                    case 2: //success
                        Bundle bundle = msg.getData();
                        List<Outlet> outlets = msg.getData().getParcelableArrayList("outlets");
                        OutletResult outletResult = bundle.getParcelable("outletResult");
                        // The response token is saved so the next fetch with an offset other than
                        // 1 sends it and continues the same search.
                        owner.requestFilter.setToken(outletResult.getToken());
                        // Only page 1 rebuilds filter controls; an offset 1 response reaches
                        // filterListener, and an offset 2 response does not.
                        if (bundle.getInt("page") == 1 && owner.filterListener != null) {
                            owner.filterListener.onFiltersChanged(outletResult.getHeader(), outletResult.getFilters(), outletResult.getSorts());
                        }
                        listener.success(outlets);
                        break;
                    // No content is reported as success with a null list.
                    case 3:
                        listener.success(null);
                        break;
                }
            }
        }
    }
}
