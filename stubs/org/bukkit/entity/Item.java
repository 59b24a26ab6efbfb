// Stand-in for Bukkit's Item.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item {
    private final ItemStack stack;
    private boolean valid = true;

    public Item(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }
    public boolean isValid() { return valid; }
    /**
     * Only clears valid; no entity exists.
     */
    public void remove() { valid = false; }
}
