/*
 * Drives the elevator plugin through the Server class in the test setup, feeding it scripted lines
 * such as "steve /elevatoritem 3" and matching what it prints to standard output. Each test starts
 * a fresh server in a temporary plugins folder and makes steve an op, while alex, created on first
 * use, stays a plain player. play clears the captured output before running its lines, so a check
 * sees only what those lines printed, and expect matches a regular expression against that text.
 * Several tests also read IronElevator/config.yml to check what the plugin saved.
 */
package me.mario.elevator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElevatorPluginTest {
    /**
     * Text that follows "steve has 1" for an elevator block in the inv listing: the type, then the
     * display name.
     */
    private static final String ITEM = " IRON_BLOCK §b§lElevator Block\n";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private Path config;

    @TempDir
    Path plugins;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        // System.out is swapped for the whole JVM because the server, the players and the plugin
        // report everything by printing.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = new Server(plugins.toFile());
        // This line also creates steve, since Server.run turns any unknown first word into a new
        // player.
        server.run("steve op");
        config = plugins.resolve("IronElevator/config.yml");
    }

    private String play(String... lines) {
        out.reset();

        for (String line : lines) {
            server.run(line);
        }

        return out.toString(StandardCharsets.UTF_8);
    }

    private void expect(String told, String... lines) {
        String output = play(lines);
        // (?s) lets the dot cross newlines, so told may span several printed lines and only has to
        // appear somewhere in the output.
        assertTrue(output.matches("(?s).*" + told + ".*"), output);
    }

    /**
     * Gives steve an iron block marked only by the given display name, or unnamed for null; the
     * place test shows such a block is not recorded as an elevator.
     */
    private void givePlainIron(String name) {
        ItemStack iron = new ItemStack(Material.IRON_BLOCK, 1);
        ItemMeta meta = iron.getItemMeta();
        meta.setDisplayName(name);
        iron.setItemMeta(meta);
        server.getPlayer("steve").getInventory().addItem(iron);
    }

    @Test
    void give() {
        expect("No tienes permiso.*solo lo puede usar un jugador", "alex /elevatoritem", "console /elevator item");
        // Requested counts of 3, 100, 0 and x give stacks of 3, 64, 1 and 1, so amounts are capped
        // at 64 and a zero or non-numeric count gives one.
        play("steve /elevatoritem 3", "steve /elevator item 100", "steve /elevator item 0", "steve /elevatoritem x");
        expect("has 3 .*has 64 .*has 1 .*has 1 ", "steve inv");
    }

    @Test
    void mark() throws IOException {
        // From y 70 the plugin asks steve to look at a block; from y 62, looking straight down
        // (pitch 90), it marks the iron block at y 60.
        expect("Mira un bloque.*ahora es un Elevator Block", "steve set 0 60 0 IRON_BLOCK", "steve tp 0 70 0 90",
                "steve /elevator mark", "steve tp 0 62 0 90", "steve /elevator mark");
        assertTrue(Files.readString(config).contains("elevators: ['world:0:60:0']"));
    }

    @Test
    void distance() throws IOException {
        // The replies come in order: no permission, missing argument, not a number, 0 below the
        // minimum of 1, 1025 over the limit, then 10 accepted and shown by the bare command.
        expect("No tienes permiso.*Uso correcto.*no es un número.*mínima es 1.*máxima permitida.*Distancia actual: §b10",
                "alex /elevator distance 10", "steve /elevator distance", "steve /elevator distance x",
                "steve /elevator distance 0", "steve /elevator distance 1025", "steve /elevator distance 10", "steve /elevator");
        assertTrue(Files.readString(config).contains("max-distance: 10,"));
    }

    @Test
    void reload() throws IOException {
        // Only the file is edited, so "Distancia actual: §b40" shows that reload reads it again.
        Files.writeString(config, Files.readString(config).replace("256", "40"));
        expect("Distancia actual: §b40", "steve /elevator reload");
    }

    @Test
    void unknownSubcommand() {
        expect("Comando desconocido", "steve /elevator volar");
    }

    @Test
    void place() throws IOException {
        expect("Elevator Block colocado", "steve /elevatoritem", "steve place 0 64 0");
        givePlainIron("Elevator Block");
        // The block that is only named, at y 70, is not recorded; set replaces the y 64 elevator
        // with AIR and fires no break event, so its entry stays.
        play("steve place 0 70 0", "steve set 0 64 0 AIR");
        assertTrue(Files.readString(config).contains("elevators: ['world:0:64:0']"));
        givePlainIron(null);
        // A plain block placed where that entry remains still drops as ordinary IRON_BLOCK.
        expect("1 IRON_BLOCK dropped", "steve place 0 64 0", "steve break 0 64 0");
    }

    @Test
    void breakElevator() {
        play("steve /elevatoritem 2", "steve place 0 64 0");
        // In survival the broken elevator comes back into the inventory as its own stack, next to
        // the unplaced one.
        assertEquals("[steve] §cElevator Block removido.\nsteve has 1" + ITEM + "steve has 1" + ITEM, play("steve break 0 64 0", "steve inv"));
        play("steve gamemode CREATIVE", "steve place 0 64 0", "steve break 0 64 0");
        // In creative the break returns nothing, which leaves a single stack.
        assertEquals("steve has 1" + ITEM, play("steve inv"));

        // The 36 extra gives fill every free slot, and the survival break that follows is expected
        // to drop the elevator item.
        for (int i = 0; i < 36; i++) {
            play("steve /elevatoritem 2");
        }

        expect("Elevator Block dropped", "steve gamemode SURVIVAL", "steve place 0 64 0", "steve break 0 64 0");
    }

    @Test
    void craft() {
        play("steve /elevatoritem");
        // Crafting with an elevator block held yields nothing, and the block stays.
        assertEquals("steve has 1" + ITEM, play("steve craft", "steve inv"));
        play("steve place 0 64 0");
        givePlainIron(null);
        // A plain iron block still crafts into 9 ingots.
        assertEquals("steve has 9 IRON_INGOT\n", play("steve craft", "steve inv"));
    }

    @Test
    void jump() {
        play("steve /elevatoritem 4", "steve place 0 64 0", "steve place 0 67 0", "steve set 0 68 0 STONE",
                "steve place 0 72 0", "steve place 0 76 0");
        // From y 65 the jump passes the elevator at 67, whose top is covered by stone at 68, and
        // lands on the one at 72.
        expect("steve teleported to 0.5 73.0 0.5", "steve jump");
        play("steve /elevator distance 5");
        // With the reach set to 5, the 8-block gap up to y 72 is too far, so neither jump prints
        // anything.
        assertEquals("", play("steve jump", "alex jump"));
    }

    @Test
    void sneak() {
        expect("steve teleported to 0.5 65.0 0.5", "steve /elevatoritem 2", "steve place 0 64 0", "steve place 0 70 0",
                "steve tp 0 71 0", "steve sneak");
    }

    @Test
    void restart() throws ReflectiveOperationException {
        play("steve /elevatoritem 2", "steve place 0 64 0", "steve place 0 70 0");
        server.stop();
        server = new Server(plugins.toFile());
        // The new server starts with an empty world, so set rebuilds the blocks, and the saved
        // config still links them.
        expect("teleported to 0.5 71.0 0.5", "steve set 0 64 0 IRON_BLOCK", "steve set 0 70 0 IRON_BLOCK", "steve jump");
    }
}
