// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** A player swaps hands; unless cancelled the held item and the off hand trade places. */
public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {

    private boolean cancelled;

    public PlayerSwapHandItemsEvent(Player player) { super(player); }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
