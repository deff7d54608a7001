/*
 * Colours text with a per-character linear gradient between two RRGGBB colours, written in the §x
 * hex colour format. Existing colour codes are stripped first, then each non-space character gets
 * its own interpolated colour and optional bold.
 */
package dev.torvirel.frozenstudio.FrozenTools.util;

public final class GradientUtil {

    private GradientUtil() {}

    public static String apply(String text, String startHex, String endHex, boolean bold) {
        if (text == null || text.isEmpty()) return "";
        // Only the first six characters are read, as red, green and blue pairs.
        if (startHex == null || startHex.length() < 6) return text;
        if (endHex   == null || endHex.length()   < 6) return text;

        int r1 = hex(startHex, 0), g1 = hex(startHex, 2), b1 = hex(startHex, 4);
        int r2 = hex(endHex,   0), g2 = hex(endHex,   2), b2 = hex(endHex,   4);

        String plain = stripLegacy(text);
        int n = plain.length();
        StringBuilder sb = new StringBuilder(n * 20);

        for (int i = 0; i < n; i++) {
            char c = plain.charAt(i);
            if (c == ' ') { sb.append(' '); continue; }

            // Spaces still occupy index positions, so the gradient spans the full length. With n=3
            // from FF0000 to 0000FF, i=1 gives t=0.5 and the colour 800080.
            float t = (n <= 1) ? 0f : (float) i / (n - 1);
            int r = lerp(r1, r2, t);
            int g = lerp(g1, g2, t);
            int b = lerp(b1, b2, t);
            String hex = String.format("%02X%02X%02X", r, g, b);
            sb.append("§x");
            // Each of the six hex digits is prefixed with §, giving fourteen colour characters per
            // letter.
            for (char hc : hex.toCharArray()) sb.append('§').append(hc);
            // Bold comes after the colour because a colour code resets formatting.
            if (bold) sb.append("§l");
            sb.append(c);
        }
        return sb.toString();
    }

    public static String apply(String text, String startHex, String endHex) {
        return apply(text, startHex, endHex, true);
    }

    private static int hex(String h, int offset) {
        // An unparsable pair becomes 0 rather than failing the whole gradient.
        try { return Integer.parseInt(h.substring(offset, offset + 2), 16); }
        catch (Exception e) { return 0; }
    }

    private static int lerp(int a, int b, float t) {
        return Math.round(a + t * (b - a));
    }

    private static String stripLegacy(String s) {
        if (s == null || s.isEmpty()) return "";
        String r = s.replaceAll("&#[0-9a-fA-F]{6}", "");
        r = r.replaceAll("§x(§[0-9a-fA-F]){6}", "");
        StringBuilder sb = new StringBuilder(r.length());
        for (int i = 0; i < r.length(); i++) {
            char c = r.charAt(i);
            // Any § or & swallows the next character, while a lone trailing one is kept.
            if ((c == '§' || c == '&') && i + 1 < r.length()) { i++; continue; }
            sb.append(c);
        }
        return sb.toString();
    }
}
