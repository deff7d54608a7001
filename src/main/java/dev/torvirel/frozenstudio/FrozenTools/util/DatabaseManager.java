/*
 * Stores per-player, per-tool-type millisecond counters in a MySQL table through a Hikari
 * connection pool. connect reads the database section of the plugin config, opens the pool,
 * creates the table if absent and sets enabled. Every other data method returns early, or returns
 * -1, until that has succeeded. Each query borrows a pooled connection and returns it through
 * try-with-resources. Rows are keyed by player UUID plus tool type, so a player holds at most one
 * row per type.
 */
package dev.torvirel.frozenstudio.FrozenTools.util;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;

public class DatabaseManager {

    /**
     * The table name is concatenated into every statement, while row values always go through
     * placeholders.
     */
    private static final String TABLE = "frozen_tools_usage";

    private final FrozenTools     plugin;
    private       HikariDataSource ds;
    /**
     * All data methods check this flag. It becomes true only after the pool opened and the table
     * statement ran.
     */
    private       boolean          enabled = false;

    public DatabaseManager(FrozenTools plugin) { this.plugin = plugin; }

    public boolean connect() {
        FileConfiguration cfg = plugin.getConfig();
        // With the database disabled in config, ds stays null and enabled stays false.
        if (!cfg.getBoolean("database.enabled", false)) {
            plugin.getLogger().info("[FrozenTools] MySQL disabled — NBT-only mode.");
            return false;
        }
        HikariConfig hc = new HikariConfig();
        // Host, port and database name come from config with local defaults, giving
        // localhost:3306/frozentools when none are set.
        hc.setJdbcUrl("jdbc:mysql://"
                + cfg.getString("database.host", "localhost") + ":"
                + cfg.getInt("database.port", 3306) + "/"
                + cfg.getString("database.database", "frozentools")
                + "?useSSL=false&allowPublicKeyRetrieval=true"
                + "&autoReconnect=true&serverTimezone=UTC"
        );
        hc.setUsername(cfg.getString("database.username", "root"));
        hc.setPassword(cfg.getString("database.password", ""));
        // The pool defaults to five connections.
        hc.setMaximumPoolSize(cfg.getInt("database.pool-size", 5));
        hc.setPoolName("FrozenTools-Pool");
        // Turns on driver-side prepared statement caching, which the fixed SQL strings of the
        // three data methods can reuse.
        hc.addDataSourceProperty("cachePrepStmts", "true");
        hc.addDataSourceProperty("prepStmtCacheSize", "250");

        try {
            ds = new HikariDataSource(hc);
            // A real connection is taken here, so an unreachable host or rejected login fails
            // inside this try and lands in the catch.
            try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
                // The composite primary key on uuid and tool_type is what the ON DUPLICATE KEY
                // clause in saveUsedMs relies on.
                s.executeUpdate("CREATE TABLE IF NOT EXISTS `" + TABLE + "` ("
                        + "`uuid` VARCHAR(36) NOT NULL,"
                        + "`tool_type` VARCHAR(32) NOT NULL,"
                        + "`used_ms` BIGINT NOT NULL DEFAULT 0,"
                        + "`total_ms` BIGINT NOT NULL DEFAULT 0,"
                        + "PRIMARY KEY (`uuid`,`tool_type`)"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");
            }
            enabled = true;
            plugin.getLogger().info("[FrozenTools] MySQL connected.");
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "[FrozenTools] MySQL failed — NBT-only mode.", e);
            // The pool that failed setup is closed and dropped, so no later call reaches it and its
            // threads end; enabled stays false.
            if (ds != null) ds.close();
            ds = null;
            return false;
        }
    }

    public void disconnect() {
        // Tolerates a null or already closed pool, and clears enabled in every case.
        if (ds != null && !ds.isClosed()) ds.close();
        enabled = false;
    }

    public boolean isEnabled() { return enabled; }

    public long loadUsedMs(UUID uuid, String type) {
        // -1 means disabled, no row, or a SQL error alike, so callers cannot tell these apart.
        if (!enabled) return -1;
        try (Connection c = ds.getConnection();
             PreparedStatement ps = c.prepareStatement(
                     "SELECT `used_ms` FROM `" + TABLE + "` WHERE `uuid`=? AND `tool_type`=?")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, type);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read, since the primary key allows at most one.
                if (rs.next()) return rs.getLong("used_ms");
            }
        } catch (SQLException e) { plugin.getLogger().warning("[DB] load failed: " + e.getMessage()); }
        return -1;
    }

    /**
     * Inserts a row, or overwrites both counters when the uuid/type pair already exists.
     */
    public void saveUsedMs(UUID uuid, String type, long usedMs, long totalMs) {
        if (!enabled) return;
        try (Connection c = ds.getConnection();
             PreparedStatement ps = c.prepareStatement(
                     "INSERT INTO `" + TABLE + "` (`uuid`,`tool_type`,`used_ms`,`total_ms`) "
                             + "VALUES(?,?,?,?) ON DUPLICATE KEY UPDATE "
                             + "`used_ms`=VALUES(`used_ms`),`total_ms`=VALUES(`total_ms`)")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, type);
            ps.setLong(3, usedMs);
            ps.setLong(4, totalMs);
            // Errors are logged rather than thrown, so a failed save leaves any previous row as it
            // was.
            ps.executeUpdate();
        } catch (SQLException e) { plugin.getLogger().warning("[DB] save failed: " + e.getMessage()); }
    }

    public void deleteRecord(UUID uuid, String type) {
        if (!enabled) return;
        try (Connection c = ds.getConnection();
             PreparedStatement ps = c.prepareStatement(
                     "DELETE FROM `" + TABLE + "` WHERE `uuid`=? AND `tool_type`=?")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, type);
            // Deleting a pair that has no row affects zero rows and raises nothing.
            ps.executeUpdate();
        } catch (SQLException e) { plugin.getLogger().warning("[DB] delete failed: " + e.getMessage()); }
    }
}
