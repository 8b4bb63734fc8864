// Stand-in for Realm's class schema: fields and records of one class, changed by a migration.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();
    private final List<DynamicRealmObject> records = new ArrayList<>();
    private String primaryKey;

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        fields.put(fieldName, fieldType);
        return this;
    }

    /** Makes the field the primary key. */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        primaryKey = fieldName;
        return this;
    }

    /** Runs the function on every record. */
    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject record : records) {
            function.apply(record);
        }
        return this;
    }

    /** Drops a field from the class and its records. */
    public RealmObjectSchema removeField(String fieldName) {
        fields.remove(fieldName);
        for (DynamicRealmObject record : records) {
            record.values.remove(fieldName);
        }
        return this;
    }

    /** Renames a field in the class and its records. */
    public RealmObjectSchema renameField(String currentName, String newName) {
        fields.put(newName, fields.remove(currentName));
        for (DynamicRealmObject record : records) {
            record.values.put(newName, record.values.remove(currentName));
        }
        if (currentName.equals(primaryKey)) {
            primaryKey = newName;
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
