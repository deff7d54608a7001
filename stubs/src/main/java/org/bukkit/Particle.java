// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit;

public enum Particle {
    DRAGON_BREATH
}
