// Stand-in for Bukkit's BlockPlaceEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Fixed isCancelled; Bukkit allows setCancelled.
 */
public record BlockPlaceEvent(Block getBlockPlaced, ItemStack getItemInHand, Player getPlayer, boolean isCancelled) {
}
