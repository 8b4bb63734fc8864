// Stand-in for Realm's RealmObject: the base of stored models. The in-memory store keeps the
// managed object itself; a deleted one is no longer valid.
package io.realm;

public abstract class RealmObject {
    transient boolean realmDeleted;

    public final boolean isValid() {
        return !realmDeleted;
    }
}
