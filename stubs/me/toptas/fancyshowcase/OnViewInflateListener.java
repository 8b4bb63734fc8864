// Stand-in for FancyShowcaseView's OnViewInflateListener: told when the showcase's content view
// has been inflated.
package me.toptas.fancyshowcase;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
