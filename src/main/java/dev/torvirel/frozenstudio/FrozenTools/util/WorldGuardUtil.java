/*
 * Keeps a lower-cased set of world names from the "worlds.blacklisted" config list and checks a
 * world against it case-insensitively; the constructor loads it once and reload rebuilds it from
 * the current config.
 */
package dev.torvirel.frozenstudio.FrozenTools.util;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.World;

public final class WorldGuardUtil {

    private final FrozenTools plugin;
    private final Set<String> blacklisted = new HashSet<>();

    public WorldGuardUtil(FrozenTools plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        blacklisted.clear();
        for (String w : plugin.getConfig().getStringList("worlds.blacklisted"))
            blacklisted.add(w.toLowerCase());
        plugin.getLogger().info("[FrozenTools] Blacklisted worlds: " + blacklisted);
    }

    public boolean isBlacklisted(World world) {
        // A null world counts as not blacklisted.
        if (world == null) return false;
        return blacklisted.contains(world.getName().toLowerCase());
    }
}
