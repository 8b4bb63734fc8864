// Stand-in for Realm's DynamicRealmObject: one record read and written by field name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    final Map<String, Object> values = new HashMap<>();

    /** Sets a field (set). */
    public void a(String fieldName, Object value) {
        values.put(fieldName, value);
    }

    /** Reads a field (get). */
    public Object a(String fieldName) {
        return values.get(fieldName);
    }
}
