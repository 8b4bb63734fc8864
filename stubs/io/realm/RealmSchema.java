// Stand-in for Realm's schema: the classes a migration reads, adds and removes, by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    /** The class of this name (get); an empty one when not seen yet. */
    public RealmObjectSchema a(String className) {
        RealmObjectSchema schema = classes.get(className);
        return schema != null ? schema : b(className);
    }

    /** Adds a class of this name (create). */
    public RealmObjectSchema b(String className) {
        RealmObjectSchema schema = new RealmObjectSchema();
        classes.put(className, schema);
        return schema;
    }

    /** Drops the class of this name with its records (remove). */
    public void c(String className) {
        classes.remove(className);
    }
}
