// Stand-in for Bukkit's CraftItemEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.CraftingInventory;

public class CraftItemEvent {
    private final CraftingInventory inventory;
    private final HumanEntity whoClicked;
    private boolean cancelled;

    public CraftItemEvent(CraftingInventory inventory, HumanEntity whoClicked) {
        this.inventory = inventory;
        this.whoClicked = whoClicked;
    }

    public CraftingInventory getInventory() { return inventory; }
    public HumanEntity getWhoClicked() { return whoClicked; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
