/*
 * Starts the plugin in a fixed order: config and messages, tool identity, the world guard helper,
 * the database connection, then the usage tracker, then the tool listener and the /tools command.
 * Later steps rely on earlier ones: the tracker is given the already connected database, and the
 * listener reaches the tracker and world guard through this instance's accessors. Any exception
 * during startup is logged and disables the plugin. Shutdown stops the tracker before closing the
 * database.
 */
package dev.torvirel.frozenstudio.FrozenTools;

import dev.torvirel.frozenstudio.FrozenTools.command.ToolsCommand;
import dev.torvirel.frozenstudio.FrozenTools.listener.ToolListener;
import dev.torvirel.frozenstudio.FrozenTools.tool.ToolType;
import dev.torvirel.frozenstudio.FrozenTools.util.DatabaseManager;
import dev.torvirel.frozenstudio.FrozenTools.util.FoliaScheduler;
import dev.torvirel.frozenstudio.FrozenTools.util.MessageUtil;
import dev.torvirel.frozenstudio.FrozenTools.util.UsageTracker;
import dev.torvirel.frozenstudio.FrozenTools.util.WorldGuardUtil;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ============================================================
 *  FrozenTools – Main Plugin Class
 * ============================================================
 *  Tools included:
 *   FrozenDrill, FrozenTreeChopper, FrozenBucket, FrozenShovel
 */
public final class FrozenTools extends JavaPlugin {

    // ── Static reference ─────────────────────────────────────────────────
    private static FrozenTools instance;

    // ── Managers ─────────────────────────────────────────────────────────
    private DatabaseManager db;
    private UsageTracker    usageTracker;
    private WorldGuardUtil  worldGuard;

    // ====================================================================
    //  onEnable
    // ====================================================================
    @Override
    public void onEnable() {
        // Set first, so any code that calls getInstance() while startup is still running already
        // sees this plugin.
        instance = this;

        try {
            // ── 1. Config ────────────────────────────────────────────────
            saveDefaultConfig();
            // Comes after saveDefaultConfig, so on a first start the default config is already
            // written when MessageUtil is set up.
            MessageUtil.init(this);

            // ── 2. Tool identity ─────────────────────────────────────────
            ToolType.init(this);

            // ── 3. WorldGuard ────────────────────────────────────────────
            worldGuard = new WorldGuardUtil(this);

            // ── 4. Database ──────────────────────────────────────────────
            db = new DatabaseManager(this);
            // Connected before the tracker is built, because the tracker receives this same
            // manager.
            db.connect();

            // ── 5. Usage tracker ─────────────────────────────────────────
            usageTracker = new UsageTracker(this, db);
            // The tracker is both started and registered as a listener, and it is created before
            // ToolListener, whose handlers call getUsageTracker().
            usageTracker.start();
            getServer().getPluginManager().registerEvents(usageTracker, this);

            // ── 6. Event listeners ───────────────────────────────────────
            getServer().getPluginManager().registerEvents(new ToolListener(this), this);

            // ── 7. Commands ──────────────────────────────────────────────
            PluginCommand cmd = getCommand("tools");
            // A null command means plugin.yml does not declare "tools". The plugin then disables
            // itself and returns, instead of staying enabled with no way to give tools.
            if (cmd == null) {
                getLogger().severe("Cannot register /tools — check plugin.yml!");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            ToolsCommand toolsCommand = new ToolsCommand(this);
            // One object serves as both executor and tab completer.
            cmd.setExecutor(toolsCommand);
            cmd.setTabCompleter(toolsCommand);

            // ── 8. Startup banner ─────────────────────────────────────────
            getLogger().info("=========================================");
            getLogger().info("  FrozenTools v" + getDescription().getVersion() + " enabled!");
            getLogger().info("  Scheduler : " + (FoliaScheduler.isFolia() ? "Folia" : "Bukkit/Paper/Purpur"));
            getLogger().info("  Database  : " + (db.isEnabled() ? "MySQL (HikariCP)" : "NBT only"));
            getLogger().info("  Blacklist : " + getConfig().getStringList("worlds.blacklisted"));
            getLogger().info("=========================================");

        } catch (Exception e) {
            // Any failure above, including the database connect, ends here. Disabling runs
            // onDisable, which stops whatever managers were already created.
            getLogger().severe("FrozenTools failed to enable: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    // ====================================================================
    //  onDisable
    // ====================================================================
    @Override
    public void onDisable() {
        // Each manager is null-checked because startup may have failed before creating it. The
        // tracker stops before the database closes.
        if (usageTracker != null) usageTracker.stop();
        if (db           != null) db.disconnect();
        getLogger().info("FrozenTools disabled.");
    }

    // ====================================================================
    //  Accessors
    // ====================================================================

    public static FrozenTools getInstance()           { return instance; }
    /**
     * These return null for any manager whose startup step never ran.
     */
    public UsageTracker       getUsageTracker()       { return usageTracker; }
    public DatabaseManager    getDatabaseManager()    { return db; }
    public WorldGuardUtil     getWorldGuard()         { return worldGuard; }
}
