// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;

/** A player clicks a slot of an open inventory. */
public class InventoryClickEvent {

    private final HumanEntity who;
    private final ItemStack cursor;
    private final ItemStack current;

    public InventoryClickEvent(HumanEntity who, ItemStack cursor, ItemStack current) {
        this.who = who;
        this.cursor = cursor;
        this.current = current;
    }

    public HumanEntity getWhoClicked() { return who; }

    public ItemStack getCursor() { return cursor; }

    public ItemStack getCurrentItem() { return current; }
}
