// Stand-in for Bukkit's PlayerInventory.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];

    public ItemStack[] getContents() { return contents; }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();

        for (int i = 0; i < items.length; i++) {
            // Never merges or splits stacks, unlike Bukkit's addItem.
            int slot = Arrays.asList(contents).indexOf(null);

            if (slot < 0) {
                leftover.put(i, items[i]);
            } else {
                contents[slot] = items[i];
            }
        }

        return leftover;
    }
}
