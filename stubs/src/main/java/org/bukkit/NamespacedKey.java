// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit;

import java.util.Objects;

import org.bukkit.plugin.Plugin;

/** A namespace:key pair, equal by value; stored item data is looked up by it. */
public final class NamespacedKey {

    private final String namespace;
    private final String key;

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(), key.toLowerCase()); }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    public String getKey() { return key; }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override public int hashCode() { return Objects.hash(namespace, key); }

    @Override public String toString() { return namespace + ":" + key; }
}
