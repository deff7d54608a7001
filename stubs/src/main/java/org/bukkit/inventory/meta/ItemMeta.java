// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/** An item's name, lore, enchantments, flags and stored data. */
public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private PersistentDataContainer data = new PersistentDataContainer();

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { displayName = name; }

    /** A copy, or null when the item has no lore. */
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    /**
     * A read-only view that later addEnchant calls show through, where Bukkit hands back a fixed
     * copy.
     */
    public Map<Enchantment, Integer> getEnchants() { return Collections.unmodifiableMap(enchants); }

    /** The stand-in's enchantments know no maximum level, so every level is taken. */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        enchants.put(ench, level);
        // True even when the enchantment already had this level, whereas Bukkit answers whether
        // the meta changed.
        return true;
    }

    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }

    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.setLore(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
                && m.enchants.equals(enchants) && m.flags.equals(flags) && m.unbreakable == unbreakable
                && m.data.equals(data);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, enchants, flags, unbreakable, data); }
}
