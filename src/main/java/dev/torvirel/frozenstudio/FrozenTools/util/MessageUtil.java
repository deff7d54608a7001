/*
 * Builds player-facing chat strings from the messages section of the plugin config. color expands
 * &#RRGGBB into §x hex sequences and then translates & codes. get prepends the configured prefix,
 * and send delivers the result to a sender.
 */
package dev.torvirel.frozenstudio.FrozenTools.util;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public final class MessageUtil {

    private static FrozenTools plugin;
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");

    private MessageUtil() {}

    /**
     * Must run before get or send, which read the config through this field.
     */
    public static void init(FrozenTools p) { plugin = p; }

    public static String color(String msg) {
        if (msg == null) return "";
        Matcher m = HEX_PATTERN.matcher(msg);
        StringBuilder sb = new StringBuilder();
        // Hex codes are expanded first because translateAlternateColorCodes would otherwise turn
        // their & into §.
        while (m.find()) {
            StringBuilder r = new StringBuilder("§x");
            for (char c : m.group(1).toCharArray()) r.append('§').append(c);
            m.appendReplacement(sb, r.toString());
        }
        m.appendTail(sb);
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }

    public static String get(String key) {
        String prefix = plugin.getConfig().getString("messages.prefix", "&b[FrozenTools] &r");
        // A missing key yields a red placeholder naming the key instead of null.
        String msg    = plugin.getConfig().getString("messages." + key, "&c[MISSING: " + key + "]");
        return color(prefix + msg);
    }

    public static String get(String key, String... repl) {
        String s = get(key);
        // Arguments are placeholder then value, and an odd trailing element is ignored.
        // Substitution runs after colouring, so & codes inside values stay literal.
        for (int i = 0; i + 1 < repl.length; i += 2)
            s = s.replace(repl[i], repl[i + 1]);
        return s;
    }

    public static void send(CommandSender s, String key, String... repl) {
        s.sendMessage(get(key, repl));
    }

    public static void sendRaw(CommandSender s, String msg) {
        s.sendMessage(color(msg));
    }
}
