// Stand-in for Realm's RealmResults: the live result of a query, run again after each committed
// write.
package io.realm;

public class RealmResults<E extends RealmObject> extends OrderedRealmCollectionImpl<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        refresh();
        Realm.track(this);
    }

    void refresh() {
        clear();
        addAll(query.run());
    }

    /** Adds a change listener. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        Realm.deleteAll(query.clazz, this);
        clear();
        return deleted;
    }
}
