// Stand-in for an expandable-RecyclerView library's parent item (obfuscated a_2): a row that holds
// child rows.
package com.a.a.a;

import java.util.List;

public interface a_2 {
    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
