/*
 * Serves a product option list given at construction instead of fetching one; every fetchData call
 * returns that same list, whatever the offset and limit.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import id.paprika.paprika.api.model.ProductOption;

import java.util.List;

public class ProductOptionListAdapter extends ProductOptionAdapter {

    private List<ProductOption> options;

    public ProductOptionListAdapter(Context context, String productId, List<ProductOption> options) {
        super(context, productId, null);
        this.options=options;
    }

    @Override
    public void fetchData(int offset, int limit, OnQueryFinishListener listener) {
        // Every page request gets the same whole list.
        listener.success(options);
    }
}
