/*
 * Fells a whole connected group of log-like blocks when one of them is broken. A static set of
 * materials is built once from name patterns. onBlockBreak flood-fills breadth-first from the
 * broken block through all 26 neighbours, stops expanding at the configured cap, breaks every
 * found block except the origin with the held tool, and passes the full set to ParticleUtil.
 */
package dev.torvirel.frozenstudio.FrozenTools.tool.impl;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;
import dev.torvirel.frozenstudio.FrozenTools.util.ParticleUtil;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class TreeChopperTool {

    private final FrozenTools plugin;

    /**
     * The static block fills this set once, and afterwards it is only read.
     */
    private static final Set<Material> LOGS = new HashSet<>();

    static {
        for (String t : new String[]{"OAK","SPRUCE","BIRCH","JUNGLE","ACACIA","DARK_OAK","MANGROVE","CHERRY","PALE_OAK"}) {
            add(t + "_LOG");
            add(t + "_WOOD");
            add("STRIPPED_" + t + "_LOG");
            add("STRIPPED_" + t + "_WOOD");
        }

        for (String t : new String[]{"CRIMSON","WARPED"}) {
            add(t + "_STEM");
            add(t + "_HYPHAE");
            add("STRIPPED_" + t + "_STEM");
            add("STRIPPED_" + t + "_HYPHAE");
        }
        add("BAMBOO"); add("BAMBOO_BLOCK"); add("STRIPPED_BAMBOO_BLOCK");
    }

    /**
     * valueOf throws for names the running Material enum lacks, so those are skipped and the set
     * holds only existing materials.
     */
    private static void add(String name) {
        try { LOGS.add(Material.valueOf(name)); }
        catch (Exception ignored) {}
    }

    public TreeChopperTool(FrozenTools plugin) { this.plugin = plugin; }

    public void onBlockBreak(BlockBreakEvent event, ItemStack tool) {
        Block origin  = event.getBlock();
        Player player = event.getPlayer();
        if (!LOGS.contains(origin.getType())) return;

        // The cap defaults to 500 blocks.
        int max = plugin.getConfig().getInt("tools.treechopper.max-logs", 500);
        // The insertion-ordered set doubles as the visited set and keeps breadth-first discovery
        // order, so blocks break nearest-first.
        Set<Block> found = new LinkedHashSet<>();
        Queue<Block> q = new ArrayDeque<>();
        q.add(origin); found.add(origin);

        // The cap is tested before each block is expanded, so one expansion can still add up to 26
        // blocks beyond max.
        while (!q.isEmpty() && found.size() < max) {
            Block cur = q.poll();
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        // Edge and corner neighbours count, so diagonal branches join the group.
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        Block nb = cur.getRelative(dx, dy, dz);
                        if (!found.contains(nb) && LOGS.contains(nb.getType())) {
                            found.add(nb); q.add(nb);
                        }
                    }
        }

        // The origin is left out because the triggering event breaks it.
        for (Block b : found)
            if (!b.equals(origin)) b.breakNaturally(tool);

        ParticleUtil.spawnOnBlocks(plugin, player, found);
    }
}
