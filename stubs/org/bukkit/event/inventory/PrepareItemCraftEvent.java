// Stand-in for Bukkit's PrepareItemCraftEvent.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;

public record PrepareItemCraftEvent(CraftingInventory getInventory) {
}
