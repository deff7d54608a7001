// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Runs sync tasks on the main thread, one tick at a time, and async tasks on a thread pool. */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Server async worker");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;

    /** First run after delay ticks (at least the next tick), then every period ticks. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(new BukkitTask(plugin, task, 0, Math.max(1, period)), delay);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(new BukkitTask(plugin, task, 0, 0), delay);
    }

    /** Runs on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0); }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask t = new BukkitTask(plugin, task, 0, 0);
        async.execute(() -> run(t));
        return t;
    }

    private synchronized BukkitTask schedule(BukkitTask task, long delay) {
        task.nextTick = currentTick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    /** One tick of the main thread: every sync task that is due runs. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (BukkitTask t : tasks) if (t.nextTick <= currentTick) due.add(t);
        }
        for (BukkitTask t : due) {
            run(t);
            synchronized (this) {
                if (t.period > 0 && !t.isCancelled()) t.nextTick += t.period;
                else tasks.remove(t);
            }
        }
    }

    private static void run(BukkitTask t) {
        if (t.isCancelled()) return;
        try {
            t.work.run();
        } catch (RuntimeException e) {
            t.plugin.getLogger().log(Level.WARNING, "A task of " + t.plugin.getName() + " failed", e);
        }
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin);
    }

    /** Lets running async tasks finish, for up to 10 s. */
    public void shutdown() throws InterruptedException {
        async.shutdown();
        async.awaitTermination(10, TimeUnit.SECONDS);
    }
}
