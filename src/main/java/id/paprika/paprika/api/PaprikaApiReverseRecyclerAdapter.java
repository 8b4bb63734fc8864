/*
 * Drives a RecyclerView from paged API results, placing each later page above the rows already
 * shown. Row 0 is kept for a loading cell, an error view or an empty view. Subclasses supply
 * fetchData, which reports back through an OnQueryFinishListener, and they create and bind the
 * item view holders. loadObjects restarts at page 1 and replaces the list. The scroll listener
 * attached by setInfiniteLoadTo calls loadNextPage, which fetches only while hasNextPage is set
 * and no load is running. The loading, error and firstLoad flags, with the object list, decide the
 * item count and what occupies row 0.
 */
package id.paprika.paprika.api;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import id.paprika.paprika.R;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.helper.EndlessScrollListener;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Paginated adapter that prepends each newly loaded page at the top of the list.
 */
public abstract class PaprikaApiReverseRecyclerAdapter<T extends PaprikaObjectInterface> extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * Row types. onCreateViewHolder sends any type other than error, empty and progress to
     * onCreateItemViewHolder, so getItemType may return further item types.
     */
    protected static int VIEW_TYPE_PROGRESS = 1;
    protected static int VIEW_TYPE_EMPTY = 2;
    protected static int VIEW_TYPE_ERROR = 3;
    protected static int VIEW_TYPE_ITEM = 5;
    private Context context;
    private List<T> objects;
    private EndlessScrollListener scrollListener;
    private List<OnQueryLoadListener<T>> queryLoadListeners;
    private OnItemClickListener<T> itemClickListener;
    private OnEmptyClickListener emptyClickListener;
    private OnErrorClickListener errorClickListener;
    /**
     * Stays true until the first successful fetch, which keeps the empty view hidden while the
     * first page is still loading.
     */
    private boolean firstLoad;
    /**
     * True for the length of a fetch; loadNextPage checks it so scroll events do not start a
     * second overlapping request.
     */
    private boolean loading;
    private boolean error;
    private int errorType;
    /**
     * Only set by setInfiniteLoadTo; while false the progress cell at row 0 never shows.
     */
    private boolean paginationEnabled;
    private boolean showHeaderWhenEmpty;
    private String errorMessage;
    /**
     * Derived from the last page's size: with 20 per page, a page of 20 results sets it and a page
     * of 15 clears it.
     */
    protected boolean hasNextPage;
    /**
     * One-based number of the page most recently requested.
     */
    protected int currentPage;
    private int objectsPerPage;
    protected List<Call> calls;

    /**
     * Set in onAttachedToRecyclerView; null until the adapter is attached.
     */
    protected RecyclerView recyclerView;

    public PaprikaApiReverseRecyclerAdapter(Context context) {
        this.context = context;
        this.objects = new ArrayList<>();
        this.calls = new ArrayList<>();
        this.queryLoadListeners = new ArrayList<>();
        // Each scroll trigger only asks for the next page; loadNextPage decides whether a request
        // is actually made.
        this.scrollListener = new EndlessScrollListener(3) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        };
        // Starts on page 1 with no next page and pagination off, so nothing is fetched by
        // scrolling until loadObjects has run and setInfiniteLoadTo was called.
        this.firstLoad = true;
        this.currentPage = 1;
        this.objectsPerPage = 20;
        this.paginationEnabled = false;
        this.hasNextPage = false;
        this.showHeaderWhenEmpty = true;
        this.errorMessage = context.getString(R.string.something_went_wrong);
        // No-op listeners mean the getters return a usable listener even if no setter is ever
        // called.
        this.itemClickListener = new OnItemClickListener<T>() {
            @Override
            public void onItemClick(T object) {

            }
        };
        this.emptyClickListener = new OnEmptyClickListener() {
            @Override
            public void onEmptyClick() {

            }
        };
        this.errorClickListener = new OnErrorClickListener() {
            @Override
            public void onErrorClick() {

            }
        };
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder vh;
        if (viewType == VIEW_TYPE_ERROR) {
            vh = onCreateErrorViewHolder();
        } else if (viewType == VIEW_TYPE_EMPTY) {
            vh = onCreateEmptyViewHolder();
        } else {
            // The progress row uses a fixed layout inflated into the parent; every remaining type
            // is created by the subclass.
            if (viewType == VIEW_TYPE_PROGRESS) {
                vh = new ProgressViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_load_next_page, parent, false)
                );
            } else {
                vh = onCreateItemViewHolder(parent, viewType);
            }
        }

        return vh;
    }

    protected ErrorViewHolder onCreateErrorViewHolder() {
        return new ErrorViewHolder(new ErrorView(getContext()));
    }

    protected EmptyViewHolder onCreateEmptyViewHolder() {
        return new EmptyViewHolder(new EmptyView(getContext()));
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The error row re-reads type and message from the adapter on every bind, so changes made
        // through setErrorType and setErrorMessage show on the next bind, and then the subclass
        // may adjust the view.
        if (holder instanceof ErrorViewHolder) {
            final ErrorView errorView = (ErrorView) holder.getView();
            errorView.setErrorType(getErrorType());
            errorView.setMessage(getErrorMessage());
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getErrorClickListener().onErrorClick();
                }
            });
            onBindErrorViewHolder(errorView);
        } else if (holder instanceof EmptyViewHolder) {
            onBindEmptyViewHolder((EmptyView) holder.getView());
        } else if (!(holder instanceof ProgressViewHolder)) {
            // While the progress cell holds row 0, adapter row n shows list index n - 1 (row 1
            // shows index 0); otherwise rows and indexes match.
            if (shouldShowPaginationCell()) {
                onBindItemViewHolder(holder, getItem(position - 1), position);
            } else {
                onBindItemViewHolder(holder, getItem(position), position);
            }
        }
    }

    protected abstract void onBindEmptyViewHolder(EmptyView emptyView);

    protected abstract void onBindErrorViewHolder(ErrorView errorView);

    public abstract void onBindItemViewHolder(ItemViewHolder holder, T object, int position);

    public void cancelCalls() {
        for (Call call : calls) {
            // Skips null entries and calls not yet executed or already canceled, so calling this
            // repeatedly is harmless.
            if (call != null && call.isExecuted() && !call.isCanceled())
                call.cancel();
        }
    }

    @Override
    public int getItemCount() {
        int itemCount;
        itemCount = objects.size();
        // The error or empty view replaces the whole list with one row; the pagination cell adds
        // one row on top, so 20 objects with a next page give 21 rows.
        if (shouldShowErrorView()) {
            itemCount = 1;
        } else if (objects.isEmpty() && shouldShowEmptyView()) {
            itemCount = 1;
        } else if (shouldShowPaginationCell()) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 can be a special cell, checked as error, then empty, then progress; any other
        // row is an item, and getItemType receives position - 1.
        if (position == getPaginationCellRow() && shouldShowErrorView()) {
            return VIEW_TYPE_ERROR;
        } else if (position == getPaginationCellRow() && shouldShowEmptyView()) {
            return VIEW_TYPE_EMPTY;
        } else if (shouldShowPaginationCell() && position == getPaginationCellRow()) {
            return VIEW_TYPE_PROGRESS;
        }

        return getItemType(position - 1);
    }

    protected int getItemType(int position) {
        return VIEW_TYPE_ITEM;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getObjects() {
        return objects;
    }

    /**
     * Maps a list index to an adapter row, adding one while the progress cell takes row 0; index 0
     * becomes row 1.
     */
    public int getNotifyPosition(int position) {
        int notifyPosition = position;
        if (shouldShowPaginationCell()) {
            notifyPosition = position + 1;
        }
        return notifyPosition;
    }

    public void setInfiniteLoadTo(RecyclerView recyclerView) {
        // Pagination turns on only when a RecyclerView is passed, and each call adds the same
        // listener again.
        if (scrollListener != null && recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            paginationEnabled = true;
        }
    }

    public void addOnQueryLoadListener(OnQueryLoadListener<T> loadListener) {
        queryLoadListeners.add(loadListener);
    }

    public void setObjectsPerPage(int objectsPerPage) {
        this.objectsPerPage = objectsPerPage;
    }

    public boolean shouldShowEmptyView() {
        // Waiting for the first load keeps an unloaded list from showing the empty view.
        return objects.isEmpty() && !isFirstLoad();
    }

    public boolean shouldShowErrorView() {
        // The error flag affects rows only while no objects are loaded; with items present it is
        // ignored.
        return objects.isEmpty() && isError();
    }

    public T getItem(int position) {
        // Indexes at or past the end return null instead of throwing.
        if (position < objects.size())
            return objects.get(position);

        return null;
    }

    public T getObject(int position) {
        // Returns the object only when the row's view type equals getItemType for the same index
        // and the index is inside the list; otherwise null.
        if (getItemViewType(position) == getItemType(position) && position < objects.size())
            return objects.get(position);

        return null;
    }

    public boolean isEmpty() {
        // Zero only while the first load has not succeeded, no objects exist and no error is set;
        // otherwise the empty or error view takes a row.
        return getItemCount() == 0;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    protected void clear() {
        objects.clear();
        notifyDataSetChanged();
    }

    public void loadNextPage() {
        // currentPage is advanced before the request, so during and after it the field names the
        // page being fetched.
        if (hasNextPage && !isLoading()) {
            loadObjects(++currentPage);
        }
    }

    public void loadObjects() {
        // Full reload: back to page 1, and the success handler replaces the existing objects
        // instead of prepending.
        hasNextPage = false;
        currentPage = 1;
        loadObjects(currentPage, true);
    }

    private void loadObjects(int page) {
        loadObjects(page, false);
    }

    private void loadObjects(int page, final boolean clear) {
        // Set before fetchData so loadNextPage refuses further pages while this request runs.
        setLoading(true);

        for (OnQueryLoadListener<T> loadListener : queryLoadListeners) {
            loadListener.onLoading();
        }

        fetchData(page, objectsPerPage, new OnQueryFinishListener<T>() {
            @Override
            public void success(List<T> result) {
                setError(false);
                setLoading(false);
                setFirstLoad(false);

                // A null result counts as an empty page, which also sets hasNextPage to false.
                if (result == null)
                    result = new ArrayList<>();
                hasNextPage = result.size() >= objectsPerPage;

                if (clear) {
                    objects.clear();
                    objects.addAll(result);
                    notifyDataSetChanged();
                } else {
                    // older pages go on top of the already loaded items
                    objects.addAll(0, result);
                    // If this page ended pagination, the progress cell at row 0 disappears and is
                    // reported removed before the insert. For example, page 3 with 5 results
                    // clears hasNextPage, so row 0 is removed and 5 rows go in at row 0; with 20
                    // results the cell stays and they go in at row 1.
                    if (!shouldShowPaginationCell())
                        notifyItemRemoved(0);
                    notifyItemRangeInserted(getNotifyPosition(0), result.size());
                }

                for (OnQueryLoadListener<T> loadListener : queryLoadListeners) {
                    loadListener.onSuccess(result);
                }
            }

            @Override
            public void failed(ApiError error) {
                // Failure only clears loading; the error flag and message stay as they were unless
                // set through setError and setErrorMessage.
                setLoading(false);

                for (OnQueryLoadListener<T> loadListener : queryLoadListeners) {
                    loadListener.onFailure(error, false);
                }
            }

            @Override
            public void failed(Throwable error, boolean canceled) {
                setLoading(false);

                for (OnQueryLoadListener<T> loadListener : queryLoadListeners) {
                    loadListener.onFailure(error, canceled);
                }
            }
        });
    }

    /**
     * Requests the given one-based page; loading stays true until one of the callback's methods
     * runs.
     */
    public abstract void fetchData(int page, int objectsPerPage, OnQueryFinishListener<T> callback);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
    }

    /**
     * Every special cell uses row 0 because new pages are added at the top.
     */
    private int getPaginationCellRow() {
        return 0;
    }

    private boolean shouldShowPaginationCell() {
        // Needs pagination enabled, at least one loaded object and another page expected.
        return paginationEnabled
                && objects.size() > 0 && hasNextPage;
    }

    public OnItemClickListener<T> getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener<T extends PaprikaObjectInterface> {
        public void onItemClick(T t);
    }

    public OnEmptyClickListener getEmptyClickListener() {
        return emptyClickListener;
    }

    public void setEmptyClickListener(OnEmptyClickListener emptyClickListener) {
        this.emptyClickListener = emptyClickListener;
    }

    public OnErrorClickListener getErrorClickListener() {
        return errorClickListener;
    }

    public void setErrorClickListener(OnErrorClickListener errorClickListener) {
        this.errorClickListener = errorClickListener;
    }

    /**
     * Handed to fetchData: success stores the page, and both failed methods end loading and
     * forward the error to the load listeners.
     */
    public interface OnQueryFinishListener<T extends PaprikaObjectInterface> {
        public void success(List<T> result);

        public void failed(Throwable error, boolean canceled);

        public void failed(ApiError error);
    }

    /**
     * Notified for each fetch: onLoading before the request, then onSuccess or onFailure; ApiError
     * failures arrive with canceled set to false.
     */
    public interface OnQueryLoadListener<T extends PaprikaObjectInterface> {
        public void onLoading();

        public void onSuccess(List<T> result);

        public void onFailure(Throwable error, boolean canceled);
    }

    public static class EmptyViewHolder extends ItemViewHolder {
        public EmptyViewHolder(EmptyView view) {
            super(view);
        }
    }

    public static class ErrorViewHolder extends ItemViewHolder {
        public ErrorViewHolder(ErrorView view) {
            super(view);
        }
    }

    public static class ProgressViewHolder extends ItemViewHolder {
        public ProgressViewHolder(View view) {
            super(view);
        }
    }

    public interface OnEmptyClickListener {
        public void onEmptyClick();
    }

    public interface OnErrorClickListener {
        public void onErrorClick();
    }

}
