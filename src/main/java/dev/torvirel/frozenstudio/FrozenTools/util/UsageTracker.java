/*
 * Measures how long a player uses a tool held in one hotbar slot, and stores that time on the item
 * and, when the database is enabled, in the database. recordActivity opens or continues one
 * session per player in a shared concurrent map. A repeating tick adds a fixed 500 ms to each live
 * session, sends one warning near the limit and removes the tool once its used time reaches its
 * total. The tick ends sessions when the player is gone, the slot changed or activity went stale;
 * the inventory, quit, slot-change and hand-swap handlers also end them, and each path removes the
 * session and then flushes it. Time only accrues after start schedules the tick, and stop flushes
 * online players and cancels it.
 */
package dev.torvirel.frozenstudio.FrozenTools.util;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;
import dev.torvirel.frozenstudio.FrozenTools.tool.ToolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Tracks active tool usage sessions and flushes data when:
 *   1. An inventory is opened, or a click/drag involves a tool
 *   2. The player disconnects
 *   3. The player switches away from the tracked hotbar slot
 *   4. The player swaps main/off hand
 *   5. No activity has been recorded for ACTIVITY_WINDOW_MS
 *
 * Folia-compatible:
 *   All scheduling goes through FoliaScheduler, which picks the Folia or
 *   Bukkit scheduler automatically (FoliaScheduler.isFolia()).
 *
 * Timer logic:
 *   accumulatedMs only grows while the session is active.
 *   When the player goes idle, the session is flushed and removed.
 *
 * Sync with the database:
 *   When a new session starts the DB is asynchronously polled for used_ms.
 *   If the DB returns a higher value, that value is written to PDC so the
 *   item immediately reflects it.
 */
public class UsageTracker implements Listener {

    private final FrozenTools        plugin;
    private final DatabaseManager    db;
    /**
     * Keyed by player UUID, so a player has at most one session at a time; being concurrent, it
     * lets the tick iterate while handlers add or remove entries without a
     * ConcurrentModificationException.
     */
    private final Map<UUID, ActiveSession> sessions = new ConcurrentHashMap<>();

    // Handle returned by FoliaScheduler.runRepeating
    private Object tickHandle;

    /** How often the tick runs (ms and ticks) */
    private static final long TICK_MS  = 500;
    /**
     * Ten ticks is 500 ms at the standard 20 ticks per second; keep it matched to TICK_MS, because
     * each run adds TICK_MS no matter how much time really passed.
     */
    private static final long TICK_TICKS = 10;

    /** If no activity for this many ms, the session is flushed */
    private static final long ACTIVITY_WINDOW_MS = 3000;

    public UsageTracker(FrozenTools plugin, DatabaseManager db) {
        this.plugin = plugin;
        this.db     = db;
    }

    public void start() {
        // The first run and every later run are 10 ticks apart.
        this.tickHandle = FoliaScheduler.runRepeating(plugin, this::tick, TICK_TICKS, TICK_TICKS);
        plugin.getLogger().info("[FrozenTools] UsageTracker started ("
            + (FoliaScheduler.isFolia() ? "Folia" : "Bukkit") + " scheduler).");
    }

    public void stop() {
        // Only online players are flushed; sessions of offline players are dropped by the clear
        // below without being saved.
        for (Map.Entry<UUID, ActiveSession> e : sessions.entrySet()) {
            Player p = Bukkit.getPlayer(e.getKey());
            if (p != null && p.isOnline())
                safeFlush(p, e.getValue());
        }
        sessions.clear();
        FoliaScheduler.cancelTask(tickHandle);
    }

    // -----------------------------------------------------------------------
    // Activity signal - starts or continues a session for the given tool
    // -----------------------------------------------------------------------
    public void recordActivity(Player player, ItemStack tool, int slot) {
        // Items that are not tracked tools are ignored and leave any current session untouched.
        ToolType type = ToolType.fromItem(tool);
        if (type == null) return;

        UUID uuid = player.getUniqueId();
        ActiveSession session = sessions.get(uuid);

        // A new session starts when there is none or the slot or tool type changed; the old one is
        // flushed first. E.g. moving from a pickaxe in slot 2 to slot 5 flushes slot 2's time and
        // starts counting slot 5 from the value stored on that item. Same slot and type only
        // refresh the activity time below.
        if (session == null || session.slot != slot || session.type != type) {
            if (session != null) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) safeFlush(p, session);
            }
            // The item's stored used time becomes the fixed base of the session.
            long usedMs = ToolType.getUsedMs(tool);
            session = new ActiveSession(type, slot, usedMs);
            sessions.put(uuid, session);

            if (db.isEnabled()) {
                final ActiveSession finalSession = session;
                FoliaScheduler.runAsync(plugin, () -> {
                    long dbUsedMs = db.loadUsedMs(uuid, type.getId());
                    // Only a higher database value is kept, e.g. item 40000 and database 90000
                    // makes effectiveUsed count on from 90000; a lower value changes nothing.
                    if (dbUsedMs > finalSession.usedMsSnapshot) {
                        finalSession.syncedUsedMs = dbUsedMs;
                        FoliaScheduler.runSync(plugin, player, () -> {
                            // The player may have quit or moved the tool while the query ran, so
                            // the slot is checked again before writing.
                            if (!player.isOnline()) return;
                            ItemStack fresh = player.getInventory().getItem(finalSession.slot);
                            if (isSame(fresh, type))
                                ToolType.writeUsedMs(fresh, dbUsedMs);
                        });
                    }
                });
            }
        }

        // Set on every call, so each activity signal keeps the session alive for another
        // ACTIVITY_WINDOW_MS.
        session.lastActivityMs = System.currentTimeMillis();
    }

    // -----------------------------------------------------------------------
    // Tick  every TICK_MS
    // -----------------------------------------------------------------------
    private void tick() {
        long now = System.currentTimeMillis();
        // Ended sessions are collected and removed after the loop rather than during it.
        List<UUID> expired = new ArrayList<>();

        for (Map.Entry<UUID, ActiveSession> e : sessions.entrySet()) {
            UUID uuid = e.getKey();
            ActiveSession session = e.getValue();
            Player player = Bukkit.getPlayer(uuid);

            if (player == null || !player.isOnline()) {
                expired.add(uuid);
                continue;
            }

            ItemStack currentItem = player.getInventory().getItem(session.slot);
            // The tool left the slot, so nothing can be written to the item and only the database
            // is updated.
            if (!isSame(currentItem, session.type)) {
                asyncSaveOnly(uuid, session);
                expired.add(uuid);
                continue;
            }

            // After a single activity at t=0, ticks at 500 through 3000 each add 500 ms (3000 - 0
            // is not above 3000), so 3000 ms is counted and the tick at 3500 flushes.
            if ((now - session.lastActivityMs) > ACTIVITY_WINDOW_MS) {
                safeFlush(player, session);
                expired.add(uuid);
                continue;
            }

            session.accumulatedMs += TICK_MS;

            long currentUsed = effectiveUsed(session);
            long total = ToolType.getTotalUsageMs(currentItem);
            // A total of zero or less means no limit, so there is neither a warning nor
            // destruction.
            if (total > 0) checkWarning(player, session, total - currentUsed);
            // E.g. total 3600000 and used 3600000 destroys the tool in this tick.
            if (total > 0 && currentUsed >= total) {
                safeFlushAndDestroy(player, currentItem, session);
                expired.add(uuid);
            }
        }

        expired.forEach(sessions::remove);
    }

    // -----------------------------------------------------------------------
    // Flushing
    // -----------------------------------------------------------------------
    private void safeFlush(Player player, ActiveSession session) {
        // The time is computed before the slot is read, so it counts even if the item is gone.
        long usedMs = effectiveUsed(session);
        ItemStack fresh = player.getInventory().getItem(session.slot);
        // If the tool is still in the slot, both the item and the database get the new time along
        // with the item's total.
        if (isSame(fresh, session.type)) {
            ToolType.writeUsedMs(fresh, usedMs);
            asyncSave(player.getUniqueId(), session.type, usedMs,
                ToolType.getTotalUsageMs(fresh));
        } else {
            asyncSaveOnly(player.getUniqueId(), session);
        }
    }

    /**
     * Here the used time reached the total; the final time goes onto the item, the slot is emptied
     * and the database record is deleted instead of saved.
     */
    private void safeFlushAndDestroy(Player player, ItemStack item, ActiveSession session) {
        long usedMs = effectiveUsed(session);
        if (isSame(item, session.type))
            ToolType.writeUsedMs(item, usedMs);
        destroyTool(player, session);
        if (db.isEnabled()) {
            final UUID uuid = player.getUniqueId();
            final String toolId = session.type.getId();
            FoliaScheduler.runAsync(plugin, () -> db.deleteRecord(uuid, toolId));
        }
    }

    private void asyncSaveOnly(UUID uuid, ActiveSession session) {
        long usedMs = effectiveUsed(session);
        // Passes -1 as the total because no item is at hand to read it from.
        asyncSave(uuid, session.type, usedMs, -1L);
    }

    private void asyncSave(UUID uuid, ToolType type, long usedMs, long totalMs) {
        // With the database disabled, nothing is saved here; the item write in safeFlush is then
        // the only record.
        if (!db.isEnabled()) return;
        FoliaScheduler.runAsync(plugin,
            () -> db.saveUsedMs(uuid, type.getId(), usedMs, totalMs));
    }

    // -----------------------------------------------------------------------
    // Self-destruct
    // -----------------------------------------------------------------------
    private void destroyTool(Player player, ActiveSession session) {
        // Clears the tracked slot whatever it holds now.
        player.getInventory().setItem(session.slot, null);

        // Placeholders are replaced before the colour codes are translated, so a display name with
        // colour codes is coloured too.
        String prefix = plugin.getConfig().getString("messages.prefix", "");
        String destructBase = plugin.getConfig().getString(
                "messages.tool-expired", "&cYour &e{tool} &cself-destructed!");
        player.sendMessage(MessageUtil.color(prefix
                + destructBase.replace("{tool}", session.type.getDisplayName())));

        if (plugin.getConfig().getBoolean("self-destruct.play-expire-sound", true)) {
            String soundName = plugin.getConfig()
                    .getString("self-destruct.expire-sound", "ENTITY_ITEM_BREAK");
            try {
                // An unknown or malformed sound name throws and the exception is swallowed, so a
                // bad config value only means no sound.
                Sound s = Sound.valueOf(soundName.toUpperCase());
                player.playSound(player.getLocation(), s, 1f, 1f);
            } catch (Exception ignored) {}
        }

        plugin.getLogger().info("[FrozenTools] " + player.getName()
                + "'s " + session.type.getId() + " self-destructed.");
    }

    private void checkWarning(Player player, ActiveSession session, long remainingMs) {
        // One warning per session; a new session of the same tool may warn again.
        if (session.warningSent) return;
        if (!plugin.getConfig().getBoolean("self-destruct.notify-expiry-warning", true)) return;
        int warnMin = plugin.getConfig().getInt("self-destruct.warning-threshold-minutes", 60);
        // The default of 60 minutes is 3600000 ms; e.g. 3000000 ms left sends the warning, 4000000
        // does not.
        if (remainingMs > warnMin * 60_000L) return;

        session.warningSent = true;
        String prefix  = plugin.getConfig().getString("messages.prefix", "");
        String warnBase = plugin.getConfig().getString(
                "self-destruct.warning-message",
                "&eYour &b{tool} &ehas &c{time_left} &eleft!");
        String warn = warnBase
                .replace("{tool}",      session.type.getDisplayName())
                .replace("{time_left}", DurationUtil.format(remainingMs));
        player.sendMessage(MessageUtil.color(prefix + warn));
    }

    // -----------------------------------------------------------------------
    // Inventory / connection events
    // -----------------------------------------------------------------------
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryOpen(InventoryOpenEvent event) {
        // MONITOR priority runs after the other handlers have decided the event's outcome.
        if (!(event.getPlayer() instanceof Player p)) return;
        // Opening any inventory ends the session; its time is written to the item and the DB.
        killSession(p, true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player p)) return;
        // A click counts if the tool is on the cursor or in the clicked slot.
        boolean involvesFrozen = ToolType.isFrozenTool(event.getCursor()) ||
                                 ToolType.isFrozenTool(event.getCurrentItem());
        if (involvesFrozen) killSession(p, true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player p)) return;
        if (ToolType.isFrozenTool(event.getOldCursor())) killSession(p, true);
    }

    private void killSession(Player player, boolean immediateFlush) {
        UUID uuid = player.getUniqueId();
        // Removed before flushing, so the tick can no longer flush the same session a second time.
        ActiveSession session = sessions.remove(uuid);
        if (session == null) return;
        // Every caller passes true, so the time lands on the item even without the DB.
        if (immediateFlush) safeFlush(player, session);
        else               asyncSaveOnly(uuid, session);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        ActiveSession session = sessions.remove(uuid);
        if (session != null) safeFlush(event.getPlayer(), session);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onHeldChange(PlayerItemHeldEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        ActiveSession session = sessions.get(uuid);
        // Only leaving the tracked slot ends the session; slot changes that start elsewhere leave
        // it running.
        if (session != null && session.slot == event.getPreviousSlot()) {
            sessions.remove(uuid);
            safeFlush(event.getPlayer(), session);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Any hand swap ends the session, because the tracked slot may no longer hold the tool.
        ActiveSession session = sessions.remove(uuid);
        if (session != null) safeFlush(event.getPlayer(), session);
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------
    private long effectiveUsed(ActiveSession s) {
        // The larger of the item and database base values plus this session's time, e.g.
        // max(40000, 90000) + 1500 = 91500.
        return Math.max(s.usedMsSnapshot, s.syncedUsedMs) + s.accumulatedMs;
    }

    private boolean isSame(ItemStack a, ToolType expected) {
        // Null or air never matches a tool type.
        if (a == null || a.getType().isAir()) return false;
        return ToolType.fromItem(a) == expected;
    }

    /**
     * Plays a sound by its enum name the same way destroyTool does, ignoring names that fail to
     * resolve.
     */
    public static void trySendSound(Player player, String name) {
        try {
            Sound s = Sound.valueOf(name.toUpperCase());
            player.playSound(player.getLocation(), s, 1f, 1f);
        } catch (Exception ignored) {}
    }

    // -----------------------------------------------------------------------
    // Session
    // -----------------------------------------------------------------------
    private static class ActiveSession {
        final ToolType type;
        final int      slot;
        final long     usedMsSnapshot;      // read from PDC at session start
        /**
         * Written by the async database task and read by the tick, so volatile makes the new value
         * visible across threads.
         */
        volatile long  syncedUsedMs = 0;    // usedMs read from DB at session start (if higher than PDC)
        long           accumulatedMs = 0;   // used ms accumulated during this session
        /**
         * Starts at construction time, so a new session first has a full activity window.
         */
        long           lastActivityMs;
        boolean        warningSent  = false;

        ActiveSession(ToolType type, int slot, long usedMsSnapshot) {
            this.type          = type;
            this.slot          = slot;
            this.usedMsSnapshot = usedMsSnapshot;
            this.lastActivityMs = System.currentTimeMillis();
        }
    }
}
