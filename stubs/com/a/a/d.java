// Stand-in for an expandable-RecyclerView library's parent view holder (obfuscated d): a click on
// the row expands or collapses its children.
package com.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class d extends RecyclerView.ViewHolder implements View.OnClickListener {
    boolean expanded;
    b<?, ?> adapter;

    public d(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    /** Whether the children are shown (isExpanded). */
    public boolean b() {
        return expanded;
    }

    /** Told before the row toggles, with whether it was expanded (onExpansionToggled). */
    public void b(boolean expanded) {
    }

    /** Whether a click on the row toggles it (shouldItemViewClickToggleExpansion). */
    public boolean c() {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (c() && adapter != null) {
            b(expanded);
            adapter.toggle(this);
        }
    }
}
