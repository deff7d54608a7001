/*
 * Drives each tool through console commands and checks the blocks left behind: the drill's 3x3
 * plane, the chopper's whole tree, the shovel's allowed-only dig and the bucket's fill and drain.
 * It also covers the guards for worlds, permissions and exhausted tools, and dropping. Setup gives
 * the tools in the order drill, treechopper, shovel, bucket, so each takes the next free hotbar
 * slot.
 */
package dev.torvirel.frozenstudio.FrozenTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torvirel.frozenstudio.FrozenTools.tool.ToolType;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Steve stands at 0 64 0 looking south (+z), a tool of each kind in hotbar slots 0-3. */
class ToolUseTest {

    @TempDir File folder;
    TestServer server;

    @BeforeEach void start() throws Exception {
        server = new TestServer(folder, null);
        server.run("join Steve", "tools give Steve drill 1d", "tools give Steve treechopper 1d",
                "tools give Steve shovel 1d", "tools give Steve bucket 1d");
    }

    @AfterEach void stop() { server.run("stop"); }

    @Test void drillMinesThePlaneAcrossTheViewButSparesWhatItMayNot() {
        // A LOW-priority listener that cancels breaks at x -1, y 66 acts like another plugin
        // protecting that block; the drill must respect its cancellation.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.LOW)
            public void protect(BlockBreakEvent e) {
                if (e.getBlock().getLocation().getX() == -1 && e.getBlock().getLocation().getY() == 66) e.setCancelled(true);
            }
        }, FrozenTools.getInstance());
        // This fills a 5x5x5 stone cube of 125 blocks, then puts bedrock and a spawner inside the
        // plane that will be mined.
        server.run("fill world -2 63 1 2 67 5 STONE", "fill world 1 66 1 1 66 1 BEDROCK",
                "fill world 1 64 1 1 64 1 SPAWNER");
        // Breaking 0 65 1 covers x -1..1, y 64..66 at z 1. Only 6 of those 9 blocks go: the
        // protected stone, the bedrock and the spawner stay.
        assertTrue(server.run("break Steve 0 65 1", "blocks world -1 64 1 1 66 1")
                .contains("AIR 6, STONE 1, BEDROCK 1, SPAWNER 1"));
        // 125 - 6 = 119 blocks remain (117 stone, the bedrock and the spawner), so nothing outside
        // the plane was mined.
        assertTrue(server.run("blocks world -2 63 1 2 67 5").contains("AIR 6, STONE 117,"));

        server.run("look Steve 90 0", "break Steve 0 67 3");
        // Layer y 67 was untouched stone before this, so nine air blocks there means this view
        // made the drill mine a flat 3x3.
        assertTrue(server.run("blocks world -2 67 1 2 67 5").contains("AIR 9, STONE 16"));

        server.run("look Steve 0 -90", "break Steve 2 65 3");
        // Here the 9 air blocks lie in the plane x 2, y 64..66, z 2..4.
        assertTrue(server.run("blocks world 2 64 2 2 66 4").contains("AIR 9"));
    }

    @Test void chopperFellsTheWholeTreeAndLeavesTheLeaves() {
        // The box holds 48 leaves, of which 2 are replaced by the upper logs, leaving 46, plus 6
        // logs. The log at 6 68 6 touches the trunk top at 5 67 5 only diagonally.
        server.run("hold Steve 1", "fill world 4 68 4 7 70 7 OAK_LEAVES", "fill world 5 64 5 5 67 5 OAK_LOG",
                "fill world 6 68 6 6 69 6 OAK_LOG", "fill world 5 63 5 5 63 5 DIRT");
        server.run("break Steve 5 64 5");
        // The region has 4x8x4 = 128 blocks. It held 75 air before, and 75 + 6 felled logs = 81,
        // so every log went, including the diagonal one, while the dirt and leaves stayed.
        assertTrue(server.run("blocks world 4 63 4 7 70 7").contains("AIR 81, DIRT 1, OAK_LEAVES 46"));

        server.run("fill world 5 64 5 5 65 5 OAK_LOG", "break Steve 5 63 5");
        // Breaking the dirt below a trunk leaves both logs standing.
        assertTrue(server.run("blocks world 5 64 5 5 65 5").contains("OAK_LOG 2"));
    }

    @Test void shovelDigsOnlyAllowedBlocks() {
        server.run("hold Steve 2", "fill world -1 64 1 1 66 1 DIRT", "fill world 1 66 1 1 66 1 STONE",
                "fill world 0 64 2 0 64 2 BEDROCK");
        server.run("break Steve 0 65 1");
        // All 8 dirt blocks of the 3x3 plane are dug, but the stone among them stays.
        assertTrue(server.run("blocks world -1 64 1 1 66 1").contains("AIR 8, STONE 1"));

        server.run("fill world -1 64 2 1 66 2 DIRT", "fill world 0 65 2 0 65 2 STONE", "break Steve 0 65 2");
        // When the struck block is stone, only that block becomes air and the 8 dirt around it
        // stay.
        assertTrue(server.run("blocks world -1 64 2 1 66 2").contains("AIR 1, DIRT 8"));
    }

    @Test void bucketFillsFromASourceThenDrainsOneChargeAClick() {
        server.run("hold Steve 3", "fill world -2 60 1 2 62 5 WATER");
        String filled = server.run("click Steve 0 61 3", "inv Steve");
        assertTrue(filled.contains("[Steve] [FrozenTools] Frozen Bucket filled with Water! (100 drain charges)"));
        assertTrue(filled.contains("| Charges: 100 / 100 (Water)"));
        // 5x3x5 = 75 water blocks remain: filling the bucket takes nothing from the pool.
        assertTrue(server.run("blocks world -2 60 1 2 62 5").contains("WATER 75"));

        assertTrue(server.run("click Steve 0 61 3", "inv Steve").contains("| Charges: 99 / 100 (Water)"));
        // One drain removed 27 blocks, the 3x3x3 cube centred on 0 61 3, and used one charge.
        assertTrue(server.run("blocks world -2 60 1 2 62 5").contains("AIR 27, WATER 48"));

        for (int i = 0; i < 98; i++) server.run("click Steve 2 61 5");
        // 99 charges minus 98 drains leaves 1, so this drain empties the bucket.
        assertTrue(server.run("click Steve 2 61 5").contains("Frozen Bucket is now empty."));
        // An empty bucket fills again from a different fluid.
        assertTrue(server.run("fill world 0 61 3 0 61 3 LAVA", "click Steve 0 61 3", "inv Steve")
                .contains("| Charges: 100 / 100 (Lava)"));
    }

    @Test void guardsCancelUseInBlacklistedWorldsWithoutPermissionOrWhenExhausted() {
        server.run("world Steve lobby", "fill lobby 0 65 1 0 65 1 STONE");
        // The test expects lobby, the default blacklist entry, to refuse use and leave the block
        // in place.
        assertTrue(server.run("break Steve 0 65 1").contains("[Steve] [FrozenTools] Frozen tools cannot be used in this world."));
        assertTrue(server.run("blocks lobby 0 65 1 0 65 1").contains("STONE 1"));

        server.run("world Steve world", "perm Steve frozentools.use.drill false", "fill world -1 64 1 1 66 1 STONE");
        assertTrue(server.run("break Steve 0 65 1").contains("You do not have permission to use this tool."));
        assertTrue(server.run("blocks world -1 64 1 1 66 1").contains("STONE 9"));

        ItemStack bucket = TestServer.slot("Steve", 3);
        // Setting used time equal to the total makes the bucket exhausted before its next use.
        ToolType.writeUsedMs(bucket, ToolType.getTotalUsageMs(bucket));
        server.run("hold Steve 3", "fill world 0 61 3 0 61 3 WATER");
        // The bucket is destroyed instead of filling, and the water block stays.
        assertTrue(server.run("click Steve 0 61 3").contains("[Steve] [FrozenTools] Your bucket self-destructed!"));
        assertNull(TestServer.slot("Steve", 3));
        assertTrue(server.run("blocks world 0 61 3 0 61 3").contains("WATER 1"));
    }

    @Test void droppingAnExhaustedToolDestroysIt() {
        ItemStack drill = TestServer.slot("Steve", 0);
        ToolType.writeUsedMs(drill, ToolType.getTotalUsageMs(drill));
        // No "lies at" line means the exhausted drill never reached the world as an item.
        assertFalse(server.run("drop Steve").contains("lies at"));
        assertNull(TestServer.slot("Steve", 0));

        server.run("hold Steve 1");
        // A tool with time left drops as a normal item at Steve's position, and the shovel in the
        // next slot is untouched.
        assertTrue(server.run("drop Steve").contains("[world] NETHERITE_AXE lies at 0 64 0"));
        assertNull(TestServer.slot("Steve", 1));
        assertEquals(ToolType.SHOVEL, ToolType.fromItem(TestServer.slot("Steve", 2)));
    }
}
