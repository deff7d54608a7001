// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A scheduled task; period 0 runs it once. */
public class BukkitTask {

    final Plugin plugin;
    final Runnable work;
    final long period;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Plugin plugin, Runnable work, long nextTick, long period) {
        this.plugin = plugin;
        this.work = work;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    boolean isCancelled() { return cancelled; }
}
