// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender implements HumanEntity {
    private final UUID uniqueId = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location location;

    public Player(String name, Location location) {
        super(name, false);
        this.location = location;
    }

    public UUID getUniqueId() { return uniqueId; }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }

    public void teleport(Location location) {
        this.location = location.clone();
        System.out.println(getName() + " teleported to " + location);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Prints instead of playing the sound.
        System.out.println(getName() + " hears " + sound);
    }

    public Block getTargetBlockExact(int maxDistance) {
        double pitch = Math.toRadians(location.getPitch());

        for (double distance = 0; distance <= maxDistance; distance += 0.01) {
            // Moves along pitch only, always toward +z, while Bukkit traces along the full yaw and
            // pitch direction.
            Block block = getLocation().add(0, 1.62 - Math.sin(pitch) * distance, Math.cos(pitch) * distance).getBlock();

            if (!block.getType().isAir()) {
                return block;
            }
        }

        return null;
    }
}
