/*
 * Wraps a view for superclass d and overrides c to return enabled, which stays true.
 */
package id.paprika.paprika.view;

import android.view.View;

public class ViewAttacher extends com.a.a.d {
    private boolean enabled = true;

    public ViewAttacher(View view) {
        super(view);
    }

    @Override
    public boolean c() {
        return enabled;
    }
}
