// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** An item of one material with its meta; equal to another by value. */
public class ItemStack {

    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = type.isAir() ? null : new ItemMeta();
    }

    public Material getType() { return type; }

    /** A copy: changes reach the item only through setItemMeta. Air has none. */
    public ItemMeta getItemMeta() { return meta == null ? null : meta.clone(); }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemStack s && s.type == type && Objects.equals(s.meta, meta);
    }

    @Override public int hashCode() { return Objects.hash(type, meta); }
}
