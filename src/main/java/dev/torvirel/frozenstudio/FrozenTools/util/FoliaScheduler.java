/*
 * Schedules plugin tasks on either Folia's regionized schedulers or the classic Bukkit scheduler,
 * chosen once at class load. The static block probes for Folia classes by name and looks up their
 * scheduler methods reflectively, so no Folia type is needed at compile time. Each run method
 * tries the Folia path first and falls back to the Bukkit scheduler when Folia is absent or the
 * reflective call throws. runRepeating returns an opaque handle that cancelTask accepts in either
 * form.
 */
package dev.torvirel.frozenstudio.FrozenTools.util;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class FoliaScheduler {

    private static final boolean IS_FOLIA;

    private static Method GET_GLOBAL;
    private static Method RUN_FIXED;
    private static Method RUN_DELAYED;
    private static Method CANCEL;
    private static Method GET_ASYNC;
    private static Method ASYNC_RUN_NOW;

    static {
        boolean f = false;
        try {
            // This first lookup alone decides IS_FOLIA. If a later lookup throws, IS_FOLIA stays
            // true while the remaining Method fields stay null.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            f = true;

            Class<?> gs  = Class.forName("io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
            Class<?> as  = Class.forName("io.papermc.paper.threadedregions.scheduler.AsyncScheduler");
            Class<?> st  = Class.forName("io.papermc.paper.threadedregions.scheduler.ScheduledTask");

            GET_GLOBAL    = Bukkit.class.getMethod("getGlobalRegionScheduler");
            RUN_FIXED     = gs.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class);
            RUN_DELAYED   = gs.getMethod("runDelayed",     Plugin.class, Consumer.class, long.class);
            CANCEL        = st.getMethod("cancel");
            GET_ASYNC     = Bukkit.class.getMethod("getAsyncScheduler");
            ASYNC_RUN_NOW = as.getMethod("runNow", Plugin.class, Consumer.class);
        } catch (Exception ignored) {}
        IS_FOLIA = f;
    }

    private FoliaScheduler() {}

    public static boolean isFolia() { return IS_FOLIA; }

    public static Object runRepeating(Plugin plugin, Runnable task, long delay, long period) {
        // GET_GLOBAL is null when the lookups stopped early. A null RUN_FIXED would throw inside
        // the try and also fall back.
        if (IS_FOLIA && GET_GLOBAL != null) {
            try {
                Object gs = GET_GLOBAL.invoke(null);
                // Folia hands the scheduled task to the consumer, which ignores it. The returned
                // ScheduledTask becomes the handle.
                return RUN_FIXED.invoke(gs, plugin, (Consumer<Object>) t -> task.run(), delay, period);
            } catch (Exception e) {
                plugin.getLogger().warning("Folia runAtFixedRate failed: " + e.getMessage());
            }
        }
        // Reached on non-Folia servers and after a logged Folia failure, and returns a BukkitTask.
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }

    public static void runLater(Plugin plugin, Runnable task, long delay) {
        if (IS_FOLIA && GET_GLOBAL != null) {
            try {
                Object gs = GET_GLOBAL.invoke(null);
                RUN_DELAYED.invoke(gs, plugin, (Consumer<Object>) t -> task.run(), delay);
                return;
            } catch (Exception ignored) {}
        }
        // Folia failures fall through here without logging, unlike in runRepeating.
        Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }

    public static void runAsync(Plugin plugin, Runnable task) {
        if (IS_FOLIA && GET_ASYNC != null) {
            try {
                Object as = GET_ASYNC.invoke(null);
                ASYNC_RUN_NOW.invoke(as, plugin, (Consumer<Object>) t -> task.run());
                return;
            } catch (Exception ignored) {}
        }
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    public static void runSync(Plugin plugin, Player player, Runnable task) {
        if (IS_FOLIA) {
            try {
                // Uses the player's own entity scheduler, so the task runs on the thread that owns
                // the player's region. The methods are looked up again on each call.
                Object rs = player.getClass().getMethod("getScheduler").invoke(player);
                // The empty Runnable is the retired callback, so nothing runs if the player is
                // removed before the task fires.
                rs.getClass().getMethod("run", Plugin.class, Consumer.class, Runnable.class)
                        .invoke(rs, plugin, (Consumer<Object>) t -> task.run(), (Runnable) () -> {});
                return;
            } catch (Exception ignored) {}
        }
        Bukkit.getScheduler().runTask(plugin, task);
    }

    public static void cancelTask(Object task) {
        if (task == null) return;
        // Bukkit tasks cancel directly. Any other object is treated as a Folia ScheduledTask and
        // cancelled reflectively, with errors ignored.
        if (task instanceof BukkitTask bt) { bt.cancel(); return; }
        if (CANCEL != null) try { CANCEL.invoke(task); } catch (Exception ignored) {}
    }
}
