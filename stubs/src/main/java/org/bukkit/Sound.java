// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit;

public enum Sound {
    ITEM_BUCKET_FILL, BLOCK_AMETHYST_BLOCK_CHIME, BLOCK_AMETHYST_CLUSTER_STEP, ENTITY_ITEM_BREAK
}
