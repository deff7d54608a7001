// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/** An empty bucket takes a liquid; unless cancelled the source goes and the bucket becomes getItemStack(). */
public class PlayerBucketFillEvent extends PlayerEvent implements Cancellable {

    private final Block clicked;
    private final ItemStack filled;
    private boolean cancelled;

    public PlayerBucketFillEvent(Player player, Block clicked, ItemStack filled) {
        super(player);
        this.clicked = clicked;
        this.filled = filled;
    }

    public Block getBlockClicked() { return clicked; }

    public ItemStack getItemStack() { return filled; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
