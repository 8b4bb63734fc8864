// Stand-in for Realm's RealmResults: the live result of a query, run again after each committed
// write.
package io.realm;

public class RealmResults<E extends RealmObject> extends ad<E> {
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

    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        Realm.deleteAll(query.clazz, this);
        clear();
        return deleted;
    }
}
