/*
 * Turns specially tagged iron blocks into elevators: jumping or moving upward on one teleports the
 * player to the nearest marked block above, and starting to sneak sends them to the nearest one
 * below. Marked blocks are tracked as "world:x:y:z" strings in an in-memory set that is written to
 * the plugin config after each change and reloaded on enable or reload. Placing a tagged item
 * marks a block, and breaking a marked block returns a tagged item instead of a plain drop.
 * Crafting handlers stop tagged items from being used as ingredients, and a per-player timestamp
 * map limits how often teleports fire.
 */
package me.mario.elevator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class ElevatorPlugin extends JavaPlugin implements Listener {

    /**
     * Last teleport time in epoch milliseconds, keyed by player UUID, shared by the jump and sneak
     * handlers.
     */
    private final HashMap<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Location keys built by locationKey for every block that currently acts as an elevator; this
     * set is what the config's "elevators" list mirrors.
     */
    private final HashSet<String> elevatorBlocks = new HashSet<>();
    /**
     * Keys of elevators being removed inside onBreak, so onBlockDrop can suppress drops for that
     * location while removal is in progress.
     */
    private final HashSet<String> breakingElevators = new HashSet<>();

    private NamespacedKey elevatorItemKey;

    private int maxDistance;
    private long cooldownMillis;

    @Override
    public void onEnable() {
        // The key is created before anything builds or checks tagged items, because both read it.
        elevatorItemKey = new NamespacedKey(this, "elevator_item");

        // Default config is written first so the getInt/getLong calls in loadSettings and the
        // elevator list read from an existing file.
        saveDefaultConfig();
        loadSettings();
        loadElevators();

        getServer().getPluginManager().registerEvents(this, this);

        getLogger().info("IronElevator activado!");
    }

    @Override
    public void onDisable() {
        // Persists the current elevator set so marks made since the last save survive a restart.
        saveElevators();
        getLogger().info("IronElevator apagado!");
    }

    private void loadSettings() {
        // Fallback values apply only when the key is absent from the config.
        maxDistance = getConfig().getInt("settings.max-distance", 256);
        cooldownMillis = getConfig().getLong("settings.cooldown-millis", 500);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String cmd = command.getName().toLowerCase();

        if (cmd.equals("elevatoritem")) {
            // For /elevatoritem the optional amount is the first argument; for /elevator item it
            // is the second, hence the differing index.
            giveElevatorItem(sender, args, 0);
            return true;
        }

        if (!cmd.equals("elevator")) {
            return false;
        }

        if (args.length == 0) {
            sender.sendMessage("§b§lIronElevator");
            sender.sendMessage("§e/elevator item [cantidad] §7- Te da bloques elevador.");
            sender.sendMessage("§e/elevatoritem [cantidad] §7- Te da bloques elevador.");
            sender.sendMessage("§e/elevator distance <numero> §7- Cambia distancia máxima.");
            sender.sendMessage("§e/elevator mark §7- Marca el bloque que miras como elevador.");
            sender.sendMessage("§e/elevator reload §7- Recarga la configuración.");
            sender.sendMessage("§7Distancia actual: §b" + maxDistance);
            return true;
        }

        if (args[0].equalsIgnoreCase("item")) {
            giveElevatorItem(sender, args, 1);
            return true;
        }

        if (args[0].equalsIgnoreCase("mark")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Este comando solo lo puede usar un jugador.");
                return true;
            }

            if (!player.hasPermission("ironelevator.admin")) {
                player.sendMessage("§cNo tienes permiso.");
                return true;
            }

            // Ray-traces up to 6 blocks and returns only the exact block hit, or null if nothing
            // is in reach.
            Block target = player.getTargetBlockExact(6);

            if (target == null || target.getType() != Material.IRON_BLOCK) {
                player.sendMessage("§cMira un bloque de hierro a máximo 6 bloques.");
                return true;
            }

            // Only the location is recorded; the block itself is not changed, so any existing iron
            // block can become an elevator this way.
            elevatorBlocks.add(locationKey(target.getLocation()));
            saveElevators();

            player.sendMessage("§aEse bloque ahora es un Elevator Block.");
            return true;
        }

        if (args[0].equalsIgnoreCase("distance")) {
            if (!sender.hasPermission("ironelevator.admin")) {
                sender.sendMessage("§cNo tienes permiso.");
                return true;
            }

            if (args.length < 2) {
                sender.sendMessage("§cUso correcto: /elevator distance <numero>");
                sender.sendMessage("§7Distancia actual: §b" + maxDistance);
                return true;
            }

            int newDistance;

            try {
                newDistance = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                sender.sendMessage("§cEso no es un número válido.");
                return true;
            }

            // Accepted range is 1 to 1024 inclusive; out-of-range values are rejected rather than
            // clamped, and maxDistance stays unchanged.
            if (newDistance < 1) {
                sender.sendMessage("§cLa distancia mínima es 1.");
                return true;
            }

            if (newDistance > 1024) {
                sender.sendMessage("§cLa distancia máxima permitida es 1024 para evitar lag.");
                return true;
            }

            maxDistance = newDistance;
            // Written to the same config that also holds the elevator list, so saveConfig persists
            // both together.
            getConfig().set("settings.max-distance", maxDistance);
            saveConfig();

            sender.sendMessage("§aDistancia máxima cambiada a: §b" + maxDistance);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("ironelevator.admin")) {
                sender.sendMessage("§cNo tienes permiso.");
                return true;
            }

            // The file must be re-read before loadSettings and loadElevators, otherwise they would
            // read the stale in-memory config.
            reloadConfig();
            loadSettings();
            loadElevators();

            sender.sendMessage("§aIronElevator recargado.");
            sender.sendMessage("§7Distancia actual: §b" + maxDistance);
            return true;
        }

        sender.sendMessage("§cComando desconocido. Usa /elevator");
        return true;
    }

    private void giveElevatorItem(CommandSender sender, String[] args, int amountArgIndex) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Este comando solo lo puede usar un jugador.");
            return;
        }

        if (!player.hasPermission("ironelevator.give")) {
            player.sendMessage("§cNo tienes permiso para usar este comando.");
            return;
        }

        int amount = 1;

        // Parsing clamps to 1..64: "0" becomes 1, "100" becomes 64, and a non-number such as "abc"
        // falls back to 1.
        if (args.length > amountArgIndex) {
            try {
                amount = Integer.parseInt(args[amountArgIndex]);

                if (amount < 1) {
                    amount = 1;
                }

                if (amount > 64) {
                    amount = 64;
                }

            } catch (NumberFormatException ignored) {
                amount = 1;
            }
        }

        player.getInventory().addItem(createElevatorItem(amount));

        player.sendMessage("§aRecibiste §b" + amount + " §aElevator Block.");
    }

    private ItemStack createElevatorItem(int amount) {
        // A plain iron block stack; the display name, lore and persistent tag below are what mark
        // it as an elevator item.
        ItemStack item = new ItemStack(Material.IRON_BLOCK, amount);
        ItemMeta meta = item.getItemMeta();

        // Without item meta the stack cannot be tagged and is returned as an ordinary iron block.
        if (meta == null) {
            return item;
        }

        meta.setDisplayName("§b§lElevator Block");

        List<String> lore = new ArrayList<>();
        lore.add("§7Bloque especial de elevador.");
        lore.add("§eSalta para subir.");
        lore.add("§eAgáchate para bajar.");
        lore.add("§8No se puede descraftear.");
        lore.add("§8Permite alfombras encima.");
        lore.add("§8Al romperlo, vuelve como especial.");

        meta.setLore(lore);

        // The byte value is only a marker: isElevatorItem checks that the key is present, not what
        // it holds.
        meta.getPersistentDataContainer().set(
                elevatorItemKey,
                PersistentDataType.BYTE,
                (byte) 1
        );

        item.setItemMeta(meta);

        return item;
    }

    /**
     * Returns true for an iron block stack carrying the persistent tag, or, failing that, one
     * whose display name matches the elevator name exactly.
     */
    private boolean isElevatorItem(ItemStack item) {
        if (item == null) {
            return false;
        }

        if (item.getType() != Material.IRON_BLOCK) {
            return false;
        }

        if (!item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();

        if (meta == null) {
            return false;
        }

        if (meta.getPersistentDataContainer().has(elevatorItemKey, PersistentDataType.BYTE)) {
            return true;
        }

        // Fallback that also accepts stacks named like the elevator item but lacking the
        // persistent tag.
        return meta.hasDisplayName() && meta.getDisplayName().equals("§b§lElevator Block");
    }

    /**
     * Runs at HIGHEST priority so cancellations made by lower-priority listeners are already
     * visible through isCancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlace(BlockPlaceEvent event) {
        Block block = event.getBlockPlaced();

        if (event.isCancelled() || !isElevatorItem(event.getItemInHand())) {
            // A cancelled placement or a non-elevator item removes any existing key at that spot,
            // so a plain block placed there is never treated as an elevator.
            elevatorBlocks.remove(locationKey(block.getLocation()));
            return;
        }

        // Guards against the placed block not being iron even though the held item passed the
        // check.
        if (block.getType() != Material.IRON_BLOCK) {
            return;
        }

        elevatorBlocks.add(locationKey(block.getLocation()));
        saveElevators();

        event.getPlayer().sendMessage("§aElevator Block colocado.");
    }

    /**
     * The vanilla break is cancelled and the block is removed by hand, so no plain iron block
     * drops and a tagged item can be handed out in its place.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();

        // Breaks already cancelled by other plugins and non-iron blocks are ignored, so an
        // unmarked iron block breaks normally.
        if (event.isCancelled() || block.getType() != Material.IRON_BLOCK) {
            return;
        }

        String key = locationKey(block.getLocation());

        if (!elevatorBlocks.contains(key)) {
            return;
        }

        Player player = event.getPlayer();

        event.setCancelled(true);
        event.setDropItems(false);

        // Marks the location before the block is cleared so onBlockDrop, if fired for this spot
        // meanwhile, clears its drops.
        breakingElevators.add(key);

        elevatorBlocks.remove(key);
        saveElevators();

        // The false argument sets air without applying physics updates to neighbouring blocks.
        block.setType(Material.AIR, false);

        // Creative players get nothing back; others receive one tagged item, and whatever does not
        // fit in the inventory is dropped at the player's feet.
        if (player.getGameMode() != GameMode.CREATIVE) {
            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(createElevatorItem(1));

            for (ItemStack extra : leftover.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), extra);
            }
        }

        // Removal is complete, so the temporary marker is cleared.
        breakingElevators.remove(key);

        player.sendMessage("§cElevator Block removido.");
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockDrop(BlockDropItemEvent event) {
        String key = locationKey(event.getBlock().getLocation());

        // Drops from a marked location, or from one being removed, are emptied so no plain iron
        // block is produced.
        if (breakingElevators.contains(key) || elevatorBlocks.contains(key)) {
            event.getItems().clear();
            return;
        }

        for (Item item : event.getItems()) {
            if (item.getItemStack().getType() == Material.IRON_BLOCK && elevatorBlocks.contains(key)) {
                item.remove();
            }
        }
    }

    /**
     * Clears the crafting result whenever any grid slot holds an elevator item, so no recipe
     * output is shown.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory inventory = event.getInventory();

        for (ItemStack item : inventory.getMatrix()) {
            if (isElevatorItem(item)) {
                inventory.setResult(null);
                return;
            }
        }
    }

    /**
     * Cancels the craft itself as well, so taking a result that bypassed onPrepareCraft still
     * fails while an elevator item sits in the grid.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCraft(CraftItemEvent event) {
        CraftingInventory inventory = event.getInventory();

        for (ItemStack item : inventory.getMatrix()) {
            if (isElevatorItem(item)) {
                event.setCancelled(true);

                if (event.getWhoClicked() instanceof Player player) {
                    player.sendMessage("§cNo puedes descraftear Elevator Blocks.");
                }

                return;
            }
        }
    }

    /**
     * Not limited to real jumps: any move whose Y increases while the player stands on an elevator
     * triggers the upward search.
     */
    @EventHandler
    public void onJump(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (event.getTo() == null) {
            return;
        }

        // Level or downward moves return here, which also keeps horizontal walking on an elevator
        // from teleporting.
        if (event.getFrom().getY() >= event.getTo().getY()) {
            return;
        }

        if (!isStandingOnElevatorBlock(player)) {
            return;
        }

        if (isOnCooldown(player)) {
            return;
        }

        Block nextElevator = findElevatorBlock(player, true);

        if (nextElevator == null) {
            return;
        }

        teleportToElevator(player, nextElevator);
        // The cooldown starts only after an actual teleport; failed searches do not reset it.
        setCooldown(player);
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // Only the transition into sneaking fires; releasing sneak is ignored.
        if (!event.isSneaking()) {
            return;
        }

        if (!isStandingOnElevatorBlock(player)) {
            return;
        }

        if (isOnCooldown(player)) {
            return;
        }

        Block nextElevator = findElevatorBlock(player, false);

        if (nextElevator == null) {
            return;
        }

        teleportToElevator(player, nextElevator);
        setCooldown(player);
    }

    /**
     * A player counts as standing on an elevator if the block directly below their feet is one, or
     * if that block is air or passable and the block beneath it is an elevator.
     */
    private boolean isStandingOnElevatorBlock(Player player) {
        Location loc = player.getLocation();

        Block blockBelow = loc.clone().subtract(0, 1, 0).getBlock();

        if (isElevatorBlock(blockBelow)) {
            return true;
        }

        Block blockTwoBelow = loc.clone().subtract(0, 2, 0).getBlock();

        // Lets a thin passable block sit between the player and the elevator without breaking
        // detection.
        return isPassableForElevator(blockBelow) && isElevatorBlock(blockTwoBelow);
    }

    /**
     * Both checks are needed: the location must be recorded and the block there must still be
     * iron.
     */
    private boolean isElevatorBlock(Block block) {
        if (block.getType() != Material.IRON_BLOCK) {
            return false;
        }

        return elevatorBlocks.contains(locationKey(block.getLocation()));
    }

    /**
     * Scans straight up or down the player's column for the nearest elevator with two passable
     * blocks above it, so a player fits on arrival.
     */
    private Block findElevatorBlock(Player player, boolean goingUp) {
        Location loc = player.getLocation();
        World world = player.getWorld();

        int x = loc.getBlockX();
        int z = loc.getBlockZ();

        // Integer.MIN_VALUE from getCurrentElevatorY means no elevator was found below the player.
        int currentElevatorY = getCurrentElevatorY(player);

        if (currentElevatorY == Integer.MIN_VALUE) {
            return null;
        }

        int direction = goingUp ? 1 : -1;

        // Example: starting from an elevator at Y 64 with maxDistance 256 and going up, Y 65
        // through 320 are checked, stopping early at the world's height limits.
        for (int distance = 1; distance <= maxDistance; distance++) {
            int y = currentElevatorY + (distance * direction);

            if (y < world.getMinHeight() || y >= world.getMaxHeight()) {
                break;
            }

            Block possibleElevator = world.getBlockAt(x, y, z);

            if (!isElevatorBlock(possibleElevator)) {
                // Elevators with a blocked landing are skipped and the scan continues past them
                // rather than stopping.
                continue;
            }

            Block feetSpace = world.getBlockAt(x, y + 1, z);
            Block headSpace = world.getBlockAt(x, y + 2, z);

            if (isPassableForElevator(feetSpace) && isPassableForElevator(headSpace)) {
                return possibleElevator;
            }
        }

        return null;
    }

    /**
     * Mirrors isStandingOnElevatorBlock but returns the elevator's Y so the search starts from the
     * block itself, not from the player's feet.
     */
    private int getCurrentElevatorY(Player player) {
        Location loc = player.getLocation();

        Block blockBelow = loc.clone().subtract(0, 1, 0).getBlock();

        if (isElevatorBlock(blockBelow)) {
            return blockBelow.getY();
        }

        Block blockTwoBelow = loc.clone().subtract(0, 2, 0).getBlock();

        if (isPassableForElevator(blockBelow) && isElevatorBlock(blockTwoBelow)) {
            return blockTwoBelow.getY();
        }

        return Integer.MIN_VALUE;
    }

    private boolean isPassableForElevator(Block block) {
        // Air is accepted directly; for other blocks Bukkit's isPassable decides whether the
        // player can stand in them.
        if (block.getType().isAir()) {
            return true;
        }

        return block.isPassable();
    }

    private void teleportToElevator(Player player, Block elevatorBlock) {
        // Block location is the corner; adding 0.5, 1.0, 0.5 puts the player centred on the top
        // face.
        Location target = elevatorBlock.getLocation().add(0.5, 1.0, 0.5);

        // Keeps the player's current facing so the teleport does not turn their view.
        target.setYaw(player.getLocation().getYaw());
        target.setPitch(player.getLocation().getPitch());

        player.teleport(target);
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.7F, 1.5F);
    }

    private boolean isOnCooldown(Player player) {
        long now = System.currentTimeMillis();
        // A player with no entry defaults to 0, so their first use is never on cooldown.
        long lastUse = cooldowns.getOrDefault(player.getUniqueId(), 0L);

        // Example: with cooldownMillis 500, a last use at 1000 and now at 1300 gives 300, which is
        // below 500, so the player is still on cooldown.
        return now - lastUse < cooldownMillis;
    }

    private void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Uses block coordinates, so every position inside a block maps to one key; for example X -2.5
     * floors to -3, giving "world:10:64:-3".
     */
    private String locationKey(Location location) {
        if (location.getWorld() == null) {
            // Locations with no world all share this single key.
            return "unknown:0:0:0";
        }

        return location.getWorld().getName() + ":"
                + location.getBlockX() + ":"
                + location.getBlockY() + ":"
                + location.getBlockZ();
    }

    private void saveElevators() {
        // The whole set is rewritten as a list on each change, so the config always matches memory
        // after a save.
        getConfig().set("elevators", new ArrayList<>(elevatorBlocks));
        saveConfig();
    }

    private void loadElevators() {
        // Clearing first means a reload replaces the set rather than merging into it; duplicate
        // entries in the config collapse into one.
        elevatorBlocks.clear();
        elevatorBlocks.addAll(getConfig().getStringList("elevators"));
    }
}
