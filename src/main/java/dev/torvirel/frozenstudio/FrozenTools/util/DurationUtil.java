/*
 * Converts between compact day/hour/minute strings and milliseconds, returning -1 from parse for
 * unusable input.
 */
package dev.torvirel.frozenstudio.FrozenTools.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DurationUtil {

    /**
     * Every unit is optional but must appear in d, h, m order, so "2h1d" does not match.
     */
    private static final Pattern PATTERN =
            Pattern.compile("(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?", Pattern.CASE_INSENSITIVE);

    private DurationUtil() {}

    public static long parse(String input) {
        if (input == null || input.isBlank()) return -1;
        Matcher m = PATTERN.matcher(input.trim().toLowerCase());
        if (!m.matches()) return -1;
        long ms = 0;
        if (m.group(1) != null) ms += Long.parseLong(m.group(1)) * 86_400_000;
        if (m.group(2) != null) ms += Long.parseLong(m.group(2)) *  3_600_000;
        if (m.group(3) != null) ms += Long.parseLong(m.group(3)) *     60_000;
        // "1d2h30m" gives 86,400,000 + 7,200,000 + 1,800,000 = 95,400,000, while a zero total such
        // as "0m" yields -1.
        return ms > 0 ? ms : -1;
    }

    public static String format(long ms) {
        if (ms <= 0) return "expired";
        long s = ms / 1000;
        // Seconds are dropped. 95,400,000 ms formats as "1d 2h 30m", and 59,000 ms as "<1m".
        long d = s / 86400;
        long h = (s % 86400) / 3600;
        long m = (s % 3600) / 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append("d ");
        if (h > 0) sb.append(h).append("h ");
        if (m > 0) sb.append(m).append("m");
        String r = sb.toString().trim();
        return r.isEmpty() ? "<1m" : r;
    }
}
