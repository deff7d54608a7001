// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The state of the running stand-in server: players, worlds, commands, permissions and its output. */
public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** Every player who ever joined, by lower-cased name; quitting only marks them offline. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PrintStream out;

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** The online player with this name, ignoring case, or null. */
    public Player getPlayerExact(String name) {
        Player p = players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    /** A player joins: a new one stands at 0 64 0 in "world", a known one comes back as they left. */
    public Player join(String name) {
        Player p = players.computeIfAbsent(name.toLowerCase(),
                n -> new Player(name, new Location(getWorld("world"), 0, 64, 0, 0, 0)));
        p.setOnline(true);
        return p;
    }

    /** The world of that name, made (all air) on first use. */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, World::new); }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    public List<String> getCommandNames() { return List.copyOf(commands.keySet()); }

    public void register(PluginCommand command) { commands.put(command.getName().toLowerCase(), command); }

    public void addPermissionDefaults(Map<String, String> defaults) { permissionDefaults.putAll(defaults); }

    /** plugin.yml's default for a permission node: "true", "false", "op", "not op", or null if none says. */
    public String getPermissionDefault(String node) { return permissionDefaults.get(node); }

    /** One line of the server's console output. */
    public void print(String line) { out.println(line); }
}
