/*
 * Feeds the home screen's category strip: fetchData asks the category repository for the current
 * region's categories, prepends four empty Category placeholders and hands the list to the query
 * listener, and onBindItemViewHolder later passes each position to bindCategory. bindCategory
 * turns positions 0 to 3 into fixed shortcut tiles that open the new, cashback, discount and
 * nearby outlet screens, and every later position into a server category whose click goes to the
 * shared item click listener. Each tile is sized to a fifth of the screen width, and every request
 * is kept in the inherited calls list.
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

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ListCashbackOutletActivity;
import id.paprika.paprika.ListDiscountOutletActivity;
import id.paprika.paprika.ListNewOutletActivity;
import id.paprika.paprika.NearbyOutletsActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Category;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.CategoryRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.DisplayUtils;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CategoriesAdapter extends PaprikaApiRecyclerAdapter {

    private final RequestManager requestManager;
    /**
     * Tile width in pixels, one fifth of the screen with integer division; a 1080 px wide screen
     * gives 216 px per tile, so five tiles fill a row.
     */
    protected int itemWidth;

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, PaprikaObjectInterface obj, int position) {
        bindCategory(viewHolder, (Category) obj, position);
    }

    public CategoriesAdapter(Context context, final RequestManager requestManager) {
        super(context);
        this.requestManager = requestManager;
        // Computed once here, so later width changes are not picked up.
        itemWidth = DisplayUtils.screenWidth(getContext()) / 5;
    }

    /**
     * Page and page size are not used; every call requests the full category list for the region
     * stored as current.
     */
    @Override
    public void fetchData(final int page, int pageSize, final OnQueryFinishListener listener) {
        CategoryRepository categoryRepository = PaprikaApi.getRepository(CategoryRepository.class);
        String currentRegion = Region.getCurrentRegion(getContext());

        Call<Result<List<Category>>> call = categoryRepository.getCategories(currentRegion);
        calls.add(call);
        call.enqueue(new PaprikaSimpleCallback<List<Category>>() {
            @Override
            public void onSuccess(Call<Result<List<Category>>> call, Response<Result<List<Category>>> response, Result<List<Category>> obj, List<Category> items) {
                handleCategories(call, response, obj, items);
            }

            // The four inserts shift the server categories to start at index 4, which is what the
            // position checks in bindCategory rely on; the list from the response is modified in
            // place before being passed on.
            public void handleCategories(final Call<Result<List<Category>>> call, final Response<Result<List<Category>>> response, final Result<List<Category>> obj, final List<Category> items) {
                // Placeholders for the four fixed shortcut tiles shown first
                items.add(0, new Category());
                items.add(1, new Category());
                items.add(2, new Category());
                items.add(3, new Category());
                listener.success(items);
            }

            @Override
            public void onNoContent(Call<Result<List<Category>>> call, Response<Result<List<Category>>> response) {
                // A no-content response yields no items at all, so not even the four shortcut
                // tiles appear.
                listener.success(null);
            }

            @Override
            public void onFailure(Call<Result<List<Category>>> call, ApiError error) {
                // API errors are passed as ApiError; other failures and cancellations pass the
                // Throwable with a flag that is true only for cancellation, after the base
                // callback's own cancel handling.
                listener.failed(error);
            }

            @Override
            public void onFailed(Call<Result<List<Category>>> call, Throwable t) {
                listener.failed(t, false);
            }

            @Override
            public void onCanceled(Call<Result<List<Category>>> call, Throwable t) {
                super.onCanceled(call, t);
                listener.failed(t, true);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    /**
     * Chooses content by adapter position rather than by the Category object, because the first
     * four objects are empty placeholders; with a server list of two categories, positions 4 and 5
     * show them.
     */
    public void bindCategory(ItemViewHolder viewHolder, final Category category, int position) {
        final CategoryViewHolder view = (CategoryViewHolder) viewHolder;

        // Skipped when the width came out as 0, which happens for screens narrower than 5 px, so
        // the layout's own width stays.
        if (itemWidth > 0) {
            view.getView().getLayoutParams().width = itemWidth;
        }

        if (position == 0) {
            view.categoryImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_new_outlet));
            view.categoryNameView.setText(getContext().getString(R.string.new_outlets));
            // Each shortcut starts its screen with a home-source tracking string taken from
            // resources.
            view.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ListNewOutletActivity.start(getContext(), getContext().getString(R.string.track_property_show_category_source_home));
                }
            });
        } else if (position == 1) {
            view.categoryImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.home_cashback));
            view.categoryNameView.setText(getContext().getString(R.string.home_menu_cashback));
            view.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListCashbackOutletActivity.start(getContext(), getContext().getString(R.string.track_property_cashback_outlets_source_home));
                }
            });
        } else if (position == 2) {
            view.categoryImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.home_discount));
            view.categoryNameView.setText(getContext().getString(R.string.home_menu_discount));
            view.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListDiscountOutletActivity.startWithSource(getContext(), getContext().getString(R.string.track_property_discount_outlets_source_home));
                }
            });
        } else if (position == 3) {
            view.categoryImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.home_nearby));
            view.categoryNameView.setText(getContext().getString(R.string.home_menu_nearby));
            view.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NearbyOutletsActivity.startWithSource(getContext(), getContext().getString(R.string.track_property_nearby_outlets_source_home));
                }
            });
        } else {
            // When the host activity is finishing the image load is skipped, but the name and
            // click listener are still set, so the image view keeps whatever it showed before.
            if (getContext() instanceof BaseActivity && ((BaseActivity) getContext()).isFinishing()) {
                // Cannot load image anymore, ignore
            }
            else {
                category.loadImage(getContext(), requestManager, view.categoryImageView);
            }
            view.categoryNameView.setText(category.getName());
            view.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click hands the real Category to the adapter-wide item listener; the
                    // shortcut tiles never reach it.
                    getItemClickListener().onItemClick(category);
                }
            });
        }
    }

    /**
     * Left empty, so the error and empty views get no adapter-specific binding.
     */
    @Override
    protected void onBindErrorViewHolder(ErrorView errorView) {

    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView emptyView) {

    }

    /**
     * Fields are package-private so the generated CategoriesAdapter$CategoryViewHolder_ViewBinding
     * can assign them; ButterKnife.bind in the constructor runs that binding against the inflated
     * row.
     */
    static class CategoryViewHolder extends ItemViewHolder {

        @BindView(R.id.item_category_image)
        ImageView categoryImageView;

        @BindView(R.id.item_category_name)
        TextView categoryNameView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
