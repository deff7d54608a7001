package dev.torvirel.frozenstudio.FrozenTools;

import dev.torvirel.frozenstudio.FrozenTools.tool.ToolType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

/** The stand-in server in this JVM, FrozenTools loaded from the test class path, its console kept. */
final class TestServer {

    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final StandInServer server;

    /** With config, that text is plugins/FrozenTools/config.yml; else the plugin saves its default. */
    TestServer(File folder, String config) throws Exception {
        if (config != null) {
            File file = new File(folder, "plugins/FrozenTools/config.yml");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), config);
        }
        server = new StandInServer(folder, new PrintStream(console, true, StandardCharsets.UTF_8));
        server.load(TestServer.class.getClassLoader());
    }

    /** The jar's config.yml with pieces of text replaced: from, to, from, to, ... */
    static String configWith(String... fromTo) throws Exception {
        try (var in = TestServer.class.getClassLoader().getResourceAsStream("config.yml")) {
            String config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (int i = 0; i < fromTo.length; i += 2) {
                if (!config.contains(fromTo[i])) throw new IllegalArgumentException(fromTo[i]);
                config = config.replace(fromTo[i], fromTo[i + 1]);
            }
            return config;
        }
    }

    String output() { return console.toString(StandardCharsets.UTF_8); }

    /** Runs console lines, one tick after each, as the console does; returns what they printed. */
    String run(String... lines) {
        int from = output().length();
        for (String line : lines) {
            server.run(line);
            server.tick();
        }
        return output().substring(from);
    }

    /** Runs n ticks at once; returns what they printed. */
    String ticks(int n) {
        int from = output().length();
        for (int i = 0; i < n; i++) server.tick();
        return output().substring(from);
    }

    /** Ticks at the real rate, 20 a second, until the condition holds; false if it doesn't in time. */
    boolean tickUntil(BooleanSupplier condition, long maxMs) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            server.tick();
            Thread.sleep(50);
        }
        return true;
    }

    static Player player(String name) { return Bukkit.getServer().getPlayerExact(name); }

    static ItemStack slot(String name, int slot) { return player(name).getInventory().getItem(slot); }

    /** The used time stored on the tool in Steve's slot. */
    static long usedMs(int slot) { return ToolType.getUsedMs(slot("Steve", slot)); }
}
