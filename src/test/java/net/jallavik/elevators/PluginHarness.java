package net.jallavik.elevators;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.jallavik.standin.StandInPlayer;
import net.jallavik.standin.StandInServer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in into the stand-in server as a server does, and drives it. */
abstract class PluginHarness {
    @TempDir Path folder;
    StandInServer server;
    ParagonElevators plugin;
    private int mark;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder.toFile(), null);
        mark = 0;
        plugin = (ParagonElevators) server.load(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /** Disables the plug-in and loads it again in a new server on the same folder. */
    void restart() throws Exception {
        stop();
        start();
    }

    /** Sets config.yml values (pairs of path and value) and reloads the plug-in's state. */
    void configure(Object... pathsAndValues) throws Exception {
        edit("config.yml", pathsAndValues);
        plugin.reloadPluginState();
    }

    void edit(String fileName, Object... pathsAndValues) throws Exception {
        File file = new File(plugin.getDataFolder(), fileName);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (int i = 0; i < pathsAndValues.length; i += 2) config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        config.save(file);
    }

    void pads(Material type, int... ys) {
        for (int y : ys) server.world().setType(0, y, 0, type);
    }

    /** A player standing on the pad at padY of the column at x 0, z 0. */
    StandInPlayer onPad(String name, int padY) {
        StandInPlayer player = server.player(name);
        if (player == null) return server.join(name, 0.5, padY + 1, 0.5);
        player.move(new Location(server.world(), 0.5, padY + 1, 0.5));
        return player;
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    /** Runs a command line and returns what it printed. */
    List<String> command(CommandSender sender, String line) {
        printed();
        server.dispatchCommand(sender, line);
        return printed();
    }

    static String name(ItemStack item) {
        return item.getItemMeta().getDisplayName().replaceAll("\u00a7.", "");
    }

    /** The lines printed since the last call. */
    List<String> printed() {
        List<String> lines = new ArrayList<>(server.output().subList(mark, server.output().size()));
        mark = server.output().size();
        return lines;
    }

    static void assertPrinted(List<String> lines, String fragment) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(fragment)), "no line has '" + fragment + "' in " + lines);
    }
}
