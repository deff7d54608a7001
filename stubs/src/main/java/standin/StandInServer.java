// Stand-in for the Minecraft (Paper/Bukkit) server program, which can't be had here: it loads the plugins
// in plugins/, ticks 20 times a second, and takes console lines, both plugin commands and the host
// commands that stand for what players do in the game.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {

    private final File folder;
    private final Server server;
    private final PluginManager events;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console;
    private volatile boolean running = true;

    /** A server whose folder holds plugins/, printing its console to out. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.server = new Server(out);
        this.events = server.getPluginManager();
        this.console = new CommandSender() {
            @Override public void sendMessage(String message) { server.print(ChatColor.stripColor(message)); }
            @Override public String getName() { return "CONSOLE"; }
        };
    }

    /** Started in a server folder: loads plugins/*.jar, then runs typed lines and ticks until `stop`. */
    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(new File("."), System.out);
        s.loadPlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {}
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        while (s.running) {
            long next = System.nanoTime() + 50_000_000L;
            // One typed line a tick, so that what a line schedules has run before the next line.
            String line = lines.poll();
            if (line != null) s.run(line);
            if (s.running) s.tick();
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        System.exit(0);
    }

    public void loadPlugins() {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Jars are taken in file-name order, and each plugin is enabled as soon as it is loaded;
        // Bukkit orders plugins by their declared dependencies and enables them only after all of
        // them have loaded.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader()));
            } catch (Exception e) {
                server.print("[SEVERE] Could not load " + jar.getName() + ": " + e);
            }
        }
    }

    /** Loads the plugin whose plugin.yml the class loader holds, registers its commands and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile d;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("no plugin.yml");
            d = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, d, new File(folder, "plugins/" + d.getName()), loader);
        d.getCommands().forEach((name, info) -> server.register(new PluginCommand(name, plugin,
                String.valueOf(info == null ? "/" + name : info.getOrDefault("usage", "/" + name)))));
        server.addPermissionDefaults(d.getPermissionDefaults());
        server.print("[INFO] Enabling " + d.getName() + " v" + d.getVersion());
        plugin.setEnabled(true);
        plugins.add(plugin);
        return plugin;
    }

    /** One tick of the main thread. */
    public void tick() { server.getScheduler().tick(); }

    /** Runs one console line: a plugin command as the console, else a host command. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (w[0].isEmpty() || dispatch(console, line)) return;
            switch (w[0].toLowerCase()) {
                case "join" -> server.print(server.join(w[1]).getName() + " joined the game");
                case "quit" -> {
                    Player p = player(w[1]);
                    events.callEvent(new PlayerQuitEvent(p));
                    p.setOnline(false);
                    server.print(p.getName() + " left the game");
                }
                case "op" -> {
                    player(w[1]).setOp(true);
                    server.print("Made " + w[1] + " a server operator");
                }
                case "perm" -> player(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
                case "as" -> {
                    Player p = player(w[1]);
                    if (!dispatch(p, rest(line, 2))) p.sendMessage("Unknown command.");
                }
                case "tab" -> {
                    CommandSender s = w[1].equalsIgnoreCase("console") ? console : player(w[1]);
                    server.print("Completions: " + String.join(", ", tabComplete(s, rest(line, 2))));
                }
                case "world" -> {
                    Player p = player(w[1]);
                    Location l = p.getLocation();
                    p.teleport(new Location(server.getWorld(w[2]), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch()));
                }
                case "look" -> {
                    Player p = player(w[1]);
                    Location l = p.getLocation();
                    p.teleport(new Location(l.getWorld(), l.getX(), l.getY(), l.getZ(),
                            Float.parseFloat(w[3]), Float.parseFloat(w[2])));
                }
                case "hold" -> {
                    Player p = player(w[1]);
                    int slot = Integer.parseInt(w[2]);
                    if (slot < 0 || slot > 8) throw new IllegalArgumentException("a hotbar slot is 0-8");
                    // The new slot is set even when a listener cancels the event, unlike Bukkit,
                    // where a cancelled PlayerItemHeldEvent keeps the player on the old slot.
                    events.callEvent(new PlayerItemHeldEvent(p, p.getInventory().getHeldItemSlot()));
                    p.getInventory().setHeldItemSlot(slot);
                }
                case "fill" -> {
                    Material type = Material.valueOf(w[8].toUpperCase());
                    box(w).forEach(b -> b.setType(type));
                }
                case "blocks" -> server.print(box(w).stream()
                        .collect(Collectors.groupingBy(Block::getType, () -> new EnumMap<>(Material.class), Collectors.counting()))
                        .entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining(", ")));
                case "break" -> {
                    Player p = player(w[1]);
                    Block b = block(p, w);
                    BlockBreakEvent e = new BlockBreakEvent(b, p);
                    events.callEvent(e);
                    if (!e.isCancelled()) b.setType(Material.AIR);
                }
                case "click" -> {
                    Player p = player(w[1]);
                    click(p, block(p, w));
                }
                case "drop" -> drop(player(w[1]));
                case "swap" -> {
                    Player p = player(w[1]);
                    PlayerSwapHandItemsEvent e = new PlayerSwapHandItemsEvent(p);
                    events.callEvent(e);
                    if (e.isCancelled()) return;
                    PlayerInventory inv = p.getInventory();
                    ItemStack main = inv.getItem(inv.getHeldItemSlot());
                    inv.setItem(inv.getHeldItemSlot(), inv.getItem(PlayerInventory.OFF_HAND));
                    inv.setItem(PlayerInventory.OFF_HAND, main);
                }
                case "open" -> events.callEvent(new InventoryOpenEvent(player(w[1])));
                case "invclick" -> {
                    Player p = player(w[1]);
                    events.callEvent(new InventoryClickEvent(p, null, p.getInventory().getItem(Integer.parseInt(w[2]))));
                }
                case "drag" -> {
                    Player p = player(w[1]);
                    events.callEvent(new InventoryDragEvent(p, p.getInventory().getItem(Integer.parseInt(w[2]))));
                }
                case "inv" -> printInventory(player(w[1]));
                case "stop" -> stop();
                default -> server.print("Unknown command: " + w[0]);
            }
        } catch (RuntimeException e) {
            server.print("Could not run '" + line.trim() + "': " + e);
        }
    }

    /** Disables the plugins, last loaded first, and lets async tasks finish. */
    public void stop() {
        running = false;
        server.print("Stopping the server");
        for (int i = plugins.size() - 1; i >= 0; i--) {
            server.print("[INFO] Disabling " + plugins.get(i).getName());
            events.disablePlugin(plugins.get(i));
        }
        try {
            server.getScheduler().shutdown();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs a plugin command line; false when its first word names none. */
    private boolean dispatch(CommandSender sender, String line) {
        String[] w = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = server.getPluginCommand(w[0]);
        if (command == null) return false;
        command.execute(sender, w[0], Arrays.copyOfRange(w, 1, w.length));
        return true;
    }

    /** What tab completion offers for the line as typed; a trailing space starts an empty argument. */
    private List<String> tabComplete(CommandSender sender, String line) {
        String[] w = line.replaceFirst("^\\s*/?", "").split(" ", -1);
        if (w.length == 1)
            return server.getCommandNames().stream().filter(n -> n.startsWith(w[0].toLowerCase())).toList();
        PluginCommand command = server.getPluginCommand(w[0]);
        return command == null ? List.of() : command.tabComplete(sender, w[0], Arrays.copyOfRange(w, 1, w.length));
    }

    /** An empty BUCKET on WATER or LAVA fills unless the interact or the fill event is cancelled. */
    private void click(Player p, Block b) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b);
        events.callEvent(e);
        Material liquid = b.getType();
        PlayerInventory inv = p.getInventory();
        if (e.isCancelled() || inv.getItemInMainHand().getType() != Material.BUCKET
                || (liquid != Material.WATER && liquid != Material.LAVA)) return;
        PlayerBucketFillEvent fill = new PlayerBucketFillEvent(p, b,
                new ItemStack(liquid == Material.WATER ? Material.WATER_BUCKET : Material.LAVA_BUCKET));
        events.callEvent(fill);
        if (fill.isCancelled()) return;
        b.setType(Material.AIR);
        inv.setItem(inv.getHeldItemSlot(), fill.getItemStack());
    }

    private void drop(Player p) {
        PlayerInventory inv = p.getInventory();
        ItemStack held = inv.getItem(inv.getHeldItemSlot());
        if (held == null || held.getType().isAir()) return;
        Item item = new Item(held);
        PlayerDropItemEvent e = new PlayerDropItemEvent(p, item);
        events.callEvent(e);
        if (e.isCancelled()) return;
        inv.setItem(inv.getHeldItemSlot(), null);
        if (!item.isDead()) p.getWorld().dropItemNaturally(p.getLocation(), held);
    }

    private void printInventory(Player p) {
        PlayerInventory inv = p.getInventory();
        boolean empty = true;
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item == null || item.getType().isAir()) continue;
            empty = false;
            ItemMeta meta = item.getItemMeta();
            String name = meta.getDisplayName();
            server.print("slot " + slot + ": " + item.getType() + (name != null ? " \"" + ChatColor.stripColor(name) + "\"" : ""));
            if (meta.getLore() != null) meta.getLore().forEach(l -> server.print("  | " + ChatColor.stripColor(l)));
            meta.getEnchants().forEach((ench, level) -> server.print("  enchantment " + ench.getKey() + " " + level));
            meta.getPersistentDataContainer().getValues().forEach((k, v) -> server.print("  " + k + " = " + v));
        }
        if (empty) server.print(p.getName() + "'s inventory is empty");
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static Block block(Player p, String[] w) {
        return p.getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
    }

    /** The blocks of the box whose corners x1 y1 z1 x2 y2 z2 are words 2-7, in the world that word 1 names. */
    private List<Block> box(String[] w) {
        World world = server.getWorld(w[1]);
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(w[2 + i]);
        List<Block> blocks = new ArrayList<>();
        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++)
            for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++)
                for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) blocks.add(world.getBlockAt(x, y, z));
        return blocks;
    }

    /** The line after its first n words, trailing spaces kept. */
    private static String rest(String line, int n) {
        return line.replaceFirst("^\\s*(\\S+\\s+){" + n + "}", "");
    }
}
