/*
 * Checks when the usage tracker writes session time onto the held item: three seconds after the
 * last use, or at once on a slot change, hand swap, quit, inventory open, click or drag, and on
 * server stop. It also checks the single low-time warning and the self-destruct when time runs
 * out. Each test joins Steve before a wall of stone 41 blocks wide, so breaks spaced 3 apart on x
 * hit fresh blocks.
 */
package dev.torvirel.frozenstudio.FrozenTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torvirel.frozenstudio.FrozenTools.tool.ToolType;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tracker runs every 10 ticks and adds 500 ms to a session whose last use is at most 3 s old. */
class UsageTrackerTest {

    @TempDir File folder;
    TestServer server;

    @BeforeEach void start() throws Exception {
        server = new TestServer(folder, null);
        server.run("join Steve", "fill world -20 64 1 20 66 1 STONE");
    }

    @AfterEach void stop() { server.run("stop"); }

    @Test void countsWhileInUseAndWritesTheItemThreeSecondsAfterTheLastUse() throws Exception {
        server.run("tools give Steve drill 1d", "break Steve 0 65 1");
        server.tickUntil(() -> false, 1000); // a second of real ticks
        server.run("break Steve 3 65 1");
        long lastUse = System.currentTimeMillis();
        // The item still shows 0 because the session is only written once it has been idle.
        assertEquals(0, TestServer.usedMs(0));

        assertTrue(server.tickUntil(() -> TestServer.usedMs(0) > 0, 6000));
        long idle = System.currentTimeMillis() - lastUse;
        // Flushing waits for 3 s of idle time, and the tracker only checks every 500 ms plus
        // polling, so up to 4.5 s is allowed.
        assertTrue(idle >= 3000 && idle < 4500, "flushed after " + idle + " ms");
        assertTrue(TestServer.usedMs(0) >= 2000 && TestServer.usedMs(0) <= 5000, "used " + TestServer.usedMs(0));
        // After a few seconds of use, 1d shows as 23h 59m.
        assertTrue(server.run("inv Steve").contains("| Self Destruct: 23h 59m"));
    }

    @Test void warnsOnceThenSelfDestructs() {
        server.run("tools give Steve drill 1m");
        // 1m is 60,000 ms, so 59,000 ms used leaves 1,000 ms, which is under a minute.
        ToolType.writeUsedMs(TestServer.slot("Steve", 0), 59_000);
        // The break's tick plus 19 more span two tracker runs, 2 × 500 ms, which uses up the last
        // 1,000 ms.
        String out = server.run("break Steve 0 65 1") + server.ticks(19);
        assertTrue(out.contains("[Steve] [FrozenTools] Your Frozen Drill has <1m left!"));
        // The warning appears exactly once, even though the tracker ran twice.
        assertEquals(out.indexOf("left!"), out.lastIndexOf("left!"));
        assertTrue(out.contains("[Steve] [FrozenTools] Your Frozen Drill self-destructed!"));
        assertTrue(out.contains("[Steve] sound ENTITY_ITEM_BREAK"));
        assertTrue(out.contains("Steve's drill self-destructed."));
        assertNull(TestServer.slot("Steve", 0));
    }

    /** Mines with the held tool; with the tick after it, ten ticks: the tracker runs once. */
    void useOnce(int x) {
        server.run("break Steve " + x + " 65 1");
        server.ticks(9);
    }

    @Test void slotSwapQuitInventoriesAndStopWriteTheItemAtOnce() {
        server.run("tools give Steve drill 1d");
        useOnce(0);
        server.run("hold Steve 1");
        assertEquals(500, TestServer.usedMs(0));

        server.run("hold Steve 0");
        useOnce(3);
        server.run("swap Steve");
        // swap moves the held drill to slot 40, the off hand, and writes 500 + 500 = 1,000 ms.
        assertEquals(1000, TestServer.usedMs(40));

        server.run("swap Steve");
        useOnce(6);
        server.run("quit Steve", "join Steve");
        assertEquals(1500, TestServer.usedMs(0));

        long used = 1500;
        // Each of these actions writes the session at once: 1,500 rises to 2,000, then 2,500, then
        // 3,000.
        for (String line : new String[]{"open Steve", "invclick Steve 0", "drag Steve 0"}) {
            useOnce(9);
            server.run(line);
            assertEquals(used += 500, TestServer.usedMs(0), line);
        }

        useOnce(12);
        server.run("stop");
        // Stopping the server writes the last session: 3,000 + 500 = 3,500 ms.
        assertEquals(3500, TestServer.usedMs(0));
    }
}
