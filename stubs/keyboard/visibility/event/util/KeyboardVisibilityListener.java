// Stand-in for a keyboard-visibility library's listener: told when the soft keyboard opens or closes.
package keyboard.visibility.event.util;

public interface KeyboardVisibilityListener {
    void onVisibilityChanged(boolean isOpen);
}
