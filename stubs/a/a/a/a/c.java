// Stand-in for an obfuscated keyboard-visibility library's listener (c): a(isOpen) is told when the
// soft keyboard opens or closes.
package a.a.a.a;

public interface c {
    void a(boolean isOpen);
}
