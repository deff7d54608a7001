/*
 * Checks that usage time flushed from an item is saved as a database row keyed by Steve's UUID and
 * the tool type, that a new drill receives that time, that the row is deleted when the drill
 * self-destructs, and that a refused login leaves the time stored on items only. Each test calls
 * start first, which enables the database in the config and joins Steve in front of a three-high
 * stone wall.
 */
package dev.torvirel.frozenstudio.FrozenTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torvirel.frozenstudio.FrozenTools.tool.ToolType;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs the MariaDB that .ci/run starts: database frozentools, user and password frozentools. */
class DatabaseTest {

    @TempDir File folder;
    TestServer server;

    @AfterEach void stop() { server.run("stop"); }

    void start(String password) throws Exception {
        server = new TestServer(folder, TestServer.configWith("enabled: false", "enabled: true",
                "password: \"\"", "password: \"" + password + "\""));
        server.run("join Steve", "fill world -20 64 1 20 66 1 STONE");
    }

    /** Runs SQL about Steve's drill row; returns its used_ms, or -1 when there is none. */
    static long drillRow(String sql) {
        // Each call opens its own connection so a tick loop can poll it. The SQLException is
        // rethrown unchecked because tickUntil takes a BooleanSupplier, which cannot throw checked
        // exceptions.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/frozentools",
                "frozentools", "frozentools"); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, TestServer.player("Steve").getUniqueId().toString());
            // execute returns false for a statement with no result set, such as the DELETE below,
            // so those calls return -1.
            if (!ps.execute()) return -1;
            try (ResultSet rs = ps.getResultSet()) { return rs.next() ? rs.getLong(1) : -1; }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static long storedDrill() {
        return drillRow("SELECT used_ms FROM frozen_tools_usage WHERE uuid=? AND tool_type='drill'");
    }

    @Test void savesOnFlushHandsTheStoredTimeToANewItemAndForgetsADestroyedTool() throws Exception {
        start("frozentools");
        assertTrue(server.output().contains("Database  : MySQL (HikariCP)"));
        // The database outlives the temp folder, so Steve's rows from earlier runs are removed
        // first.
        drillRow("DELETE FROM frozen_tools_usage WHERE uuid=?");

        server.run("tools give Steve drill 1d", "break Steve 0 65 1");
        // The break's own tick plus these 9 make ten ticks, one tracker run of 500 ms. Changing
        // slot then flushes it, and the row is polled because the save may land after the flush.
        server.ticks(9);
        server.run("hold Steve 1");
        assertTrue(server.tickUntil(() -> storedDrill() == 500, 5000));

        // The new drill goes to the first free slot, 1, which is already held. Its time is
        // expected to match the 500 ms stored above.
        server.run("tools give Steve drill 1d", "break Steve 3 65 1");
        assertTrue(server.tickUntil(() -> TestServer.usedMs(1) == 500, 5000));

        server.run("hold Steve 0");
        server.tickUntil(() -> false, 500); // lets the save of that flush land before the delete
        ItemStack first = TestServer.slot("Steve", 0);
        // This leaves the first drill 500 ms short of its total, so one more tracker step exhausts
        // it.
        ToolType.writeUsedMs(first, ToolType.getTotalUsageMs(first) - 500);
        server.run("break Steve 6 65 1");
        assertTrue(server.tickUntil(() -> storedDrill() == -1, 5000));
        assertNull(TestServer.slot("Steve", 0));
    }

    @Test void aFailedConnectLeavesThePluginRunningOnItemsAlone() throws Exception {
        start("wrong");
        assertTrue(server.output().contains("MySQL failed"));
        assertTrue(server.output().contains("Database  : NBT only"));
        server.run("tools give Steve drill 1d", "break Steve 0 65 1");
        server.ticks(9);
        server.run("hold Steve 1");
        // With no database, the slot change still writes the 500 ms onto the item itself.
        assertEquals(500, TestServer.usedMs(0));
    }
}
