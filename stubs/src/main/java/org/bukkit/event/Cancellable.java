// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.event;

/** An event whose action the server skips once a handler cancels it. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
