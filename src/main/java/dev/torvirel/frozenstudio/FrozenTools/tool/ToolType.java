/*
 * Defines the four kinds of frozen tool and builds their items. Each constant loads its material,
 * gradient display name, description and enchantments from the plugin config under "tools.<id>".
 * init must run first: it stores the plugin, creates the four NamespacedKeys that every static
 * helper reads, then loads each constant. Built items carry a marker byte, the type id, a total
 * usage budget in milliseconds and a used counter. writeUsedMs advances the counter, caps it,
 * rewrites the "Self Destruct:" lore line and reports exhaustion, while fromItem, getTotalUsageMs,
 * getUsedMs and isExhausted read the tags back.
 */
package dev.torvirel.frozenstudio.FrozenTools.tool;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;
import dev.torvirel.frozenstudio.FrozenTools.util.DurationUtil;
import dev.torvirel.frozenstudio.FrozenTools.util.GradientUtil;
import dev.torvirel.frozenstudio.FrozenTools.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public enum ToolType {

    DRILL("drill"),
    TREECHOPPER("treechopper"),
    BUCKET("bucket"),
    SHOVEL("shovel");

    private final String id;
    /**
     * These fields stay null until init calls loadFromConfig on this constant, and each later init
     * replaces them with values from the current config.
     */
    private Material material;
    private String gradientDisplayName;
    private String description;
    private List<EnchantEntry> enchants;

    /**
     * Public, static and mutable, but assigned only in init; fromItem and the usage helpers read
     * them, so they must not run before init.
     */
    public static NamespacedKey KEY_FROZEN_TOOL;
    public static NamespacedKey KEY_TOOL_TYPE;
    public static NamespacedKey KEY_TOTAL_USAGE_MS;

    /**
     * Starts at 0 on every built item and is raised only by writeUsedMs.
     */
    public static NamespacedKey KEY_USED_MS;

    private static FrozenTools plugin;

    ToolType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    // init

    public static void init(FrozenTools p) {
        // The plugin is stored before the loop below because loadFromConfig reads
        // plugin.getConfig().
        plugin = p;
        KEY_FROZEN_TOOL = new NamespacedKey(p, "frozen_tool");
        KEY_TOOL_TYPE = new NamespacedKey(p, "tool_type");
        KEY_TOTAL_USAGE_MS = new NamespacedKey(p, "total_usage_ms");
        KEY_USED_MS = new NamespacedKey(p, "used_ms");
        for (ToolType type : values()) type.loadFromConfig();
    }

    private void loadFromConfig() {
        String base = "tools." + id;
        FileConfiguration cfg = plugin.getConfig();

        // The name is upper-cased, so "diamond_pickaxe" resolves. An unknown name makes valueOf
        // throw, and the catch falls back to STONE with a warning.
        String matStr = cfg.getString(base + ".material", "STONE");
        try {
            this.material = Material.valueOf(matStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid material '" + matStr + "' for " + id + ", using STONE.");
            this.material = Material.STONE;
        }

        // Colours are hex digits without a leading '#'. They default to a 39A1FB to 45DBFF
        // gradient.
        String from = cfg.getString(base + ".gradient-from", "39A1FB");
        String to = cfg.getString(base + ".gradient-to", "45DBFF");
        // Support both .name and .label as display name key
        String rawName = cfg.getString(base + ".name",
                cfg.getString(base + ".label", defaultLabel()));
        // ".name" takes priority over ".label", and defaultLabel is used only when neither key is
        // set.
        this.gradientDisplayName = GradientUtil.apply(rawName, from, to, true);

        this.description = cfg.getString(base + ".description", "");

        // Enchants
        this.enchants = new ArrayList<>();
        // Entries are "name" or "name:level". For example "efficiency:5" gives level 5, and
        // "unbreaking" gives level 1. A non-numeric level throws NumberFormatException, which is
        // caught, logged and skipped. A name resolveEnchant cannot find yields null and is dropped
        // without a warning.
        for (String entry : cfg.getStringList(base + ".enchantments")) {
            String[] parts = entry.split(":");
            // An entry of just ":" splits into an empty array, so this guard stops parts[0] from
            // throwing.
            if (parts.length < 1) continue;
            try {
                Enchantment ench = resolveEnchant(parts[0].trim());
                int lvl = parts.length >= 2 ? Integer.parseInt(parts[1].trim()) : 1;
                if (ench != null) enchants.add(new EnchantEntry(ench, lvl));
            } catch (Exception e) {
                plugin.getLogger().warning("Bad enchantment '" + entry + "' for " + id);
            }
        }
    }

    private String defaultLabel() {
        // The switch has no default, so adding a constant without a case here fails to compile.
        return switch (this) {
            case DRILL      -> "Frozen Drill";
            case TREECHOPPER -> "Frozen Chopper";
            case BUCKET     -> "Frozen Bucket";
            case SHOVEL     -> "Frozen Shovel";
        };
    }

    // item builder

    /** Builds a new tool item with the given total usage time and its formatted duration. */
    public ItemStack buildItem(long totalMs, String durationStr) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Without meta the item is returned untagged, so fromItem will not recognise it as a
        // frozen tool.
        if (meta == null) return item;

        meta.setDisplayName(gradientDisplayName);
        meta.setLore(buildLore(durationStr));

        for (EnchantEntry e : enchants) {
            // The third argument ignores the vanilla level cap, so configured levels above the
            // normal maximum are applied as written.
            meta.addEnchant(e.enchantment, e.level, true);
        }

        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        // Unbreakable removes vanilla durability wear, leaving the usage-time counter as the only
        // limit on the tool's life.
        meta.setUnbreakable(true);
        meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(KEY_FROZEN_TOOL,      PersistentDataType.BYTE,   (byte) 1);
        pdc.set(KEY_TOOL_TYPE,        PersistentDataType.STRING, id);
        // A totalMs of zero or less means no limit, because isExhausted and writeUsedMs only
        // enforce positive totals.
        pdc.set(KEY_TOTAL_USAGE_MS,   PersistentDataType.LONG,   totalMs);
        pdc.set(KEY_USED_MS,          PersistentDataType.LONG,   0L);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Lore order is an "Enchantments" header with indented entries, then the description, then the
     * "Self Destruct:" line last. writeUsedMs finds that last line by its colour-stripped prefix,
     * so the label text must stay identical in both places.
     */
    private List<String> buildLore(String durationStr) {
        List<String> lore = new ArrayList<>();

        if (!enchants.isEmpty()) {
            lore.add(MessageUtil.color("&fEnchantments"));
            for (EnchantEntry e : enchants) {
                lore.add(MessageUtil.color("  &6" + prettyEnchant(e.enchantment, e.level)));
            }
        }

        if (description != null && !description.isBlank()) {
            lore.add(MessageUtil.color("&f" + description));
        }

        // remaining usage time
        lore.add(MessageUtil.color("&cSelf Destruct: &7" + durationStr));

        return lore;
    }

    // static helpers

    public static ToolType fromItem(ItemStack item) {
        // The method returns null for any item that lacks the marker byte or whose stored id
        // matches no constant. The id is compared case-insensitively.
        if (item == null || item.getType().isAir()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (!pdc.has(KEY_FROZEN_TOOL, PersistentDataType.BYTE)) return null;
        String id = pdc.get(KEY_TOOL_TYPE, PersistentDataType.STRING);
        if (id == null) return null;
        for (ToolType t : values()) if (t.id.equalsIgnoreCase(id)) return t;
        return null;
    }

    public static long getTotalUsageMs(ItemStack item) {
        // A return of -1 means "no budget stored", and callers treat any value of zero or less as
        // unlimited.
        if (item == null) return -1;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return -1;
        Long v = meta.getPersistentDataContainer().get(KEY_TOTAL_USAGE_MS, PersistentDataType.LONG);
        return v != null ? v : -1;
    }

    public static long getUsedMs(ItemStack item) {
        // A missing used counter reads as 0 rather than -1, so an untagged item counts as unused.
        if (item == null) return 0;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return 0;
        Long v = meta.getPersistentDataContainer().get(KEY_USED_MS, PersistentDataType.LONG);
        return v != null ? v : 0;
    }

    public static boolean writeUsedMs(ItemStack item, long usedMs) {
        if (item == null) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        long total = getTotalUsageMs(item);
        // cap at total — tool can't be more than 100% used
        long safeUsed = total > 0 ? Math.min(usedMs, total) : usedMs;
        meta.getPersistentDataContainer()
                .set(KEY_USED_MS, PersistentDataType.LONG, safeUsed);

        // Update the remaining-time lore line
        if (total > 0) {
            long remaining = Math.max(0, total - safeUsed);
            String fmt = "&cSelf Destruct: &7" + DurationUtil.format(remaining);
            String newLine = MessageUtil.color(fmt);

            // replace the existing "Self Destruct:" line, else append
            List<String> lore = meta.getLore();
            // The method edits the existing lore and writes it back with setLore, so lines other
            // than "Self Destruct:" keep their text and order.
            if (lore != null) {
                boolean replaced = false;
                for (int i = 0; i < lore.size(); i++) {
                    if (stripLoreColor(lore.get(i)).startsWith("Self Destruct:")) {
                        lore.set(i, newLine);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) lore.add(newLine);
                meta.setLore(lore);
            } else {
                // no lore yet — rebuild from scratch
                ToolType type = fromItem(item);
                if (type != null) {
                    meta.setLore(type.buildLore(DurationUtil.format(remaining)));
                }
            }
        }

        item.setItemMeta(meta);
        // The method returns true only for a limited tool whose used time has reached its total.
        return total > 0 && safeUsed >= total;
    }

    /** Strip § colour codes + §x hex codes for plain-text comparison. */
    private static String stripLoreColor(String s) {
        if (s == null) return "";
        // Hex sequences are removed first. The single-code pass would not match "§x" and would
        // leave an "x" behind in the text.
        return s.replaceAll("§x(§[0-9a-fA-F]){6}", "")
                .replaceAll("§[0-9a-fk-orA-FK-OR]", "");
    }

    public static boolean isExhausted(ItemStack item) {
        long total = getTotalUsageMs(item);
        // A missing budget (-1) or a zero budget means the tool never runs out.
        if (total <= 0) return false; // no usage limit
        return getUsedMs(item) >= total;
    }

    public static boolean isFrozenTool(ItemStack item) {
        return fromItem(item) != null;
    }

    public static ToolType byId(String id) {
        // A null id matches nothing, because equalsIgnoreCase(null) is false, so the method
        // returns null.
        for (ToolType t : values()) if (t.id.equalsIgnoreCase(id)) return t;
        return null;
    }

    // enchant helpers

    private static String prettyEnchant(Enchantment ench, int lvl) {
        // This uses the key's path without its namespace. For example, "fire_aspect" at level 2
        // becomes "Fire Aspect II".
        String key = ench.getKey().getKey();
        String[] words = key.split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty())
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1).toLowerCase()).append(" ");
        }
        return sb.toString().trim() + " " + toRoman(lvl);
    }

    private static String toRoman(int n) {
        // Levels 1 to 10 become numerals, and anything else is printed in decimal, for example 15
        // gives "15".
        return switch (n) {
            case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV";
            case 5 -> "V"; case 6 -> "VI";  case 7 -> "VII"; case 8 -> "VIII";
            case 9 -> "IX"; case 10 -> "X"; default -> String.valueOf(n);
        };
    }

    @SuppressWarnings("deprecation")
    private static Enchantment resolveEnchant(String name) {
        try {
            // An unknown but valid key makes the registry return null with no fallback. getByName
            // runs only when building the key or the lookup throws.
            return Registry.ENCHANTMENT.get(NamespacedKey.minecraft(name.toLowerCase()));
        } catch (Exception e) {
            return Enchantment.getByName(name.toUpperCase());
        }
    }

    public Material getMaterial() { return material; }
    public String getDisplayName() { return gradientDisplayName; }

    // enchantment + level pair

    static final class EnchantEntry {
        /**
         * This is an immutable enchantment-level pair, built in loadFromConfig and read by
         * buildItem and buildLore.
         */
        final Enchantment enchantment;
        final int level;
        EnchantEntry(Enchantment e, int l) { this.enchantment = e; this.level = l; }
    }
}
