/*
 * Searches outlets for a query fixed at construction, within the current region, and lists them as
 * tappable rows. Each fetch reports to two listeners: the query listener from the base adapter,
 * and a ConversationListener that is told when the fetch starts, when it succeeds with the outlets
 * (or null) and when it fails with a readable message from ErrorMessages. A cancelled fetch
 * reaches only the query listener. getListener builds a do-nothing listener on first use, so
 * callers need not set one. Logos load through the Glide RequestManager passed in.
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
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.OutletRepository;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;
import id.paprika.paprika.view.LogoImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchOutletConversationAdapter extends PaprikaApiRecyclerAdapter {

    private RequestManager requestManager;
    /**
     * The class has no setter for this field, so a new search term needs a new adapter.
     */
    private String searchQuery;
    private ConversationListener listener;

    public SearchOutletConversationAdapter(Context context, RequestManager requestManager, String searchQuery) {
        super(context);
        this.searchQuery = searchQuery;
        this.requestManager = requestManager;
        setHideIfEmpty(true);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet_conversation, parent, false);
        return new OutletConversationViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface object, int position) {
        bindOutlet(viewHolder, (Outlet) object, position);
    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView viewHolder) {
    }

    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {
    }

    @Override
    public void cancelCalls() {
        // The inherited calls list is cast to a list of Call. Only calls already enqueued or
        // executed are cancelled, and cancelled calls stay in the list. This override does not
        // call the superclass version.
        for (Call call : (List<Call>) calls) {
            if (call.isExecuted()) {
                call.cancel();
            }
        }
    }

    @Override
    public void fetchData(int page, int limit, final OnQueryFinishListener listener) {
        // Page and limit are ignored. The region is read from Region.getCurrentRegion each time a
        // fetch starts, so a region change affects the next fetch.
        Call<Result<List<Outlet>>> call = PaprikaApi.getRepository(OutletRepository.class).searchOutletsForConversation(searchQuery, Region.getCurrentRegion(getContext()));
        calls.add(call);
        // onFetchStarted fires on the calling thread before enqueue, so it always comes before any
        // result callback for this call.
        getListener().onFetchStarted(this);
        call.enqueue(new PaprikaSimpleCallback() {

            @Override
            public void onSuccess(Call call, Response response, Result result, Object data) {
                onOutletsLoaded(call, response, result, (List) data);
            }

            public void onOutletsLoaded(Call<Result<List<Outlet>>> call, Response<Result<List<Outlet>>> response, Result<List<Outlet>> result, List<Outlet> outlets) {
                // The query listener is told first, then the ConversationListener gets the same
                // list.
                listener.success(outlets);
                SearchOutletConversationAdapter.this.getListener().onFetchSucceeded(outlets, SearchOutletConversationAdapter.this);
            }

            @Override
            public void onNoContent(Call call, Response response) {
                listener.success(null);
                // When there is no content, both listeners get null rather than an empty list.
                SearchOutletConversationAdapter.this.getListener().onFetchSucceeded((List<Outlet>) null, SearchOutletConversationAdapter.this);
            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
                listener.failed(apiError);
                // ApiError and Throwable go to different ErrorMessages overloads; both reach the
                // listener as plain text.
                SearchOutletConversationAdapter.this.getListener().onFetchFailed(ErrorMessages.getErrorMessage(SearchOutletConversationAdapter.this.getContext(), apiError), SearchOutletConversationAdapter.this);
            }

            @Override
            public void onFailed(Call call, Throwable t) {
                listener.failed(t, false);
                SearchOutletConversationAdapter.this.getListener().onFetchFailed(ErrorMessages.getErrorMessage(SearchOutletConversationAdapter.this.getContext(), t), SearchOutletConversationAdapter.this);
            }

            @Override
            public void onCanceled(Call call, Throwable t) {
                // Cancellation skips onFetchFailed, so a ConversationListener may see
                // onFetchStarted with no later callback.
                super.onCanceled(call, t);
                listener.failed(t, true);
            }

        });
    }

    public void bindOutlet(ItemViewHolder viewHolder, final Outlet outlet, int position) {
        OutletConversationViewHolder outletViewHolder = (OutletConversationViewHolder) viewHolder;
        // Logo loads go through the RequestManager given to the constructor, so Glide ties them to
        // whatever lifecycle that manager follows.
        outlet.loadLogo(requestManager, outletViewHolder.logoView);
        outletViewHolder.nameView.setText(outlet.getName());
        outletViewHolder.addressView.setText(outlet.getAddress());
        outletViewHolder.setOnItemClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The item click listener is fetched at tap time, so one set after binding is
                // still used.
                getItemClickListener().onItemClick(outlet);
            }
        });
    }

    public ConversationListener getListener() {
        // Built once and then reused; setListener later replaces it, and callbacks after that go
        // to the new listener.
        if (listener == null) {
            listener = new ConversationListener() {

                @Override
                public void onFetchSucceeded(List<Outlet> outlets, SearchOutletConversationAdapter adapter) {
                    // Do nothing by default
                }

                @Override
                public void onFetchFailed(String error, SearchOutletConversationAdapter adapter) {
                    // Do nothing by default
                }

                @Override
                public void onFetchStarted(SearchOutletConversationAdapter adapter) {
                    // Do nothing by default
                }
            };
        }
        return listener;
    }

    public void setListener(ConversationListener listener) {
        this.listener = listener;
    }

    public static class OutletConversationViewHolder extends ItemViewHolder {

        @BindView(R.id.conversation_logo)
        LogoImageView logoView;

        @BindView(R.id.outlet_name)
        TextView nameView;

        @BindView(R.id.outlet_address)
        TextView addressView;

        public OutletConversationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    public interface ConversationListener {

        void onFetchStarted(SearchOutletConversationAdapter adapter);

        /**
         * The String passed here is the error message from ErrorMessages, despite the parameter
         * name.
         */
        void onFetchFailed(String query, SearchOutletConversationAdapter adapter);

        /**
         * outlets is null when the server answered with no content.
         */
        void onFetchSucceeded(List<Outlet> outlets, SearchOutletConversationAdapter adapter);

    }
}
