// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** The enchantments that config.yml names. */
public final class Enchantment {

    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();

    public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");

    private final NamespacedKey key;

    private Enchantment(String key) {
        this.key = NamespacedKey.minecraft(key);
        BY_NAME.put(key.toUpperCase(), this);
    }

    public NamespacedKey getKey() { return key; }

    /** The enchantment whose upper-case name this is, or null. */
    public static Enchantment getByName(String name) { return BY_NAME.get(name); }

    public static Enchantment getByKey(NamespacedKey key) {
        Enchantment e = BY_NAME.get(key.getKey().toUpperCase());
        return e != null && e.key.equals(key) ? e : null;
    }
}
