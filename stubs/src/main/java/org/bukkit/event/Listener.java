// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.event;

/** A class whose @EventHandler methods receive events. */
public interface Listener {
}
