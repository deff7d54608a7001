/*
 * Turns one block broken with the drill into a 3×3 square on the plane facing the player. Each
 * extra block gets its own BlockBreakEvent so other plugins can veto it. When that event comes
 * back to this handler for the same player, the guard set makes it return at once. The face chosen
 * from pitch and yaw decides which two axes span the square.
 */
package dev.torvirel.frozenstudio.FrozenTools.tool.impl;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;
import dev.torvirel.frozenstudio.FrozenTools.util.ParticleUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class DrillTool {

    private final FrozenTools plugin;

    // players whose area break is currently in progress
    private final Set<UUID> breaking = new HashSet<>();

    public DrillTool(FrozenTools plugin) {
        this.plugin = plugin;
    }

    public void onBlockBreak(BlockBreakEvent event, ItemStack tool) {
        Player player = event.getPlayer();
        Block broken = event.getBlock();

        // break events fired below for the surrounding blocks come back here
        if (!breaking.add(player.getUniqueId())) return;

        // break the surrounding 3x3 and collect every affected block
        List<Block> affected = new ArrayList<>();
        affected.add(broken);
        try {
            // These are nine positions including the origin, which is skipped. The original event
            // breaks the origin, yet it is still listed for particles.
            for (Block b : get3x3(broken, face(player))) {
                // skip the origin, air, bedrock and blacklisted blocks
                if (b.equals(broken)) continue;
                if (b.getType().isAir()) continue;
                if (b.getType() == Material.BEDROCK) continue;
                if (isBlacklisted(b)) continue;
                // let other plugins decide whether this player may break the block
                BlockBreakEvent check = new BlockBreakEvent(b, player);
                Bukkit.getPluginManager().callEvent(check);
                if (check.isCancelled()) continue;
                affected.add(b);
                // Breaking with the tool makes drops follow that tool, for example its
                // enchantments.
                b.breakNaturally(tool);
            }
        } finally {
            breaking.remove(player.getUniqueId());
        }

        // spawn particles on every block that was mined
        ParticleUtil.spawnOnBlocks(plugin, player, affected);
    }

    private List<Block> get3x3(Block center, BlockFace face) {
        List<Block> blocks = new ArrayList<>();
        int[][] axes = axes(face);
        for (int u = -1; u <= 1; u++)
            for (int v = -1; v <= 1; v++)
                blocks.add(center.getRelative(
                        axes[0][0]*u + axes[1][0]*v,
                        axes[0][1]*u + axes[1][1]*v,
                        axes[0][2]*u + axes[1][2]*v));
        return blocks;
    }

    private int[][] axes(BlockFace face) {
        return switch (face) {
            // Looking up or down spans X and Z, facing north or south spans X and Y, and east or
            // west spans Z and Y. For example, NORTH with u=1 and v=-1 gives the offset (1,-1,0).
            case UP, DOWN    -> new int[][]{{1,0,0}, {0,0,1}};
            case NORTH, SOUTH -> new int[][]{{1,0,0}, {0,1,0}};
            default          -> new int[][]{{0,0,1}, {0,1,0}};
        };
    }

    private BlockFace face(Player player) {
        float pitch = player.getLocation().getPitch();
        // A pitch beyond ±45° picks a vertical face. Otherwise yaw is normalised into [0,360); for
        // example -90 becomes 270 and gives EAST.
        if (pitch >  45f) return BlockFace.UP;
        if (pitch < -45f) return BlockFace.DOWN;
        float yaw = ((player.getLocation().getYaw() % 360) + 360) % 360;
        if (yaw < 45f || yaw >= 315f) return BlockFace.SOUTH;
        if (yaw <  135f)              return BlockFace.WEST;
        if (yaw <  225f)              return BlockFace.NORTH;
        return BlockFace.EAST;
    }

    private boolean isBlacklisted(Block b) {
        // The list is reread from config for every surrounding block, and names that are not valid
        // materials are ignored.
        for (String s : plugin.getConfig().getStringList("tools.drill.blacklisted-blocks")) {
            try { if (Material.valueOf(s.toUpperCase()) == b.getType()) return true; }
            catch (IllegalArgumentException ignored) {}
        }
        return false;
    }
}
