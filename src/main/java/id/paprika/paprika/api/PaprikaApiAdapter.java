package id.paprika.paprika.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import id.paprika.paprika.R;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.helper.EndlessListViewScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper adapter class that handles simple queries.
 * This adapter is a BaseAdapter that implements advanced functions
 * i.e., refresh and auto-load next page.
 */
public abstract class PaprikaApiAdapter<T extends PaprikaObjectInterface> extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * done() may receive null, which loadObjects treats as an empty page.
     */
    public interface OnQuerySuccess<T extends PaprikaObjectInterface> {

        void done(List<T> objects);

        void fail();
    }

    public interface OnQueryLoadListener<T extends PaprikaObjectInterface> {
        void onLoading();

        void onLoaded(List<T> objects, Exception e);
    }

    public interface QueryInterface<T extends PaprikaObjectInterface> {

        void find(int page, int objectsPerPage, OnQuerySuccess<T> onQuerySuccess);
    }

    private Context context;
    private List<OnQueryLoadListener<T>> queryLoadListeners;
    private EndlessListViewScrollListener scrollListener;
    private List<T> objects;
    private boolean paginationEnabled;
    private boolean hasNextPage;
    private int currentPage;
    private int objectsPerPage;
    private QueryInterface<T> queryInterface;
    /**
     * Same object as PaprikaApiAdapter.this; both forms are used in the callbacks.
     */
    private PaprikaApiAdapter<?> adapter = this;
    private boolean error = false;
    private int loadGeneration = 0;

    /**
     * Construct a PaprikaApiAdapter instance with called-back query.
     *
     * @param context        The context.
     * @param queryInterface The QueryInterface object that performs the queries through find().
     */
    public PaprikaApiAdapter(Context context, QueryInterface<T> queryInterface) {
        this.context = context;
        this.queryInterface = queryInterface;
        this.objects = new ArrayList<>();
        // Scroll-triggered loads go through loadNextPage(), which does nothing while hasNextPage
        // is false.
        this.scrollListener = new EndlessListViewScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                PaprikaApiAdapter.this.loadNextPage();
            }
        };
        this.queryLoadListeners = new ArrayList<>();
        this.currentPage = 1;
        this.objectsPerPage = 20;
        this.paginationEnabled = true;
        this.hasNextPage = false;
    }

    /**
     * Construct an PaprikaApiAdapter instance with custom query data.
     *
     * @param context        The context.
     * @param queriedObjects The List of objects that is used as the Adapter's data.
     * @param objectsPerPage How many objects should be shown per page.
     */
    public PaprikaApiAdapter(Context context, List<T> queriedObjects, Integer objectsPerPage) {
        // For fixed data only. The query, the listener list and the scroll listener stay null, so
        // loadObjects() and addOnQueryLoadListener() must not be called. hasNextPage stays false,
        // so no pagination row appears. objectsPerPage is not stored; a null value throws on
        // unboxing.
        this.context = context;

        // Keeps at most objectsPerPage items, e.g. 35 objects with 20 per page keeps the first 20.
        Integer size = (queriedObjects.size() > objectsPerPage) ? objectsPerPage : queriedObjects.size();
        this.objects = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            this.objects.add(queriedObjects.get(i));
        }
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Get the adapter's current page. Page number is counted by 1
     *
     * @return An integer value of adapter's page index.
     */
    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Set the adapter's objectsPerPage value. Default objectsPerPage is 20.
     *
     * @param objectsPerPage How many objects should be showed per page.
     */
    public void setObjectsPerPage(int objectsPerPage) {
        this.objectsPerPage = objectsPerPage;
    }

    /**
     * Get the adapter's objectsPerPage value.
     */
    public int getObjectsPerPage() {
        return this.objectsPerPage;
    }

    /**
     * Set whether pagination for QueryInterface is enabled.
     *
     * @param isPaginationEnabled If true, pagination is enabled.
     */
    public void setPaginationEnabled(boolean isPaginationEnabled) {
        this.paginationEnabled = isPaginationEnabled;
    }

    /**
     * Get the adapter's pagination state.
     */
    public boolean getPaginationEnabled() {
        return this.paginationEnabled;
    }

    /**
     * Get adapter's objects.
     *
     * @return A List of queried objects.
     */
    public List<T> getObjects() {
        return this.objects;
    }

    /**
     * Get the cell order of pagination cell at current view.
     */
    private int getPaginationCellRow() {
        // The pagination row sits just after the last object, e.g. index 20 when 20 objects are
        // loaded.
        return objects.size();
    }

    /**
     * Internal method to know whether pagination cell should be shown.
     */
    private boolean shouldShowPaginationCell() {
        return this.paginationEnabled && (this.objects.size() > 0) && this.hasNextPage;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the pagination row and 0 is an item. The two types match getViewTypeCount(),
        // so recycled views never cross between them.
        return (shouldShowPaginationCell() && (position == getPaginationCellRow())) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public T getItem(int position) {
        // The pagination index maps to null, so it never reaches objects.get() out of range.
        return (position == getPaginationCellRow()) ? null : this.objects.get(position);
    }

    @Override
    public int getCount() {
        int size = this.objects.size();
        return shouldShowPaginationCell() ? size + 1 : size;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Clicks on the pagination row and on null items are ignored.
        if ((getItemViewType(i) != 1) && (adapterView.getItemAtPosition(i) != null)) {
            onObjectItemClick(adapterView, view, (T) adapterView.getItemAtPosition(i), l);
        }
    }

    protected void onObjectItemClick(AdapterView<?> adapterView, View view, T object, long l) {

    }

    /**
     * Check whether this adapter has the next page.
     *
     * @return Boolean value of the method's result.
     */
    public boolean hasNextPage() {
        return this.hasNextPage;
    }

    /**
     * Load the next page of this adapter. No need to check objects count.
     * If a page returns fewer objects than the objectsPerPage value,
     * it's assumed that the current page is the last page.
     */
    public void loadNextPage() {
        if (hasNextPage()) {
            // The page number advances before the request is sent.
            loadObjects(++this.currentPage);
        }
    }

    /**
     * Add a listener for the query callbacks.
     *
     * @param queryLoadListener Callback method to handle onLoaded / onLoading calls.
     */
    public void addOnQueryLoadListener(OnQueryLoadListener<T> queryLoadListener) {
        this.queryLoadListeners.add(queryLoadListener);
    }

    /**
     * Does the first call to loadObjects(int page) (with page equals to 1).
     */
    public void loadObjects() {
        // Clearing hasNextPage first keeps scroll events from requesting further pages during the
        // reload.
        this.hasNextPage = false;
        this.currentPage = 1;
        notifyDataSetChanged();

        loadObjects(this.currentPage, true);
    }

    /**
     * Load the given page, keeping the objects already in the adapter.
     */
    private void loadObjects(int page) {
        loadObjects(page, false);
    }

    /**
     * Handle perform API's query.
     *
     * @param page  The page of the query results to retrieve.
     * @param reset Whether to first clear all the objects in adapter's data.
     */
    private void loadObjects(final int page, final boolean reset) {
        for (OnQueryLoadListener<T> callback : this.queryLoadListeners) {
            callback.onLoading();
        }
        final int generation = reset ? ++loadGeneration : loadGeneration;

        queryInterface.find(page, objectsPerPage, new OnQuerySuccess<T>() {
            @Override
            public void done(List<T> queriedObjects) {
                if (generation != loadGeneration) {
                    return;
                }
                error = false;

                if (queriedObjects == null) {
                    queriedObjects = new ArrayList<>();
                }

                // assume that there is no next page when the queried objects count is less than objectsPerPage
                hasNextPage = (queriedObjects.size() >= objectsPerPage);

                // Clearing happens only once the new page arrives, so old rows stay visible while
                // loading.
                if (reset) {
                    adapter.objects.clear();
                }

                PaprikaApiAdapter.this.objects.addAll(queriedObjects);

                for (OnQueryLoadListener<T> callback : PaprikaApiAdapter.this.queryLoadListeners) {
                    // Listeners receive only the page just loaded, not the whole list, and the
                    // exception is always null.
                    callback.onLoaded(queriedObjects, null);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail() {
                // A failure sets the flag and tells the listeners that got onLoading() through
                // onLoaded() with no objects and an exception. Neither the objects nor hasNextPage
                // change.
                if (generation != loadGeneration) {
                    return;
                }
                error = true;
                if (!reset) {
                    currentPage = page - 1;
                }

                for (OnQueryLoadListener<T> callback : PaprikaApiAdapter.this.queryLoadListeners) {
                    callback.onLoaded(null, new Exception("Query failed"));
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemViewType(position) == 1 ? getNextPageView(convertView, parent) : getItemView(getItem(position), convertView, parent);
    }

    /**
     * Get row at the bottom of the list when next page is available.
     * A next page row is shown when <code>getItemViewType(position)</code>
     * equals 1.
     * <p/>
     * Default: an instance of R.layout.adapter_load_next_page.
     *
     * @return The next page view.
     */
    public View getNextPageView(View convertView, ViewGroup parent) {
        // Safe to reuse convertView here because type 1 rows only ever recycle type 1 views.
        return (convertView != null) ? convertView : View.inflate(getContext(), R.layout.adapter_load_next_page, null);
    }

    protected abstract View getItemView(T object, View convertView, ViewGroup parent);

    /**
     * Returns the whether the adapter error.
     *
     * @return If the adapter is error
     */
    public Boolean isError() {
        return error;
    }

    /**
     * Set infinite load to the specified `ListView` reference.
     *
     * @param view ListView to enable the feature
     */
    public void setInfiniteLoadTo(ListView view) {
        // Null only for adapters built from fixed data.
        if (this.scrollListener != null) {
            view.setOnScrollListener(this.scrollListener);
        }
    }
}
