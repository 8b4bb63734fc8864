// Stand-in for a keyboard-visibility library: the same window-layout watch as
// lib.keyboard.visibility.event.KeyboardVisibility.
package keyboard.visibility.event.util;

import android.app.Activity;

import lib.keyboard.visibility.event.KeyboardVisibility;

public final class KeyboardVisibilityHelper {
    public static void setEventListener(Activity activity, final KeyboardVisibilityListener listener) {
        KeyboardVisibility.setKeyboardVisibilityListener(activity, listener::onVisibilityChanged);
    }
}
