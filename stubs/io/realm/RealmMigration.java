// Stand-in for Realm's migration step, run when a store written at a lower schema version opens.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
