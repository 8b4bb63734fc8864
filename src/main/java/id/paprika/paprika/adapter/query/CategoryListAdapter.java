/*
 * Serves a category list given at construction instead of fetching one; every fetchData call
 * returns that same list.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.api.model.Category;

import java.util.List;

public class CategoryListAdapter extends CategoriesAdapter {

    private List<Category> categories;

    public CategoryListAdapter(Context context, RequestManager requestManager, List<Category> categories) {
        super(context, requestManager);
        this.categories=categories;
        this.itemWidth=0;
    }

    @Override
    public void fetchData(int offset, int limit, OnQueryFinishListener listener) {
        // Offset and limit are ignored, so every page request gets the same whole list.
        listener.success(categories);
    }
}
