/*
 * Base for recycler adapters whose server queries are described by a RequestFilter. It holds that
 * filter and an optional HeaderFilterListener, which subclasses notify when a response brings a
 * new header, filters and sorts. setRequestFilter only swaps the reference; nothing here reloads
 * data.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Filter;
import id.paprika.paprika.api.model.Header;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.RequestFilter;
import id.paprika.paprika.api.model.Sort;

import java.util.List;

public abstract class BaseQueryAdapter<T extends PaprikaObjectInterface> extends PaprikaApiRecyclerAdapter<T> {
    /**
     * Subclasses read query parameters from this and may write back into it, such as a paging
     * token.
     */
    protected RequestFilter requestFilter;

    protected HeaderFilterListener filterListener;

    public BaseQueryAdapter(Context context, RequestFilter requestFilter) {
        super(context);
        this.requestFilter = requestFilter;
    }

    public void setRequestFilter(RequestFilter requestFilter) {
        this.requestFilter = requestFilter;
    }

    public void setFilterListener(HeaderFilterListener headerFilterListener) {
        this.filterListener = headerFilterListener;
    }

    /**
     * Gets the header, filters and sorts from a response so that filter controls can be rebuilt.
     */
    public interface HeaderFilterListener {
        void onFiltersChanged(Header header, List<Filter> filters, List<Sort> sorts);
    }
}
