/*
 * Collects key-value pairs through chained put calls and turns them into a request map whose keys
 * are wrapped as productExtras[key], so "color" becomes "productExtras[color]".
 */
package id.paprika.paprika.helper;

import java.util.HashMap;
import java.util.Map;

public class ExtrasBuilder {
    private HashMap<String, Object> extras = new HashMap<>();

    public ExtrasBuilder() {

    }

    /**
     * A repeated key replaces the earlier value, since entries live in a HashMap.
     */
    public ExtrasBuilder put(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    public HashMap<String, Object> toRequestMap() {
        HashMap<String, Object> mapped = new HashMap<>();
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            String key = "productExtras[" + entry.getKey() + "]";
            mapped.put(key, entry.getValue());
        }
        return mapped;
    }
}
