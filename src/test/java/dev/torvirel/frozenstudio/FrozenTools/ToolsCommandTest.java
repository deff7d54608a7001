/*
 * Checks the plugin's startup and shutdown output with the default config, what /tools give
 * produces and how it answers each kind of bad input or missing permission, and what tab
 * completion offers to the console and to a player without op.
 */
package dev.torvirel.frozenstudio.FrozenTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torvirel.frozenstudio.FrozenTools.tool.ToolType;

import java.io.File;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsCommandTest {

    @TempDir File folder;
    TestServer server;

    @BeforeEach void start() throws Exception { server = new TestServer(folder, null); }

    @AfterEach void stop() { server.run("stop"); }

    @Test void startsWithItsConfigAndStopsCleanly() {
        // With no config passed in, the plugin writes its default config.yml.
        assertTrue(new File(folder, "plugins/FrozenTools/config.yml").isFile());
        // The default config leaves the database off, so usage is kept only on items.
        assertTrue(server.output().contains("Database  : NBT only"));
        assertTrue(server.output().contains("Blacklist : [lobby]"));
        assertTrue(server.run("stop").contains("FrozenTools disabled."));
    }

    @Test void givesATimedToolAndAnswersEachMistake() {
        server.run("join Steve");
        String given = server.run("tools give Steve drill 1d");
        assertTrue(given.startsWith("[FrozenTools] Gave a drill to Steve for 1d."));
        assertTrue(given.contains("[Steve] [FrozenTools] You received a drill for 1d."));
        ItemStack drill = TestServer.slot("Steve", 0);
        assertEquals(ToolType.DRILL, ToolType.fromItem(drill));
        // 1d = 24 × 60 × 60 × 1000 = 86,400,000 ms.
        assertEquals(86_400_000L, ToolType.getTotalUsageMs(drill));
        String inv = server.run("inv Steve");
        for (String line : new String[]{"\"Frozen Drill\"", "|   Efficiency V", "| Mines a 3x3 area.",
                "| Self Destruct: 1d", "frozentools:total_usage_ms = 86400000"})
            assertTrue(inv.contains(line), line);

        assertTrue(server.run("tools").contains("Tools: drill, treechopper, bucket, shovel"));
        assertTrue(server.run("tools give Steve").contains("Usage: /tools give"));
        // The next three cases reject an offline player, an unknown tool name and a zero duration.
        assertTrue(server.run("tools give Nobody drill 1d").contains("Player Nobody is not online."));
        assertTrue(server.run("tools give Steve hammer 1d").contains("Unknown tool hammer."));
        assertTrue(server.run("tools give Steve drill 0m").contains("Invalid duration 0m."));
        assertTrue(server.run("as Steve tools give Steve drill 1d")
                .contains("[Steve] [FrozenTools] You do not have permission to do that."));
        // Slot 1 is still empty, so none of the refused commands gave an item.
        assertNull(TestServer.slot("Steve", 1));

        server.run("op Steve");
        // 1d12h is echoed as "1d 12h". After op, the same command run by Steve succeeds and the
        // shovel lands in slot 1.
        assertTrue(server.run("as Steve tools give Steve shovel 1d12h").contains("Gave a shovel to Steve for 1d 12h."));
        assertEquals(ToolType.SHOVEL, ToolType.fromItem(TestServer.slot("Steve", 1)));
    }

    @Test void tabCompletesPlayersToolsAndOnlyForAdmins() {
        server.run("join Steve");
        // The trailing newline checks that the list holds exactly these entries.
        assertTrue(server.run("tab console tools give St").contains("Completions: Steve\n"));
        assertTrue(server.run("tab console tools give Steve ").contains("Completions: drill, treechopper, bucket, shovel\n"));
        // An empty list after "Completions:" shows that a player without op gets no suggestions.
        assertTrue(server.run("tab Steve tools give ").contains("Completions: \n"));
    }
}
