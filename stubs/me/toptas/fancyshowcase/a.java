// Stand-in for FancyShowcaseView's OnViewInflateListener under its obfuscated name a, whose
// method is a(View).
package me.toptas.fancyshowcase;

import android.view.View;

public interface a extends OnViewInflateListener {
    void a(View view);

    @Override
    default void onViewInflated(View view) {
        a(view);
    }
}
