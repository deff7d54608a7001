// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** A player; what reaches them is printed on the console as "[name] text". */
public class Player extends HumanEntity implements CommandSender {

    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location;
    private boolean online;
    private boolean op;

    public Player(String name, Location location) {
        this.name = name;
        // An offline-mode server derives the id from the name, so a player keeps it across joins.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    /** A permission set for this player wins; otherwise plugin.yml's default decides (ops only if none). */
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        if (set != null) return set;
        String def = String.valueOf(Bukkit.getServer().getPermissionDefault(node));
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public void setPermission(String node, boolean value) { permissions.put(node, value); }

    public void setOp(boolean op) { this.op = op; }

    public PlayerInventory getInventory() { return inventory; }

    public World getWorld() { return location.getWorld(); }

    /** A copy: changing it does not move the player. */
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }

    public void teleport(Location to) { location = to; }

    @Override public String getName() { return name; }

    public UUID getUniqueId() { return id; }

    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    @Override public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + ChatColor.stripColor(message));
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[" + name + "] sound " + sound);
    }
}
