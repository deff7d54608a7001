/*
 * Plays feedback for blocks a tool broke. The player hears a chime, then three particle waves fire
 * at every block centre: at once, after 10 ticks and after 20 ticks, each fainter than the last.
 */
package dev.torvirel.frozenstudio.FrozenTools.util;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public final class ParticleUtil {

    private ParticleUtil() {}

    public static void spawnOnBlocks(FrozenTools plugin, Player player,
                                     Collection<Block> blocks) {
        // Null or empty input plays no sound and spawns no particles.
        if (blocks == null || blocks.isEmpty()) return;

        // Play chime sound immediately
        playChime(player);

        // Get all block centers
        List<Location> centers = blocks.stream()
                .map(b -> b.getLocation().add(0.5, 0.5, 0.5))
                .toList();

        // Wave 1: immediate
        for (Location loc : centers)
            burst(loc.getWorld(), loc, 6, 0.25, 0.04);

        // Wave 2: 10 ticks delay — smaller burst
        FoliaScheduler.runLater(plugin, () -> {
            // Centres are computed once before scheduling and captured by the delayed waves, so
            // later waves hit the same spots after the blocks are gone.
            for (Location loc : centers)
                burst(loc.getWorld(), loc, 3, 0.20, 0.02);
        }, 10L);

        // Wave 3: 20 ticks delay — final faint shimmer
        FoliaScheduler.runLater(plugin, () -> {
            for (Location loc : centers)
                burst(loc.getWorld(), loc, 1, 0.10, 0.01);
        }, 20L);
    }

    /**
     * If the amethyst chime throws, a lower-pitched amethyst step sound is tried, and a second
     * failure is ignored.
     */
    public static void playChime(Player player) {
        try {
            player.playSound(player.getLocation(),
                    Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 1.2f);
        } catch (Exception e) {
            try {
                player.playSound(player.getLocation(),
                        Sound.BLOCK_AMETHYST_CLUSTER_STEP, 1f, 0.8f);
            } catch (Exception ignored) {}
        }
    }

    private static void burst(World world, Location l, int count,
                              double offset, double speed) {
        // Locations without a world are skipped.
        if (world == null) return;
        try {
            // The offset spreads particles equally on all three axes and the last argument is
            // their speed. Errors are swallowed so one failing location does not stop the rest.
            world.spawnParticle(Particle.DRAGON_BREATH,
                    l, count, offset, offset, offset, speed);
        } catch (Exception ignored) {}
    }
}
