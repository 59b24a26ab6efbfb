// Stand-in for the Bukkit server, with its start.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server extends PluginManager {
    private final World world = new World();
    private final Map<String, CommandSender> senders = new HashMap<>(Map.of("console", new CommandSender("console", true)));
    private final Map<?, ?> commands;
    private final JavaPlugin plugin;

    public Server(File pluginsFolder) throws ReflectiveOperationException {
        Map<?, ?> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        commands = (Map<?, ?>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, this, new File(pluginsFolder, name));
        plugin.onEnable();
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        Server server = new Server(new File("plugins"));
        Scanner in = new Scanner(System.in);

        while (in.hasNextLine() && server.run(in.nextLine())) {
        }

        server.stop();
    }

    public PluginManager getPluginManager() { return this; }
    public Player getPlayer(String name) { return (Player) senders.get(name); }
    public void stop() { plugin.onDisable(); }

    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        String action = words[1];
        String[] args = Arrays.copyOfRange(words, 2, words.length);
        // A name seen for the first time becomes a new non-op player standing at 0.5 65 0.5.
        CommandSender sender = senders.computeIfAbsent(words[0], name -> new Player(name, new Location(world, 0.5, 65, 0.5)));
        Player player = sender instanceof Player named ? named : null;

        switch (action) {
            case "stop" -> {
                return false;
            }
            case "op" -> player.setOp(true);
            case "gamemode" -> player.setGameMode(GameMode.valueOf(args[0]));
            case "set" -> block(args).setType(Material.valueOf(args[3]), true);
            case "tp" -> player.teleport(tpLocation(args));
            case "place" -> place(player, block(args));
            case "break" -> breakBlock(player, block(args));
            // Only fires the event, with a target 0.42 higher; unlike Bukkit, the player stays put
            // unless a handler teleports.
            case "jump" -> callEvent(new PlayerMoveEvent(player, player.getLocation(), player.getLocation().add(0, 0.42, 0)));
            case "sneak" -> callEvent(new PlayerToggleSneakEvent(player, true));
            case "craft" -> craft(player);
            case "inv" -> Arrays.stream(player.getInventory().getContents()).filter(stack -> stack != null)
                    .forEach(stack -> System.out.println(player.getName() + " has " + stack));
            default -> {
                // Listed commands reach onCommand without the permission check Bukkit makes for
                // commands that declare one in plugin.yml.
                if (action.startsWith("/") && commands.containsKey(action.substring(1))) {
                    plugin.onCommand(sender, new Command(action.substring(1)), action.substring(1), args);
                } else {
                    System.out.println("Unknown command: " + action);
                }
            }
        }

        return true;
    }

    private Block block(String[] args) {
        return world.getBlockAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    }

    private Location tpLocation(String[] args) {
        Location location = block(args).getLocation().add(0.5, 0, 0.5);
        location.setPitch(args.length > 3 ? Float.parseFloat(args[3]) : 0);
        return location;
    }

    /**
     * The first filled slot counts as the held item, not a selected hotbar slot as in Bukkit.
     */
    private int heldSlot(ItemStack[] contents) {
        int slot = 0;

        while (contents[slot] == null) {
            slot++;
        }

        return slot;
    }

    private void useUp(ItemStack[] contents, int slot) {
        contents[slot].setAmount(contents[slot].getAmount() - 1);
        contents[slot] = contents[slot].getAmount() > 0 ? contents[slot] : null;
    }

    private void place(Player player, Block block) {
        ItemStack[] contents = player.getInventory().getContents();
        int slot = heldSlot(contents);

        block.setType(contents[slot].getType(), true);
        callEvent(new BlockPlaceEvent(block, contents[slot], player, false));
        // The item is used up in every game mode, whereas in Bukkit creative placing keeps the
        // stack.
        useUp(contents, slot);
    }

    private void breakBlock(Player player, Block block) {
        BlockBreakEvent event = callEvent(new BlockBreakEvent(block, player));
        Material type = block.getType();

        if (event.isCancelled()) {
            return;
        }

        block.setType(Material.AIR, true);

        if (event.isDropItems() && !type.isAir()) {
            // Drops one item of the block's own type whatever the tool, unlike Bukkit's per-block
            // drops.
            List<Item> items = new ArrayList<>(List.of(new Item(new ItemStack(type, 1))));
            callEvent(new BlockDropItemEvent(block, items));
            items.stream().filter(Item::isValid).forEach(item -> world.dropItemNaturally(block.getLocation(), item.getItemStack()));
        }
    }

    private void craft(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        int slot = heldSlot(contents);
        ItemStack result = contents[slot].getType() == Material.IRON_BLOCK ? new ItemStack(Material.IRON_INGOT, 9) : null;
        CraftingInventory grid = new CraftingInventory(new ItemStack[] {contents[slot]}, result);

        callEvent(new PrepareItemCraftEvent(grid));

        if (grid.getResult() == null || callEvent(new CraftItemEvent(grid, player)).isCancelled()) {
            return;
        }

        useUp(contents, slot);
        player.getInventory().addItem(grid.getResult());
    }
}
