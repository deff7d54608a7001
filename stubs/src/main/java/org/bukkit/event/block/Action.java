// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
