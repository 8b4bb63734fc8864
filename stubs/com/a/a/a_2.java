// Stand-in for an expandable-RecyclerView library's child view holder (obfuscated a_2).
package com.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class a_2 extends RecyclerView.ViewHolder {
    int childPosition;

    public a_2(View itemView) {
        super(itemView);
    }

    /** The position of this child within its parent. */
    public int a() {
        return childPosition;
    }
}
