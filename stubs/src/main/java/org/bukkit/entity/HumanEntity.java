// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.entity;

/** A human in the game; inventory events name one as who acted. */
public abstract class HumanEntity {
}
