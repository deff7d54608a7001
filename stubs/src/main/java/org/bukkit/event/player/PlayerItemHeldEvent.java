// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player picks another hotbar slot. */
public class PlayerItemHeldEvent extends PlayerEvent {

    private final int previous;

    public PlayerItemHeldEvent(Player player, int previous) {
        super(player);
        this.previous = previous;
    }

    public int getPreviousSlot() { return previous; }
}
