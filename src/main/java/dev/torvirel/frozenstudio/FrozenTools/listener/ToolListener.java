/*
 * Listens for block breaks, bucket fills, right-clicks on blocks and item drops, and acts only
 * when the item involved is a frozen tool. Each of the three use handlers runs the same guards in
 * the same order: blacklisted world, then exhausted tool (which is also removed), then the
 * per-tool permission. A failed guard cancels the event and messages the player. Once the guards
 * pass, the handler hands off to one of the tool objects built in the constructor. The break and
 * interact paths record activity with the usage tracker before handing off; the fill path does
 * not. Dropping an exhausted tool deletes it.
 */
package dev.torvirel.frozenstudio.FrozenTools.listener;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;
import dev.torvirel.frozenstudio.FrozenTools.tool.ToolType;
import dev.torvirel.frozenstudio.FrozenTools.tool.impl.BucketTool;
import dev.torvirel.frozenstudio.FrozenTools.tool.impl.DrillTool;
import dev.torvirel.frozenstudio.FrozenTools.tool.impl.ShovelTool;
import dev.torvirel.frozenstudio.FrozenTools.tool.impl.TreeChopperTool;
import dev.torvirel.frozenstudio.FrozenTools.util.MessageUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * ============================================================
 *  ToolListener
 * ============================================================
 *  Central hub for all FrozenTools interactions.
 *
 *  Responsibilities:
 *   1. Detect tool usage and route to the correct tool impl
 *   2. World blacklist guard
 *   3. Expiry check – cancel + remove if exhausted
 *   4. Permission check – cancel + message if missing
 *   5. Activity tracking via UsageTracker
 *   6. Remove expired tools when dropped
 */
public class ToolListener implements Listener {

    private final FrozenTools plugin;

    // Tool implementations
    private final DrillTool         drill;
    private final TreeChopperTool   chopper;
    private final BucketTool        bucket;
    private final ShovelTool        shovel;

    public ToolListener(FrozenTools plugin) {
        this.plugin  = plugin;
        // Each tool object is created once per listener and reused for every event.
        this.drill   = new DrillTool(plugin);
        this.chopper = new TreeChopperTool(plugin);
        this.bucket  = new BucketTool(plugin);
        this.shovel  = new ShovelTool(plugin);
    }

    // ====================================================================
    //  BlockBreakEvent  (Drill, TreeChopper, Shovel)
    // ====================================================================
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        ItemStack held = player.getInventory().getItemInMainHand();
        // fromItem returns null for ordinary items, which ends the handler. Only the main-hand
        // item is examined; the off hand is never checked.
        ToolType  tool = ToolType.fromItem(held);
        if (tool == null) return;

        // ── Blacklist guard ─────────────────────────────────────────────
        if (plugin.getWorldGuard().isBlacklisted(event.getBlock().getWorld())) {
            // The blacklist is checked against the broken block's world, and before expiry, so an
            // exhausted tool used in a blacklisted world is not removed.
            event.setCancelled(true);
            MessageUtil.send(player, "world-blacklisted");
            return;
        }

        // ── Expiry check ────────────────────────────────────────────────
        if (ToolType.isExhausted(held)) {
            event.setCancelled(true);
            // Because the break is cancelled, the block stays in place while the exhausted tool is
            // taken away.
            player.getInventory().remove(held);
            MessageUtil.send(player, "tool-expired", "{tool}", tool.getId());
            return;
        }

        // ── Permission check ────────────────────────────────────────────
        if (!player.hasPermission("frozentools.use." + tool.getId())) {
            event.setCancelled(true);
            MessageUtil.send(player, "no-permission-tool");
            return;
        }

        // ── Track activity ──────────────────────────────────────────────
        plugin.getUsageTracker().recordActivity(player, held, player.getInventory().getHeldItemSlot());

        // ── Route to specific tool impl ─────────────────────────────────
        switch (tool) {
            // Activity is recorded only after all three guards pass, together with the held slot
            // index.
            case DRILL        -> drill.onBlockBreak(event, held);
            case TREECHOPPER  -> chopper.onBlockBreak(event, held);
            case SHOVEL       -> shovel.onBlockBreak(event, held);
            // A BUCKET held while breaking still gets here, after the guards and the activity
            // record, and does nothing more.
            default           -> { /* bucket has no break handling */ }
        }
    }

    // ====================================================================
    //  PlayerBucketFillEvent  (Empty bucket filling with fluid)
    // ====================================================================
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        Player player = event.getPlayer();
        ItemStack held = player.getInventory().getItemInMainHand();
        ToolType  tool = ToolType.fromItem(held);
        // Only the bucket tool reacts to fills. The world checked is that of the clicked block.
        if (tool != ToolType.BUCKET) return;

        // Guards
        if (plugin.getWorldGuard().isBlacklisted(event.getBlockClicked().getWorld())) {
            event.setCancelled(true);
            MessageUtil.send(player, "world-blacklisted");
            return;
        }
        if (ToolType.isExhausted(held)) {
            event.setCancelled(true);
            player.getInventory().remove(held);
            MessageUtil.send(player, "tool-expired", "{tool}", tool.getId());
            return;
        }
        // Uses a fixed node instead of building it from the tool id.
        if (!player.hasPermission("frozentools.use.bucket")) {
            event.setCancelled(true);
            MessageUtil.send(player, "no-permission-tool");
            return;
        }

        // Unlike the break and interact paths, a fill records no activity before handing off.
        bucket.onBucketFill(event, held);
    }

    // ====================================================================
    //  PlayerInteractEvent  (Bucket place on right-click)
    // ====================================================================
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Air clicks and left clicks are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack held = player.getInventory().getItemInMainHand();
        ToolType  tool = ToolType.fromItem(held);
        if (tool != ToolType.BUCKET) return;
        // An empty frozen bucket is ignored here, because filling is handled in onBucketFill.
        if (!BucketTool.isFilled(held)) return;
        // Checked before getWorld() is called on the clicked block below.
        if (event.getClickedBlock() == null) return;

        // Guards
        if (plugin.getWorldGuard().isBlacklisted(event.getClickedBlock().getWorld())) {
            event.setCancelled(true);
            MessageUtil.send(player, "world-blacklisted");
            return;
        }
        if (ToolType.isExhausted(held)) {
            event.setCancelled(true);
            player.getInventory().remove(held);
            MessageUtil.send(player, "tool-expired", "{tool}", tool.getId());
            return;
        }
        if (!player.hasPermission("frozentools.use.bucket")) {
            event.setCancelled(true);
            MessageUtil.send(player, "no-permission-tool");
            return;
        }

        // Track usage of placing
        plugin.getUsageTracker().recordActivity(player, held, player.getInventory().getHeldItemSlot());
        bucket.onUse(event, held);
    }

    // ====================================================================
    //  PlayerDropItemEvent  (Prevent dropping expired frozen tools)
    // ====================================================================
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemDrop(PlayerDropItemEvent event) {
        // MONITOR with ignoreCancelled means this handler runs last and sees only drops that no
        // other listener cancelled.
        ItemStack dropped = event.getItemDrop().getItemStack();
        // isFrozenTool is tested first, so ordinary items never reach the expiry check.
        if (ToolType.isFrozenTool(dropped) && ToolType.isExhausted(dropped)) {
            // Expired tool dropped – remove it from inventory
            event.setCancelled(true);
            // A cancelled drop returns the item to the inventory. So the spawned entity is removed
            // and the stack is then taken out with removeItem, leaving the expired tool in neither
            // place.
            event.getItemDrop().remove();
            event.getPlayer().getInventory().removeItem(dropped);
        }
    }
}
