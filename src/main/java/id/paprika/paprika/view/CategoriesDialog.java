/*
 * Shows a dialog with a grid of categories, four per row, and opens a category's outlet listing
 * when an item is tapped. The window is made transparent, filled from the dialog layout, bound
 * with ButterKnife, then sized to six sevenths of the screen width. The adapter gets the given
 * list, loadObjects is called on it, and the close view dismisses the dialog.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.paprika.paprika.OutletByCategoryActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.adapter.query.CategoryListAdapter;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.Category;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.helper.DisplayUtils;

import java.util.List;

public class CategoriesDialog extends Dialog {
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.dialog_close) View closeView;

    public CategoriesDialog(final Context context, List<Category> categories) {
        super(context);

        Window window = getWindow();
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

        setContentView(R.layout.dialog_recycler_view);
        ButterKnife.bind(this);

        // Width is multiplied before dividing, so integer division loses less than one pixel; e.g.
        // a 1080 px screen gives 6480 / 7 = 925 px.
        window.setLayout((6 * DisplayUtils.getScreenWidth(getContext())) / 7, ViewGroup.LayoutParams.WRAP_CONTENT);

        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setNestedScrollingEnabled(true);

        CategoryListAdapter adapter = new CategoryListAdapter(context, Glide.with(context), categories);
        adapter.setItemClickListener(new PaprikaApiRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaprikaObjectInterface po) {
                // Tapping passes the category id and name along with the home source tag used for
                // tracking.
                openCategory((Category)po);
            }

            public void openCategory(Category category) {
                OutletByCategoryActivity.start(
                        context,
                        category.getId(),
                        category.getName(),
                        context.getString(R.string.track_property_show_category_source_home)
                );
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.loadObjects();

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
