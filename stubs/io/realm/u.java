// Stand-in for Realm's obfuscated change listener u: told after each committed write.
package io.realm;

public interface u<T> {
    void a(T element);
}
