// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit;

import org.bukkit.enchantments.Enchantment;

/** Looks up a game object by its key; null when there is none. */
public interface Registry<T> {

    Registry<Enchantment> ENCHANTMENT = Enchantment::getByKey;

    T get(NamespacedKey key);
}
