// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A stack lying in the world as an entity. */
public class Item {

    private final ItemStack stack;
    private boolean dead;

    public Item(ItemStack stack) { this.stack = stack; }

    public ItemStack getItemStack() { return stack; }

    /** The entity leaves the world. */
    public void remove() { dead = true; }

    public boolean isDead() { return dead; }
}
