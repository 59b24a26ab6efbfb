// Stand-in for Bukkit's Material.
package org.bukkit;

public enum Material {
    AIR, STONE, IRON_BLOCK, IRON_INGOT;

    public boolean isAir() { return this == AIR; }
}
