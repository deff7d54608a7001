// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.persistence;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Values stored on an item under namespaced keys. */
public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }

    /** Null when nothing is stored under the key; a value of another type is an error. */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object v = values.get(key);
        if (v != null && !type.getComplexType().isInstance(v))
            throw new IllegalArgumentException(key + " holds a " + v.getClass().getSimpleName());
        return type.getComplexType().cast(v);
    }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    /** Every stored key and value, for the console's inv. */
    public Map<NamespacedKey, Object> getValues() { return Collections.unmodifiableMap(values); }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }

    @Override public int hashCode() { return values.hashCode(); }
}
