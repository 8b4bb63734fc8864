// Stand-in for an obfuscated keyboard-visibility library (b): a(activity, listener) watches the
// activity's window as lib.keyboard.visibility.event.KeyboardVisibility does.
package a.a.a.a;

import android.app.Activity;

import lib.keyboard.visibility.event.KeyboardVisibility;

public final class b {
    public static void a(Activity activity, final c listener) {
        KeyboardVisibility.setKeyboardVisibilityListener(activity, listener::a);
    }
}
