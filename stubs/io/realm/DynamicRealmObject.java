// Stand-in for Realm's DynamicRealmObject: one record read and written by field name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    final Map<String, Object> values = new HashMap<>();

    public void set(String fieldName, Object value) {
        values.put(fieldName, value);
    }

    public Object get(String fieldName) {
        return values.get(fieldName);
    }
}
