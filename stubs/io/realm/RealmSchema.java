// Stand-in for Realm's schema: the classes a migration reads, adds and removes, by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    /** The class of this name; an empty one when not seen yet. */
    public RealmObjectSchema get(String className) {
        RealmObjectSchema schema = classes.get(className);
        return schema != null ? schema : create(className);
    }

    /** Adds a class of this name. */
    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema();
        classes.put(className, schema);
        return schema;
    }

    /** Drops the class of this name with its records. */
    public void remove(String className) {
        classes.remove(className);
    }
}
