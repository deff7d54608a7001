// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A world of blocks, all air until set. */
public class World {

    private record Pos(int x, int y, int z) {}

    private final String name;
    private final Map<Pos, Material> blocks = new HashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) { return blocks.getOrDefault(new Pos(x, y, z), Material.AIR); }

    public void setType(int x, int y, int z, Material type) {
        if (type.isAir()) blocks.remove(new Pos(x, y, z));
        else blocks.put(new Pos(x, y, z), type);
    }

    /** Particles are drawn by game clients only; the console shows none. */
    public void spawnParticle(Particle particle, Location at, int count,
                              double offsetX, double offsetY, double offsetZ, double speed) {}

    /** The stack now lies in this world as an item entity. */
    public Item dropItemNaturally(Location at, ItemStack stack) {
        Bukkit.getServer().print("[" + name + "] " + stack.getType() + " lies at "
                + (int) Math.floor(at.getX()) + " " + (int) Math.floor(at.getY()) + " " + (int) Math.floor(at.getZ()));
        return new Item(stack);
    }
}
