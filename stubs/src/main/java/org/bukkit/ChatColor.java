// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit;

/** Minecraft's § colour codes. */
public final class ChatColor {

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private ChatColor() {}

    /** Turns altChar followed by a colour code into § and that code, e.g. "&a" into "§a". */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == altChar && CODES.indexOf(c[i + 1]) >= 0) {
                c[i] = '§';
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        }
        return new String(c);
    }

    /** The text without its § codes, as the console shows it. */
    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)§[0-9a-fk-orx]", "");
    }
}
