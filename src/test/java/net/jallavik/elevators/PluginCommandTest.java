/*
 * Checks the plugin as a whole through the test server. It covers enabling and shutdown, the
 * elevators subcommands for players and the console, per-player settings across a restart, reload,
 * the admin figures, tab completion by permission and the PlaceholderAPI expansion. Tests build
 * pad columns at x 0, z 0 and read printed lines or player heights.
 */
package net.jallavik.elevators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.jallavik.standin.StandInPlayer;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Enabling, the commands and the PlaceholderAPI expansion, as players and the console use them. */
class PluginCommandTest extends PluginHarness {

    @Test
    void enablesOnTheStandInAndDisablesCleanly() {
        List<String> log = printed();
        // The startup log names the adapter and version, and the default config.yml and menu.yml
        // are written to the data folder.
        assertPrinted(log, "Adapter: modern-bukkit");
        assertPrinted(log, "Paragon Elevators 1.0.1 enabled.");
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        assertTrue(new File(plugin.getDataFolder(), "menu.yml").isFile());
        assertTrue(PlaceholderAPI.isRegistered("paragonelevators"));

        // After shutdown the plugin is disabled, the expansion is unregistered and the command is
        // no longer known.
        server.shutdown();
        assertFalse(plugin.isEnabled());
        assertFalse(PlaceholderAPI.isRegistered("paragonelevators"));
        assertPrinted(command(server.getConsoleSender(), "elevators"), "Unknown command");
    }

    @Test
    void infoAnswersPlayersAndTheConsole() {
        StandInPlayer alex = server.join("Alex", 0, 65, 0);
        // Printed lines carry the receiver in brackets, "[Alex]" or "[console]", so the assertions
        // also check who got each reply.
        assertPrinted(command(alex, "elevators"), "[Alex] Paragon Elevators 1.0.1");
        List<String> console = command(server.getConsoleSender(), "elevators info");
        assertPrinted(console, "[console] Author: Example Studio");
        // An unknown subcommand prints the usage line that lists the subcommands.
        assertPrinted(command(alex, "elevators bogus"), "Usage: /elevators [info|menu|reload");
    }

    @Test
    void participationIsToggledAndSurvivesARestart() throws Exception {
        pads(Material.IRON_BLOCK, 64, 70);
        StandInPlayer alex = onPad("Alex", 64);
        // With participation off, the jump is an ordinary jump and the player is not lifted to the
        // floor at 71.
        assertPrinted(command(alex, "elevators off"), "Elevators are disabled for you.");
        alex.jump();
        ticks(3);
        assertEquals(65.42, alex.getLocation().getY(), 1e-9);

        // The off setting is read back after the restart. Toggle turns it on, "on" keeps it on,
        // and the next jump rides to 71.
        restart();
        pads(Material.IRON_BLOCK, 64, 70);
        alex = onPad("Alex", 64);
        assertPrinted(command(alex, "elevators status"), "Your elevator participation is disabled.");
        assertPrinted(command(alex, "elevators toggle"), "Elevators are enabled for you.");
        assertPrinted(command(alex, "elevators on"), "Elevators are enabled for you.");
        alex.jump();
        ticks(2);
        assertEquals(71.0, alex.getLocation().getY());
        // status needs a player, so the console is refused.
        assertPrinted(command(server.getConsoleSender(), "elevators status"), "must be used by a player");
    }

    @Test
    void reloadAppliesAChangedConfig() throws Exception {
        pads(Material.GOLD_BLOCK, 64, 70);
        StandInPlayer alex = onPad("Alex", 64);
        // The pads are gold. Elevator-blocks is changed to GOLD_BLOCK, and the player cannot
        // reload but the console can, after which the jump rides to 71.
        edit("config.yml", "elevator-blocks", Arrays.asList("GOLD_BLOCK"));
        assertPrinted(command(alex, "elevators reload"), "You do not have permission to do that.");
        assertPrinted(command(server.getConsoleSender(), "elevators reload"), "Configuration reloaded.");
        alex.jump();
        ticks(2);
        assertEquals(71.0, alex.getLocation().getY());
    }

    @Test
    void adminToolsGiveTheirFigures() throws Exception {
        configure("cooldown-ms", 0);
        pads(Material.IRON_BLOCK, 64, 70);
        // An extra iron block at 5, 64, 5 stands outside the column. nearby counts it along with
        // both pads (3), while the column's detected floors stay at 2.
        server.world().setType(5, 64, 5, Material.IRON_BLOCK);
        StandInPlayer alex = onPad("Alex", 64);
        // Op unlocks the admin subcommands. The jump records one trip, so stats show 1 for the
        // player and 1 in total.
        alex.setOp(true);
        alex.jump();
        ticks(2);

        List<String> inspect = command(alex, "elevators inspect");
        assertPrinted(inspect, "Floor: Y 71");
        // The iron type reports range 128, the cooldown of 0 set by configure, and no delay.
        assertPrinted(inspect, "Type: iron_block (range 128, cooldown 0ms, delay 0 ticks)");
        assertPrinted(inspect, "Coordinates: 0, 70, 0");
        assertPrinted(inspect, "Detected floors: 2");
        List<String> nearby = command(alex, "elevators nearby");
        assertPrinted(nearby, "Nearby Elevators (3)");
        assertPrinted(nearby, "Y 65 — 5, 64, 5 / IRON_BLOCK");
        assertPrinted(command(alex, "elevators stats"), "Your trips: 1");
        assertPrinted(command(server.getConsoleSender(), "elevators stats"), "Total trips: 1");
        List<String> diagnose = command(server.getConsoleSender(), "elevators diagnose");
        // diagnose names the runtime and the getter its version came from. Raising nearby-radius
        // to 40 makes it warn about a radius above 24.
        assertPrinted(diagnose, "Runtime: Stand-in / Minecraft 1.21.4 (source: getBukkitVersion)");
        assertPrinted(diagnose, "diagnostics passed");

        configure("admin-tools.nearby-radius", 40);
        assertPrinted(command(server.getConsoleSender(), "elevators diagnose"), "nearby-radius above 24");
        // Bo is not op, so stats is refused.
        StandInPlayer bo = server.join("Bo", 0, 65, 0);
        assertPrinted(command(bo, "elevators stats"), "You do not have permission to do that.");
    }

    @Test
    void tabCompletionFollowsPermissions() {
        StandInPlayer alex = server.join("Alex", 0, 65, 0);
        // Without op, only the player subcommands are offered. As op with the toggle node denied,
        // toggle, on, off and status drop out and the admin subcommands appear. The prefix "st"
        // then leaves only stats, and name arguments get no suggestions.
        assertEquals(Arrays.asList("info", "floor", "toggle", "on", "off", "status", "menu", "name", "unname"),
                server.tabComplete(alex, "elevators "));
        alex.setPermission("paragonelevators.toggle", false);
        alex.setOp(true);
        assertEquals(Arrays.asList("info", "floor", "menu", "name", "unname", "inspect", "nearby", "stats", "diagnose", "reload"),
                server.tabComplete(alex, "elevators "));
        assertEquals(Arrays.asList("stats"), server.tabComplete(alex, "elevators st"));
        assertEquals(Arrays.asList(), server.tabComplete(alex, "elevators name Lo"));
    }

    @Test
    void placeholdersAnswerTripsAndStatus() throws Exception {
        // Alex rides once and Bo turns participation off. The total is shared, so it is 1 for
        // both; player trips and status differ per player. The unknown placeholder stays as
        // written.
        configure("cooldown-ms", 0);
        pads(Material.IRON_BLOCK, 64, 70);
        StandInPlayer alex = onPad("Alex", 64);
        StandInPlayer bo = server.join("Bo", 9, 65, 9);
        alex.jump();
        ticks(2);
        command(bo, "elevators off");
        String text = "%paragonelevators_total_trips% %paragonelevators_player_trips% %paragonelevators_status% %paragonelevators_other%";
        assertEquals("1 1 enabled %paragonelevators_other%", PlaceholderAPI.setPlaceholders(alex, text));
        assertEquals("1 0 disabled %paragonelevators_other%", PlaceholderAPI.setPlaceholders(bo, text));
    }
}
