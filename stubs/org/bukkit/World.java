// Stand-in for Bukkit's World.
package org.bukkit;

import java.util.HashMap;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
    private final HashMap<List<Integer>, Block> blocks = new HashMap<>();

    public String getName() { return "world"; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(new Location(this, x, y, z)));
    }

    /**
     * Only prints; Bukkit spawns an item entity and returns it.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        System.out.println(item + " dropped at " + location);
    }
}
