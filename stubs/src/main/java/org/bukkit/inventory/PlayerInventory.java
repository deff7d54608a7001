// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** Slots 0-35 (0-8 the hotbar) and 40, the off hand. A getter hands back the stack in the slot itself. */
public class PlayerInventory {

    public static final int OFF_HAND = 40;

    private final ItemStack[] slots = new ItemStack[41];
    private int held;

    public ItemStack getItemInMainHand() {
        ItemStack item = slots[held];
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public int getHeldItemSlot() { return held; }

    public void setHeldItemSlot(int slot) { held = slot; }

    public int getSize() { return slots.length; }

    public ItemStack getItem(int slot) { return slots[slot]; }

    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    /** Puts each stack into the first empty slot; returns those that did not fit, by their index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = 0;
            while (free < 36 && slots[free] != null && !slots[free].getType().isAir()) free++;
            if (free < 36) slots[free] = items[i];
            else left.put(i, items[i]);
        }
        return left;
    }

    /** Empties every slot that holds an equal stack. */
    public void remove(ItemStack item) {
        for (int i = 0; i < slots.length; i++) if (item.equals(slots[i])) slots[i] = null;
    }

    /** Empties the first slot holding an equal stack, for each; returns those not found, by their index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int at = 0;
            while (at < slots.length && !items[i].equals(slots[at])) at++;
            if (at < slots.length) slots[at] = null;
            else left.put(i, items[i]);
        }
        return left;
    }
}
