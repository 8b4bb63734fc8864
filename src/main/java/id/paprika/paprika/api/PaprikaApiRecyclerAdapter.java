/*
 * Drives a RecyclerView from a paged remote query and decides which rows it shows: an optional
 * header, the loaded objects, and at most one extra row for an error, an empty result or a
 * "loading next page" spinner. Subclasses implement fetchData to run the request and report back
 * through an OnQueryFinishListener; loadObjects starts from page 1 and replaces the list, while
 * loadNextPage appends. The flags loading, error, firstLoad, hideIfEmpty, headerIsItem and
 * showHeaderWhenEmpty are shared by getItemCount, getItemViewType and onBindViewHolder, so these
 * three must agree on the same row layout. Registered query listeners are told when each load
 * starts, succeeds or fails.
 */
package id.paprika.paprika.api;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.paprika.paprika.R;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.helper.EndlessScrollDownListener;
import id.paprika.paprika.helper.ErrorMessages;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;
import id.paprika.paprika.view.MessageDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Use this abstract class if you want to retrieve objects from Paprika API
 * Handles UI, pagination and fetching data
 */
public abstract class PaprikaApiRecyclerAdapter<T extends PaprikaObjectInterface> extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * Row view types. The gap at 4 leaves room below VIEW_TYPE_ITEM; getItemType can return
     * further types, and every type not listed here ends in onCreateItemViewHolder.
     */
    protected static int VIEW_TYPE_HEADER = 0;
    protected static int VIEW_TYPE_PROGRESS = 1;
    protected static int VIEW_TYPE_EMPTY = 2;
    protected static int VIEW_TYPE_ERROR = 3;
    protected static int VIEW_TYPE_ITEM = 5;

    private List<T> objects;
    private Context context;

    /**
     * True from the start of a request until its callback runs; loadNextPage will not start a new
     * page while it is set.
     */
    private boolean loading;
    private boolean error;
    /**
     * When a header exists and this is true, the error and empty rows are never shown.
     */
    private boolean headerIsItem;

    private String errorMessage;
    private int errorType;

    private Object headerObject;

    /**
     * Stays true until the first successful load, so an empty list is not reported as empty while
     * the first request is still pending. A failure does not clear it.
     */
    private boolean firstLoad;
    /**
     * Hides the error and empty rows and suppresses the dialog and snackbar shown when a later
     * page fails.
     */
    private boolean hideIfEmpty;

    private EndlessScrollDownListener scrollListener;
    protected RecyclerView recyclerView;

    private OnEmptyClickListener emptyClickListener;
    private OnErrorClickListener errorClickListener;
    private OnItemClickListener<T> itemClickListener;

    private HeaderView headerView;
    private List<OnQueryLoadListener<T>> queryLoadListeners;

    private boolean showHeaderWhenEmpty;
    /**
     * Requests that cancelCalls will cancel; the list is never filled or emptied here.
     */
    protected List<Call> calls;

    /**
     * currentPage is the last page that loaded; nextPage is the page loadNextPage requests and
     * grows by one on each success.
     */
    private int currentPage;
    private int nextPage;
    private int objectsPerPage;
    private boolean paginationEnabled;
    private boolean hasNextPage;

    public PaprikaApiRecyclerAdapter(Context c) {
        context = c;
        objects = new ArrayList<>();
        calls = new ArrayList<>();
        queryLoadListeners = new ArrayList<>();
        // Fires when the list is scrolled near its end, but loadNextPage only loads if the last
        // page was full and no load is running.
        scrollListener = new EndlessScrollDownListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        };
        firstLoad = true;
        currentPage = 1;
        nextPage = 1;
        objectsPerPage = 20;
        paginationEnabled = false;
        hasNextPage = false;
        showHeaderWhenEmpty = true;
        errorMessage = context.getString(R.string.something_went_wrong);
        // No-op defaults, so the click getters return a usable listener until a setter replaces
        // it.
        itemClickListener = new OnItemClickListener<T>() {
            @Override
            public void onItemClick(T poi) {
                // do nothing
            }
        };
        emptyClickListener = new OnEmptyClickListener() {
            @Override
            public void onEmptyClick() {
                // do nothing
            }
        };
        errorClickListener = new OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // do nothing
            }
        };
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header type is honoured only while a HeaderView is set. Any type without a match
        // here, including extra subclass types, is created by onCreateItemViewHolder.
        return viewType == VIEW_TYPE_HEADER && hasHeader() ?
                headerView.onCreateHeaderViewHolder(parent) : (viewType == VIEW_TYPE_ERROR ?
                onCreateErrorViewHolder() : (viewType == VIEW_TYPE_EMPTY ?
                onCreateEmptyViewHolder() : (viewType == VIEW_TYPE_PROGRESS ?
                        new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.adapter_load_next_page, parent, false)) : onCreateItemViewHolder(parent, viewType)
        )));
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(ItemViewHolder holder, T object, int position);

    protected abstract void onBindEmptyViewHolder(EmptyView view);

    protected abstract void onBindErrorViewHolder(ErrorView view);

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Item rows are shifted by one whenever a header exists, so with a header, adapter
        // position 3 binds objects[2]. getItem returns null for positions past the end of the
        // list.
        if (position == 0 && shouldShowHeaderView()) {
            headerView.onBindHeaderViewHolder(holder, headerObject, position);
        } else if (holder instanceof ErrorViewHolder) {
            ErrorView view = (ErrorView) holder.getView();
            view.setErrorType(getErrorType());
            view.setMessage(getErrorMessage());
            // Tapping the error row calls whatever error listener is set at the time of the tap,
            // not at bind time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getErrorClickListener().onErrorClick();
                }
            });
            onBindErrorViewHolder(view);
        } else if (holder instanceof EmptyViewHolder) {
            onBindEmptyViewHolder((EmptyView) holder.getView());
        } else if (!(holder instanceof ProgressViewHolder)) {
            if (hasHeader()) {
                onBindItemViewHolder(holder, getItem(position - 1), position);
            } else {
                onBindItemViewHolder(holder, getItem(position), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: a header with showHeaderWhenEmpty, 3 objects and a pending next page gives 3 +
        // 1 for the header + 1 for the spinner = 5 rows. An error with no objects gives 1 + 1 = 2
        // rows. The else branch overwrites count and counts the header on its own.
        int count = shouldAlwaysShowHeaderView() ? 1 : 0;

        // The error row is checked before the empty row, so an error takes priority when both
        // would apply.
        if (shouldShowErrorView()) {
            count++;
        } else if (objects.isEmpty() && shouldShowEmptyView()) {
            count++;
        } else {
            count = hasHeader() ? objects.size() + 1 : objects.size();

            if (shouldShowPaginationCell()) {
                count++;
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        if (position == 0 && shouldShowHeaderView()) {
            type = VIEW_TYPE_HEADER;
        } else {
            // A header that is always shown sits at row 0 and pushes the error or empty row to row
            // 1. Otherwise the header is hidden in those states, so that row is row 0.
            int positionOffset = 0;
            positionOffset += !shouldAlwaysShowHeaderView() ? 0 : 1;

            if (position == positionOffset && shouldShowErrorView()) {
                type = VIEW_TYPE_ERROR;
            } else if (position == positionOffset && shouldShowEmptyView()) {
                type = VIEW_TYPE_EMPTY;
            } else if (shouldShowPaginationCell() && position == getPaginationCellRow()) {
                type = VIEW_TYPE_PROGRESS;
            } else {
                type = getItemType(position);
            }
        }

        return type;
    }

    /**
     * Override this if you have more VIEW_TYPE
     */
    protected int getItemType(int position) {
        return VIEW_TYPE_ITEM;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getObjects() {
        return objects;
    }

    public void setObjects(List<T> newObjects) {
        objects.clear();
        // Clears and then copies the new items; nothing is requested from the server, and the
        // paging state is left as it was.
        objects.addAll(newObjects);
        notifyDataSetChanged();
    }

    public void setInfiniteLoadTo(RecyclerView recyclerView) {
        if (scrollListener != null && recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            // Pagination is enabled only here. Without this call, no spinner row is shown and no
            // scroll triggers loadNextPage.
            this.paginationEnabled = true;
        }
    }

    public void addOnQueryLoadListener(OnQueryLoadListener<T> onQueryLoadListener) {
        queryLoadListeners.add(onQueryLoadListener);
    }

    public void setObjectsPerPage(int objectsPerPage) {
        this.objectsPerPage = objectsPerPage;
    }

    public boolean shouldShowEmptyView() {
        // Empty means no objects after at least one successful load. An empty result is still
        // shown as empty while a retry is running, because firstLoad stays false.
        boolean show = objects.isEmpty() && !isFirstLoad() && !hideIfEmpty;

        if (hasHeader()) {
            show = show && !headerIsItem;
        }

        return show;
    }

    public boolean shouldShowErrorView() {
        boolean show = objects.isEmpty() && isError() && !hideIfEmpty;

        if (hasHeader()) {
            show = show && !headerIsItem;
        }

        return show;
    }

    public boolean shouldShowHeaderView() {
        // With showHeaderWhenEmpty the header is shown whenever it exists. Without it, the header
        // gives way to the error or empty row.
        return shouldAlwaysShowHeaderView() ? hasHeader() :
                hasHeader() && !shouldShowEmptyView() && !shouldShowErrorView();
    }

    public T getItem(int position) {
        return position < objects.size() ? objects.get(position) : null;
    }

    public T getObject(int position) {
        T poi = null;

        // Returns an object only for item rows, so it is null for the header, error, empty and
        // spinner rows. It shifts by one only when the header is actually shown.
        if (getItemViewType(position) == getItemType(position)) {
            if (!shouldShowHeaderView()) {
                if (position < objects.size()) {
                    poi = objects.get(position);
                }
            } else {
                if (position - 1 < objects.size()) {
                    poi = objects.get(position - 1);
                }
            }
        }

        return poi;
    }

    public boolean isEmpty() {
        // Counts rows, not objects, so an always-shown header keeps this false even with no data.
        return getItemCount() == 0;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setHeaderObject(Object headerObject) {
        this.headerObject = headerObject;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean hasHeader() {
        return headerView != null;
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

    /**
     * Load next page
     */
    public void loadNextPage() {
        if (hasNextPage && !isLoading()) {
            loadObjects(nextPage);
        }
    }

    public void loadObjects() {
        // Resets paging before loading page 1 with clear set. The old objects stay visible until
        // the response arrives, and only then are they replaced.
        hasNextPage = false;
        currentPage = 1;
        nextPage = 1;
        loadObjects(currentPage, true);
    }

    private void loadObjects(int page) {
        loadObjects(page, false);
    }

    private void loadObjects(final int page, final boolean clear) {
        // loading is set before the listeners and the fetch run. If fetchData never calls back,
        // loading stays true, and every later loadNextPage does nothing.
        setLoading(true);

        for (OnQueryLoadListener<T> onQueryLoadListener : queryLoadListeners) {
            onQueryLoadListener.onLoading();
        }

        fetchData(page, objectsPerPage, new OnQueryFinishListener<T>() {
            @Override
            public void success(List<T> newObjects) {
                // nextPage grows by one on each success, not to page + 1. After loadObjects()
                // loads page 1, nextPage becomes 2, and the next scroll asks for page 2.
                currentPage = page;
                nextPage++;
                setError(false);
                newObjects = newObjects == null ? new ArrayList<T>() : newObjects;
                // A full page suggests there is more. With 20 per page, 20 results keep paging on,
                // while 7 results or a null list stop it and hide the spinner.
                hasNextPage = newObjects.size() >= objectsPerPage;

                if (clear) {
                    objects.clear();
                }

                objects.addAll(newObjects);
                notifyDataSetChanged();

                for (OnQueryLoadListener onQueryLoadListener : queryLoadListeners) {
                    onQueryLoadListener.onSuccess(newObjects);
                }

                // loading is cleared only after listeners run, so a listener that calls
                // loadNextPage here is ignored.
                setLoading(false);
                setFirstLoad(false);
            }

            @Override
            public void failed(ApiError apiError) {
                setLoading(false);

                // With nothing loaded, the failure becomes the error row (type 1). With rows
                // already loaded, it is shown as a dialog so the list stays in place.
                if (objects.isEmpty()) {
                    setError(true);
                    setErrorMessage(ErrorMessages.getErrorMessage(getContext(), apiError));
                    setErrorType(1);
                    notifyDataSetChanged();
                } else if (!hideIfEmpty) {
                    MessageDialog messageDialog = MessageDialog.create(getContext());
                    messageDialog.setMessage(ErrorMessages.getErrorMessage(getContext(), apiError));
                    messageDialog.show();
                }

                for (OnQueryLoadListener onQueryLoadListener : queryLoadListeners) {
                    // API errors are never reported as cancellations.
                    onQueryLoadListener.onFailure(apiError, false);
                }
            }

            @Override
            public void failed(Throwable throwable, boolean isCanceled) {
                setLoading(false);

                // Errors of type 0 are connection failures (IOException); all other failures are
                // type 1. The ErrorView receives this type when the error row is bound.
                if (objects.isEmpty()) {
                    setError(true);
                    setErrorMessage(ErrorMessages.getErrorMessage(getContext(), throwable));

                    // connection problems get their own error type
                    if (throwable instanceof IOException) {
                        setErrorType(0);
                    } else {
                        setErrorType(1);
                    }

                    notifyDataSetChanged();
                } else if (!hideIfEmpty) {
                    // Anchored on the RecyclerView set in onAttachedToRecyclerView, so this path
                    // expects the adapter to be attached.
                    Snackbar snackbar = Snackbar.make(recyclerView,
                            ErrorMessages.getErrorMessage(getContext(), throwable), Snackbar.LENGTH_LONG);

                    snackbar.setAction(getContext().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry repeats what failed. A first-page load goes back through the
                            // error click listener, which is expected to reload, and a later page
                            // calls loadNextPage again.
                            if (clear) {
                                getErrorClickListener().onErrorClick();
                            } else {
                                loadNextPage();
                            }
                        }
                    });

                    snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.paprika_secondary_yellow));
                    // Looks up the Snackbar's own message view by its support-library id so the
                    // text can be drawn in white.
                    TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                }

                for (OnQueryLoadListener onQueryLoadListener : queryLoadListeners) {
                    onQueryLoadListener.onFailure(throwable, isCanceled);
                }
            }
        });
    }

    /**
     * Implementations must run the request for the given 1-based page and size, and report through
     * exactly one of the listener methods.
     */
    public abstract void fetchData(int page, int objectsPerPage, OnQueryFinishListener<T> onQueryFinishListener);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private int getPaginationCellRow() {
        // The spinner sits after the last object and one row lower when the header is shown. With
        // a header and 3 objects, it is row 4.
        return shouldShowHeaderView() ? objects.size() + 1 : objects.size();
    }

    private boolean shouldShowPaginationCell() {
        return paginationEnabled && objects.size() > 0 && hasNextPage;
    }

    public void cancelCalls() {
        // Only calls that have been executed and are not yet cancelled are cancelled. Null entries
        // are skipped, and the list is kept afterwards.
        for (Call call : calls) {
            if (call != null) {
                if (call.isExecuted()) {
                    if (!call.isCanceled()) {
                        call.cancel();
                    }
                }
            }
        }
    }

    public OnItemClickListener<T> getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setHeaderView(HeaderView headerView) {
        // Checked before the header is set. If row 0 already holds an error or empty row that the
        // header does not push down, that row is changed. Otherwise a header row is inserted at 0.
        boolean headerExist = shouldShowErrorView() || shouldShowEmptyView();
        headerExist = headerExist && !hideIfEmpty && (!showHeaderWhenEmpty || headerIsItem);

        this.headerView = headerView;

        if (headerExist) {
            notifyItemChanged(0);
        } else {
            notifyItemRangeInserted(0, 1);
        }
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    public void removeHeaderView() {
        // All positions shift by one when the header goes, so the whole list is refreshed instead
        // of a single row being removed.
        this.headerView = null;
        notifyDataSetChanged();
    }

    public void setShowHeaderWhenEmpty(boolean showHeaderWhenEmpty) {
        this.showHeaderWhenEmpty = showHeaderWhenEmpty;
    }

    public boolean shouldAlwaysShowHeaderView() {
        // When this is false, the header is shown only while neither the error nor the empty row
        // is shown.
        return showHeaderWhenEmpty && this.hasHeader();
    }

    public boolean isHideIfEmpty() {
        return hideIfEmpty;
    }

    public void setHideIfEmpty(boolean hideIfEmpty) {
        this.hideIfEmpty = hideIfEmpty;
    }

    public void setHeaderIsItem(boolean headerIsItem) {
        this.headerIsItem = headerIsItem;
    }

    protected ErrorViewHolder onCreateErrorViewHolder() {
        return new ErrorViewHolder(new ErrorView(getContext()));
    }

    protected EmptyViewHolder onCreateEmptyViewHolder() {
        return new EmptyViewHolder(new EmptyView(getContext()));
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

    //region Class
    /**
     * ViewHolder class
     */
    public static class ProgressViewHolder extends ItemViewHolder {

        public ProgressViewHolder(View view) {
            super(view);
        }
    }

    public static class ErrorViewHolder extends ItemViewHolder {

        public ErrorViewHolder(ErrorView view) {
            super(view);
        }
    }

    public static class EmptyViewHolder extends ItemViewHolder {

        public EmptyViewHolder(EmptyView view) {
            super(view);
        }
    }
    //endregion

    //region Interface
    public interface OnItemClickListener<T extends PaprikaObjectInterface> {

        void onItemClick(T object);
    }

    public interface OnQueryLoadListener<T extends PaprikaObjectInterface> {

        void onLoading();

        void onSuccess(List<T> newObjects);

        void onFailure(Throwable throwable, boolean isCanceled);

    }

    /**
     * The callback that fetchData implementations use to report their result. Each method also
     * clears loading and notifies the query listeners.
     */
    public interface OnQueryFinishListener<T extends PaprikaObjectInterface> {

        void success(List<T> newObjects);

        void failed(ApiError apiError);

        void failed(Throwable throwable, boolean isCanceled);
    }

    public interface OnEmptyClickListener {

        void onEmptyClick();
    }

    public interface OnErrorClickListener {

        void onErrorClick();
    }

    /**
     * Supplies the header row. The bind call receives whatever was passed to setHeaderObject,
     * which may be null.
     */
    public interface HeaderView {

        ItemViewHolder onCreateHeaderViewHolder(ViewGroup parent);

        void onBindHeaderViewHolder(ItemViewHolder holder, Object object, int position);
    }
    //endregion
}
