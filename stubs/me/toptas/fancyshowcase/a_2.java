// Stand-in for FancyShowcaseView's OnViewInflateListener under its obfuscated name a_2, whose
// method is a(View).
package me.toptas.fancyshowcase;

import android.view.View;

public interface a_2 extends OnViewInflateListener {
    void a(View view);

    @Override
    default void onViewInflated(View view) {
        a(view);
    }
}
