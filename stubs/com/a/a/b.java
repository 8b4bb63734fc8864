// Stand-in for an expandable-RecyclerView library's adapter (obfuscated b): shows each parent item
// as a row and, while it is expanded, its child items as rows under it.
package com.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class b<PVH extends d, CVH extends com.a.a.a_2> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<com.a.a.a.a_2> parents;
    private final List<Boolean> expanded = new ArrayList<>();
    // One entry per row: {parent index, child index or -1 for the parent row}.
    private final List<int[]> rows = new ArrayList<>();
    private a_2 listener;

    @SuppressWarnings("unchecked")
    public b(List<? extends com.a.a.a.a_2> parents) {
        this.parents = (List<com.a.a.a.a_2>) parents;
        b(0, parents.size());
    }

    public abstract PVH a(ViewGroup parent, int viewType);

    public abstract CVH b(ViewGroup parent, int viewType);

    public abstract void a(PVH holder, int parentPosition, com.a.a.a.a_2 parent);

    public abstract void a(CVH holder, int parentPosition, int childPosition, Object child);

    /** The parent items (getParentItemList). */
    public List a() {
        return parents;
    }

    /** (setExpandCollapseListener) */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Parents were added to the list at start (notifyParentItemRangeInserted). */
    public void b(int start, int count) {
        for (int i = start; i < start + count; i++) {
            expanded.add(i, parents.get(i).isInitiallyExpanded());
        }
        rebuild();
        notifyDataSetChanged();
    }

    /** Parents were removed from the list at start (notifyParentItemRangeRemoved). */
    public void c(int start, int count) {
        for (int i = 0; i < count; i++) {
            expanded.remove(start);
        }
        rebuild();
        notifyDataSetChanged();
    }

    private void rebuild() {
        rows.clear();
        for (int i = 0; i < parents.size(); i++) {
            rows.add(new int[]{i, -1});
            if (expanded.get(i)) {
                for (int j = 0; j < parents.get(i).getChildItemList().size(); j++) {
                    rows.add(new int[]{i, j});
                }
            }
        }
    }

    void toggle(d holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int parent = rows.get(position)[0];
        int children = parents.get(parent).getChildItemList().size();
        holder.expanded = !expanded.get(parent);
        expanded.set(parent, holder.expanded);
        rebuild();
        if (holder.expanded) {
            notifyItemRangeInserted(position + 1, children);
            if (listener != null) listener.a(parent);
        } else {
            notifyItemRangeRemoved(position + 1, children);
            if (listener != null) listener.b(parent);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[1] < 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? a(parent, viewType) : b(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        if (row[1] < 0) {
            PVH parentHolder = (PVH) holder;
            parentHolder.adapter = this;
            parentHolder.expanded = expanded.get(row[0]);
            a(parentHolder, row[0], parents.get(row[0]));
        } else {
            CVH childHolder = (CVH) holder;
            childHolder.childPosition = row[1];
            a(childHolder, row[0], row[1], parents.get(row[0]).getChildItemList().get(row[1]));
        }
    }

    /** Told when a parent expands (a) or collapses (b). */
    public interface a_2 {
        void a(int parentPosition);

        void b(int parentPosition);
    }
}
