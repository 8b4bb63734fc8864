/*
 * Wraps a list item's root view for a RecyclerView adapter, exposing that view and letting callers
 * attach one click listener to the whole item.
 */
package id.paprika.paprika.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    protected View view;

    public ItemViewHolder(View view) {
        super(view);
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        view.setOnClickListener(clickListener);
    }
}
