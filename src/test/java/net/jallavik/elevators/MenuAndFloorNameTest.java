/*
 * Drives the floor menu and the floor-name commands end to end on a test server. Each test builds
 * pads in the column at x 0, z 0, puts a player on one, runs commands or events, and checks the
 * menu items, the player's height and the printed messages. Floors are labelled with the standing
 * height, one above the pad block. Names are also checked to survive a restart.
 */
package net.jallavik.elevators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.jallavik.standin.StandInPlayer;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

/** The floor menu and floor names. */
class MenuAndFloorNameTest extends PluginHarness {

    /** The names of the floor items, up to the first filler pane. */
    private static List<String> floorItems(StandInPlayer player) {
        // The scan stops at the first black pane or at the end of the menu. It calls getType on
        // every slot it reaches, so each slot before the first filler must hold an item.
        Inventory menu = player.getOpenInventory().getTopInventory();
        List<String> names = new ArrayList<>();
        for (int slot = 0; slot < menu.getSize() && menu.getItem(slot).getType() != Material.BLACK_STAINED_GLASS_PANE; slot++) {
            names.add(name(menu.getItem(slot)));
        }
        return names;
    }

    private PlayerInteractEvent rightClick(StandInPlayer player, int y) {
        // Fires a right-click on the column's block at height y through the server, so plugin
        // listeners see it. The event is returned so callers can check whether it was cancelled.
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, server.world().getBlockAt(0, y, 0), EquipmentSlot.HAND);
        server.callEvent(event);
        return event;
    }

    @Test
    void theMenuListsTheFloorsAndAClickRidesToOne() {
        // Three pads six blocks apart; the menu should show them as Y 65, 71 and 77.
        pads(Material.IRON_BLOCK, 64, 70, 76);
        StandInPlayer alex = onPad("Alex", 64);
        command(alex, "elevators menu");
        // 54 slots is six rows of nine.
        assertEquals(54, alex.getOpenInventory().getTopInventory().getSize());
        assertEquals(List.of("Floor Y 65", "Floor Y 71", "Floor Y 77"), floorItems(alex));
        // The floor the player stands on (Y 65) is the cyan pane in slot 0.
        assertEquals(Material.CYAN_STAINED_GLASS_PANE, alex.getOpenInventory().getTopInventory().getItem(0).getType());
        // The drag and the click on slot 60, beyond the 54 top slots, are expected to return true
        // as well. The ride checked below is to Y 77, the item in slot 2.
        assertTrue(alex.drag(1));
        assertTrue(alex.click(60));
        assertTrue(alex.click(2));
        // Three ticks let the trip run and the menu close before the position is read.
        ticks(3);
        assertNull(alex.getOpenInventory());
        // The player arrives at 77.0, standing on the pad at 76.
        assertEquals(77.0, alex.getLocation().getY());
        assertPrinted(printed(), "Up to Y 77.");

        // A right-click on a pad is cancelled and opens the menu, which from the top pad still
        // shows Y 77 in slot 2. After the block becomes stone, the click is not cancelled and no
        // menu opens.
        assertTrue(rightClick(alex, 76).isCancelled());
        assertEquals("Floor Y 77", name(alex.getOpenInventory().getTopInventory().getItem(2)));
        alex.closeInventory();
        server.world().setType(0, 76, 0, Material.STONE);
        assertFalse(rightClick(alex, 76).isCancelled());
        assertNull(alex.getOpenInventory());
    }

    @Test
    void menuOptionsHideAndOrderFloors() throws Exception {
        // With floor access on, the menu lists only floors whose permission the player holds.
        // menu.yml hides the current floor, sorts highest first and asks for 9 rows.
        configure("floor-access.enabled", true);
        edit("menu.yml", "show-current-floor", false, "sort-highest-first", true, "rows", 9);
        // Only menu.yml was edited, so the state is reloaded here by hand; configure does this for
        // config.yml.
        plugin.reloadPluginState();
        pads(Material.IRON_BLOCK, 58, 64, 70, 76);
        StandInPlayer alex = onPad("Alex", 64);
        // Permission nodes use the standing height, so the pad at 58 needs y_59. Y 65 is the
        // current floor and is hidden, and Y 71 has no permission, so only 77 and 59 remain,
        // highest first.
        alex.setPermission("paragonelevators.floor.world.y_59", true);
        alex.setPermission("paragonelevators.floor.world.y_65", true);
        alex.setPermission("paragonelevators.floor.world.y_77", true);
        command(alex, "elevators menu");
        assertEquals(List.of("Floor Y 77", "Floor Y 59"), floorItems(alex));

        // With hiding off, Y 71 appears even without permission; the current floor stays hidden.
        configure("floor-access.hide-inaccessible-floors-in-menu", false);
        command(alex, "elevators menu");
        assertEquals(List.of("Floor Y 77", "Floor Y 71", "Floor Y 59"), floorItems(alex));
    }

    @Test
    void aFloorNameShowsEverywhereAndSurvivesARestart() throws Exception {
        configure("cooldown-ms", 0);
        pads(Material.IRON_BLOCK, 64, 70);
        StandInPlayer alex = onPad("Alex", 70);
        // The extra spaces around "Sky Lobby" are trimmed before the name is stored and echoed.
        assertPrinted(command(alex, "elevators name  Sky Lobby "), "This floor is now called Sky Lobby.");
        assertPrinted(command(alex, "elevators floor"), "You are on Sky Lobby (Y 71).");

        // The new server has a fresh world, so the pads are placed again; the name comes back from
        // floors.yml, keyed by world and block coordinates.
        restart();
        pads(Material.IRON_BLOCK, 64, 70);
        alex = onPad("Alex", 64);
        command(alex, "elevators menu");
        // The named floor shows its name in place of "Floor Y 71"; the menu is closed before the
        // jump.
        assertEquals(List.of("Floor Y 65", "Sky Lobby"), floorItems(alex));
        alex.closeInventory();
        alex.jump();
        ticks(2);
        assertPrinted(printed(), "Up to Sky Lobby.");
        // A second unname finds nothing to remove, and the floor line falls back to "Y 71".
        assertPrinted(command(alex, "elevators unname"), "The floor name was removed.");
        assertPrinted(command(alex, "elevators unname"), "This floor has no name.");
        assertPrinted(command(alex, "elevators floor"), "You are on Y 71 (Y 71).");
    }

    @Test
    void floorNamesAreChecked() throws Exception {
        pads(Material.IRON_BLOCK, 64);
        StandInPlayer alex = onPad("Alex", 64);
        // 25 characters is one over the 24 limit, and the "<red>" markup breaks the character
        // rule. A missing name gives the usage line.
        assertPrinted(command(alex, "elevators name " + "x".repeat(25)), "A floor name can have at most 24 characters.");
        assertPrinted(command(alex, "elevators name <red>Hall"), "A floor name may use letters, digits, spaces");
        assertPrinted(command(alex, "elevators name"), "Usage: /elevators name <floor name>");
        // At Y 81 there is no pad below the player, since the column has only the block at 64.
        onPad("Alex", 80);
        assertPrinted(command(alex, "elevators name Hall"), "Stand on an elevator block first.");

        // With player naming off, a plain player is refused. The admin node gets past that check,
        // after which turning floor names off overall gives its own message.
        configure("floor-names.allow-player-naming", false);
        assertPrinted(command(alex, "elevators name Hall"), "You do not have permission to do that.");
        alex.setPermission("paragonelevators.name.admin", true);
        configure("floor-names.enabled", false);
        assertPrinted(command(alex, "elevators name Hall"), "Floor names are turned off.");
    }
}
