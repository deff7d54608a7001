/*
 * Breaks a 3x3 square of blocks around a broken block when that block passes a configured material
 * filter. onBlockBreak picks the square's plane from where the player is looking (face, then axes)
 * and collects the nine cells with get3x3. It breaks each allowed neighbour with the held tool,
 * then passes the origin and the broken blocks to ParticleUtil for effects. The event breaks the
 * origin itself, and isAllowed re-reads the config list on every check.
 */
package dev.torvirel.frozenstudio.FrozenTools.tool.impl;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;
import dev.torvirel.frozenstudio.FrozenTools.util.ParticleUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class ShovelTool {

    private final FrozenTools plugin;

    public ShovelTool(FrozenTools plugin) { this.plugin = plugin; }

    public void onBlockBreak(BlockBreakEvent event, ItemStack tool) {
        Player player = event.getPlayer();
        Block origin  = event.getBlock();
        // The origin must pass the same filter, or no extra block breaks and no effects play.
        if (!isAllowed(origin)) return;

        List<Block> targets = new ArrayList<>();
        targets.add(origin);

        for (Block b : get3x3(origin, face(player))) {
            // The origin is skipped because the event breaks it, and air and bedrock cells never
            // break.
            if (b.equals(origin) || b.getType().isAir() || b.getType() == Material.BEDROCK) continue;
            if (isAllowed(b)) {
                targets.add(b);
                b.breakNaturally(tool);
            }
        }

        ParticleUtil.spawnOnBlocks(plugin, player, targets);
    }

    private List<Block> get3x3(Block o, BlockFace f) {
        List<Block> r = new ArrayList<>();
        // The two rows are unit vectors spanning the plane. For NORTH, a is {1,0,0},{0,1,0}, so
        // i=1, j=-1 gives the offset (1,-1,0).
        int[][] a = axes(f);
        for (int i = -1; i <= 1; i++)
            for (int j = -1; j <= 1; j++)
                r.add(o.getRelative(
                        a[0][0]*i + a[1][0]*j, a[0][1]*i + a[1][1]*j,
                        a[0][2]*i + a[1][2]*j
                ));
        return r;
    }

    private int[][] axes(BlockFace f) {
        return switch (f) {
            // UP and DOWN share the horizontal X–Z plane, NORTH and SOUTH use X–Y, and every other
            // face falls to Z–Y.
            case UP, DOWN    -> new int[][]{{1,0,0},{0,0,1}};
            case NORTH,SOUTH -> new int[][]{{1,0,0},{0,1,0}};
            default          -> new int[][]{{0,0,1},{0,1,0}};
        };
    }

    private BlockFace face(Player p) {
        float pitch = p.getLocation().getPitch();
        // A pitch beyond 45 degrees either way counts as vertical, and yaw is ignored.
        if (pitch > 45) return BlockFace.UP;
        if (pitch < -45) return BlockFace.DOWN;
        // Folds any yaw into 0 to 360 so negative values land in the same quadrants. For example,
        // -90 becomes 270, which maps to EAST.
        float yaw = ((p.getLocation().getYaw() % 360) + 360) % 360;
        if (yaw < 45 || yaw >= 315) return BlockFace.SOUTH;
        if (yaw < 135) return BlockFace.WEST;
        if (yaw < 225) return BlockFace.NORTH;
        return BlockFace.EAST;
    }

    private boolean isAllowed(Block b) {
        List<String> list = plugin.getConfig().getStringList("tools.shovel.allowed-blocks");
        // An empty or absent list allows every material.
        if (list.isEmpty()) return true;
        // Names are upper-cased before lookup, and unknown names are skipped rather than failing
        // the check.
        for (String n : list)
            try { if (Material.valueOf(n.toUpperCase()) == b.getType()) return true; }
            catch (IllegalArgumentException ignored) {}
        return false;
    }
}
