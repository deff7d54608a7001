// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;

/** A player drags a stack across an open inventory. */
public class InventoryDragEvent {

    private final HumanEntity who;
    private final ItemStack oldCursor;

    public InventoryDragEvent(HumanEntity who, ItemStack oldCursor) {
        this.who = who;
        this.oldCursor = oldCursor;
    }

    public HumanEntity getWhoClicked() { return who; }

    public ItemStack getOldCursor() { return oldCursor; }
}
