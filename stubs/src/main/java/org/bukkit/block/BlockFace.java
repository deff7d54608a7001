// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.block;

public enum BlockFace {
    UP, DOWN, NORTH, SOUTH, EAST, WEST
}
