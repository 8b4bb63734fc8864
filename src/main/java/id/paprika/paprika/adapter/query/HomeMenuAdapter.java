/*
 * Shows home menu tiles collected through addMenu, with no request: fetchData hands the in-memory
 * list to the listener. Each tile shows the menu's icon and resolved name, takes its click action
 * from the menu itself, and shows at most one badge. Empty and error states are hidden or left
 * blank.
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

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.model.HomeMenu;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuAdapter extends PaprikaApiRecyclerAdapter {
    private List<HomeMenu> menus;

    public HomeMenuAdapter(Context context) {
        super(context);
        setHideIfEmpty(true);
        this.menus = new ArrayList<>();
    }

    /**
     * Appends without checking for duplicates and does not notify the list; the next fetch
     * delivers the same list object.
     */
    public void addMenu(HomeMenu menu) {
        menus.add(menu);
    }

    @Override
    protected void onBindEmptyViewHolder(EmptyView holder) {

    }

    @Override
    protected void onBindErrorViewHolder(ErrorView holder) {

    }

    @Override
    public void fetchData(int page, int pageSize, OnQueryFinishListener queryFinishListener) {
        queryFinishListener.success(menus);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, int position) {
        HomeMenu menu = (HomeMenu) object;
        bindMenu(holder, menu, position);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Tiles reuse the item_product layout, whose ids match the holder's fields.
        return new HomeMenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false));
    }

    public void bindMenu(ItemViewHolder viewHolder, final HomeMenu menu, int position) {
        HomeMenuViewHolder holder = (HomeMenuViewHolder) viewHolder;
        holder.categoryImageView.setImageDrawable(menu.getIcon(getContext()));
        // The click behavior comes from each HomeMenu, so this adapter's item click listener is
        // not used for tiles.
        holder.setOnItemClickListener(menu.getOnClickListener());
        // getName returns a string resource id, which is resolved against the adapter's context
        // here.
        holder.categoryNameView.setText(getContext().getString(menu.getName()));

        // A count badge wins over the new badge. For example, count 5 with isNewMenu true shows
        // "5" and hides NEW. Counts above 99 are capped: 150 shows "99+", 99 shows "99".
        if (menu.getBadgeCount() > 0) {
            holder.categoryBadgeView.setText(menu.getBadgeCount() <= 99 ? String.valueOf(menu.getBadgeCount()) : "99+");
            holder.categoryBadgeView.setVisibility(View.VISIBLE);
            holder.categoryNewBadgeView.setVisibility(View.GONE);
        } else if (menu.isNewMenu()) {
            holder.categoryBadgeView.setVisibility(View.GONE);
            holder.categoryNewBadgeView.setVisibility(View.VISIBLE);
        } else {
            holder.categoryBadgeView.setVisibility(View.GONE);
            holder.categoryNewBadgeView.setVisibility(View.GONE);
        }
    }

    static class HomeMenuViewHolder extends ItemViewHolder {
        @BindView(R.id.item_category_image) ImageView categoryImageView;
        @BindView(R.id.item_category_name) TextView categoryNameView;
        @BindView(R.id.item_category_badge) TextView categoryBadgeView;
        @BindView(R.id.item_category_new_badge) TextView categoryNewBadgeView;

        HomeMenuViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
