// Stand-in for a keyboard-visibility library: watches the layout of the activity's window and
// tells the listener when the visible part shrinks by more than a quarter (keyboard shown) or
// grows back (keyboard hidden).
package lib.keyboard.visibility.event;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardVisibility {
    public static void setKeyboardVisibilityListener(Activity activity, final KeyboardVisibilityListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                boolean nowShown = root.getHeight() - visible.bottom > root.getHeight() / 4;
                if (nowShown != shown) {
                    shown = nowShown;
                    listener.onVisibilityChanged(shown);
                }
            }
        });
    }
}
