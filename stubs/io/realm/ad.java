// Stand-in for Realm's obfuscated ordered collection ad (the base of RealmResults): a list with
// change listeners, told after each committed write.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public abstract class ad<E> extends ArrayList<E> {
    private final List<Object> listeners = new ArrayList<>();

    /** Adds a change listener. */
    public void addChangeListener(u<ad<E>> listener) {
        listeners.add(listener);
    }

    /** Adds a change listener. */
    public void addChangeListener(RealmChangeListener<ad<E>> listener) {
        listeners.add(listener);
    }

    /** The first element. */
    public E first() {
        return get(0);
    }

    @SuppressWarnings("unchecked")
    void notifyListeners() {
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof u) {
                ((u<ad<E>>) listener).a(this);
            } else {
                ((RealmChangeListener<ad<E>>) listener).onChange(this);
            }
        }
    }
}
