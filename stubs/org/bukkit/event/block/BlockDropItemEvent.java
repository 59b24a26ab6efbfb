// Stand-in for Bukkit's BlockDropItemEvent.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;

/**
 * Not cancellable, unlike Bukkit.
 */
public record BlockDropItemEvent(Block getBlock, List<Item> getItems) {
}
