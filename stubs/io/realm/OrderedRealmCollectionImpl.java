// Stand-in for Realm's OrderedRealmCollectionImpl (the base of RealmResults): a list with change
// listeners, told after each committed write.
package io.realm;

import java.util.ArrayList;
import java.util.List;

abstract class OrderedRealmCollectionImpl<E> extends ArrayList<E> {
    final List<RealmChangeListener<?>> listeners = new ArrayList<>();

    /** The first element. */
    public E first() {
        return get(0);
    }

    @SuppressWarnings("unchecked")
    void notifyListeners() {
        for (RealmChangeListener<?> listener : new ArrayList<>(listeners)) {
            ((RealmChangeListener<Object>) listener).onChange(this);
        }
    }
}
