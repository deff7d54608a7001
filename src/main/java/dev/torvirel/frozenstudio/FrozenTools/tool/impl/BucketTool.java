/*
 * Stores a Frozen Bucket's fluid and charge count in the item's persistent data, and turns bucket
 * actions into fill and area-drain behaviour. onBucketFill cancels vanilla filling and, only when
 * the bucket is empty, stores 100 charges of water or lava. onUse cancels the interaction and
 * removes matching fluid in a 3×3×3 cube around the clicked block, spending one charge per use
 * however many blocks were cleared. Both paths write through setChargesAndFluid, which keeps the
 * data and a "Charges:" lore line in step. The keys are static and created by the first
 * constructor, so the static readers return empty values until an instance exists.
 */
package dev.torvirel.frozenstudio.FrozenTools.tool.impl;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;
import dev.torvirel.frozenstudio.FrozenTools.util.MessageUtil;
import dev.torvirel.frozenstudio.FrozenTools.util.ParticleUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BucketTool {

    private final FrozenTools plugin;

    // capacity
    private static final int MAX_CHARGES = 100;

    // PDC keys
    private static NamespacedKey KEY_CHARGES;
    private static NamespacedKey KEY_FLUID;

    public BucketTool(FrozenTools plugin) {
        this.plugin = plugin;
        // The keys are shared by all instances and only the first construction creates them. Later
        // instances reuse them, so every item written by any instance is read the same way.
        if (KEY_CHARGES == null) {
            KEY_CHARGES = new NamespacedKey(plugin, "bucket_charges");
            KEY_FLUID   = new NamespacedKey(plugin, "bucket_fluid");
        }
    }

    // fill (vanilla fill is cancelled)

    public void onBucketFill(PlayerBucketFillEvent event, ItemStack item) {
        // The event is cancelled before any check, so vanilla filling is blocked on the "already
        // filled" path as well.
        event.setCancelled(true);

        Player player = event.getPlayer();

        // already full
        int charges = getCharges(item);
        // Any remaining charge blocks a refill. To switch fluids, the bucket must be drained down
        // to zero charges first.
        if (charges > 0) {
            player.sendMessage(MessageUtil.color(
                    plugin.getConfig().getString("messages.prefix", "") +
                    "&eYour Frozen Bucket is already filled! &7(" + charges + " charges left)"));
            return;
        }

        // determine fluid from vanilla bucket type
        String fluid = event.getItemStack().getType() == Material.LAVA_BUCKET ? "LAVA" : "WATER";

        // store fluid + full charges
        setChargesAndFluid(item, MAX_CHARGES, fluid);

        // Turns "LAVA" into "Lava" for the message.
        String fluidDisplay = fluid.substring(0, 1) + fluid.substring(1).toLowerCase();
        player.sendMessage(MessageUtil.color(
                plugin.getConfig().getString("messages.prefix", "") +
                "&aFrozen Bucket filled with &b" + fluidDisplay + "&a! &7(" + MAX_CHARGES + " drain charges)"));

        // fill sound, same as a real bucket
        try {
            player.playSound(player.getLocation(),
                    Sound.ITEM_BUCKET_FILL, 1f, 0.9f);
        } catch (Exception ignored) {}

        // chime on fill
        ParticleUtil.playChime(player);
    }

    // drain

    public void onUse(PlayerInteractEvent event, ItemStack item) {

        // The interaction is cancelled even when no block was clicked or the bucket is empty.
        event.setCancelled(true);

        Player player = event.getPlayer();
        Block clicked = event.getClickedBlock();
        if (clicked == null) return;

        int charges = getCharges(item);
        if (charges <= 0) {
            player.sendMessage(MessageUtil.color(
                    plugin.getConfig().getString("messages.prefix", "") +
                    "&cFrozen Bucket is empty! Right-click a liquid source to fill it."));
            return;
        }

        String fluid = getFluid(item);
        Material liquidType = fluid.equals("LAVA")
                ? Material.LAVA
                : Material.WATER;

        // 3×3×3 drain around the clicked block
        List<Block> drained = new ArrayList<>();
        // This scans 27 positions including the clicked block and clears only exact matches of the
        // stored fluid. A full cube of water still costs a single charge.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Block b = clicked.getRelative(dx, dy, dz);
                    if (b.getType() == liquidType) {
                        drained.add(b);
                        b.setType(Material.AIR);
                    }
                }
            }
        }

        // decrement charges (1 charge per drain action)
        int remaining = charges - 1;
        // When the last charge is spent, the fluid is cleared to "". An empty fluid makes isFilled
        // false and lets the next fill take either liquid.
        if (remaining <= 0) {
            setChargesAndFluid(item, 0, "");
            player.sendMessage(MessageUtil.color(
                    plugin.getConfig().getString("messages.prefix", "") +
                    "&eFrozen Bucket is now empty. Right-click a liquid source to refill!"));
        } else {
            setChargesAndFluid(item, remaining, fluid);
        }

        // particles on drained blocks, otherwise just a chime
        if (!drained.isEmpty()) {
            ParticleUtil.spawnOnBlocks(plugin, player, drained);
        } else {
            ParticleUtil.playChime(player);
        }

        // bucket fill sound on drain
        try {
            player.playSound(clicked.getLocation().add(0.5, 0.5, 0.5),
                    Sound.ITEM_BUCKET_FILL, 1f, 0.8f);
        } catch (Exception ignored) {}
    }

    // public static state accessors

    public static int getCharges(ItemStack item) {
        // The method returns 0 before any BucketTool instance has created the keys, as well as for
        // untagged items.
        if (item == null || KEY_CHARGES == null) return 0;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return 0;
        Integer v = meta.getPersistentDataContainer()
                .get(KEY_CHARGES, PersistentDataType.INTEGER);
        return v != null ? v : 0;
    }

    /**
     * Returns the fluid stored ("WATER" or "LAVA"), or empty string if unfilled.
     */
    public static String getFluid(ItemStack item) {
        if (item == null || KEY_FLUID == null) return "";
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return "";
        String v = meta.getPersistentDataContainer()
                .get(KEY_FLUID, PersistentDataType.STRING);
        return v != null ? v : "";
    }

    /** Returns true if the bucket holds charges and a known fluid. */
    public static boolean isFilled(ItemStack item) {
        // Both the charge count and the fluid must be set, so a bucket just emptied by onUse (0
        // charges, "") is not filled.
        return getCharges(item) > 0 && !getFluid(item).isEmpty();
    }

    // internal state writer (keeps PDC and lore in sync)

    private void setChargesAndFluid(ItemStack item, int charges, String fluid) {
        // This writes both keys on every call, then edits the existing lore instead of rebuilding
        // it, so the ToolType lines stay in place.
        if (item == null) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(KEY_CHARGES, PersistentDataType.INTEGER,  charges);
        pdc.set(KEY_FLUID,   PersistentDataType.STRING,   fluid);

        // update the lore line that shows charges
        List<String> lore = meta.getLore();
        if (lore == null) lore = new ArrayList<>();

        String chargeLine;
        // Any count of zero or less shows EMPTY and omits the fluid.
        if (charges <= 0) {
            chargeLine = MessageUtil.color("&8Charges: &cEMPTY &7— right-click liquid to refill");
        } else {
            // For example, 42 charges of WATER shows "Charges: 42 / 100 (Water)".
            chargeLine = MessageUtil.color(
                    "&8Charges: &a" + charges + " &7/ &f" + MAX_CHARGES +
                    (fluid.isEmpty() ? "" : " (" + fluid.substring(0,1) + fluid.substring(1).toLowerCase() + ")"));
        }

        // find the Charges line or insert before the first "Self Destruct" / at end
        boolean found = false;
        int selfDestructIdx = -1;
        // The loop stops at the first "Charges:" line. Otherwise it records the first "Self
        // Destruct" line, so a fresh tool's first write inserts the charges just above it and
        // later writes replace that line in place.
        for (int i = 0; i < lore.size(); i++) {
            String stripped = stripColor(lore.get(i));
            if (stripped.startsWith("Charges:")) {
                lore.set(i, chargeLine);
                found = true;
                break;
            }
            if (stripped.startsWith("Self Destruct") && selfDestructIdx < 0) selfDestructIdx = i;
        }
        if (!found) {
            if (selfDestructIdx >= 0) {
                lore.add(selfDestructIdx, chargeLine);
            } else {
                lore.add(chargeLine);
            }
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    private static String stripColor(String s) {
        // Matches either a single lowercase code or a full "§x" hex sequence. The first
        // alternative cannot match "§x", so the second one handles hex sequences.
        return s.replaceAll("§[0-9a-fk-or]|§x(§[0-9a-fA-F]){6}", "");
    }
}
