// Stand-in for a keyboard-visibility library's listener: told when the soft keyboard shows or hides.
package lib.keyboard.visibility.event;

public interface KeyboardVisibilityListener {
    void onVisibilityChanged(boolean isShown);
}
