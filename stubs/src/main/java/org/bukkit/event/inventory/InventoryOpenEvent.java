// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;

/** A player's inventory view opens. */
public class InventoryOpenEvent {

    private final HumanEntity player;

    public InventoryOpenEvent(HumanEntity player) { this.player = player; }

    public HumanEntity getPlayer() { return player; }
}
