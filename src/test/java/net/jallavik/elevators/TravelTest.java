package net.jallavik.elevators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.jallavik.elevators.event.ElevatorTravelCause;
import net.jallavik.elevators.event.ElevatorUseEvent;
import net.jallavik.elevators.integration.ElevatorProtectionHook;
import net.jallavik.standin.StandInPlayer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/** Riding by jump, sneak and the API, and every refusal on the way. */
class TravelTest extends PluginHarness {

    /** Puts Alex on the pad at padY, jumps and lets the trip run; returns what it printed. */
    private List<String> rideUp(int padY) {
        StandInPlayer alex = onPad("Alex", padY);
        // This result is thrown away; the tests rely on printed() giving only the lines since its
        // last call, so the returned list holds just this trip's output.
        printed();
        alex.jump();
        // Two ticks are enough for an undelayed trip to finish; the delay tests wait longer.
        ticks(2);
        return printed();
    }

    @Test
    void jumpingOnAPadRidesUpToTheNextPad() {
        pads(Material.IRON_BLOCK, 64, 70);
        List<String> lines = rideUp(64);
        StandInPlayer alex = server.player("Alex");
        // Pad 70 plus one block for the feet gives 71.
        assertEquals(71.0, alex.getLocation().getY());
        assertPrinted(lines, "[Alex] [Paragon Elevators] Up to Y 71.");
        assertPrinted(lines, "sound ENTITY_ENDERMAN_TELEPORT");
        assertEquals(1, plugin.getStatisticsService().playerTrips(alex.getUniqueId()));
    }

    @Test
    void sneakingRidesDownToThePadBelow() {
        pads(Material.IRON_BLOCK, 64, 70);
        StandInPlayer alex = onPad("Alex", 70);
        alex.sneak();
        ticks(2);
        assertEquals(65.0, alex.getLocation().getY());
        assertPrinted(printed(), "Down to Y 65.");
    }

    @Test
    void aCooldownFollowsEachTrip() throws Exception {
        configure("cooldown-ms", 60_000);
        pads(Material.IRON_BLOCK, 64, 70, 76);
        rideUp(64);
        // With a one-minute cooldown, the second jump comes inside the cooldown window and is
        // refused.
        assertPrinted(rideUp(70), "s before the next trip.");
        assertEquals(71.42, server.player("Alex").getLocation().getY(), 1e-9);
    }

    @Test
    void theColumnRulesDecideWhereARideGoes() throws Exception {
        configure("cooldown-ms", 0, "limits.max-distance", 10, "elevator-blocks", Arrays.asList("IRON_BLOCK", "GOLD_BLOCK"));
        pads(Material.IRON_BLOCK, 64, 70, 90);
        pads(Material.GOLD_BLOCK, 67);
        // Stone at 72 fills the head room of a player standing at 71 on pad 70.
        server.world().setType(0, 72, 0, Material.STONE);
        // The gold pad is another type and 70 has no head room; 90 is out of range.
        assertPrinted(rideUp(64), "There is no floor that way.");

        server.world().setType(0, 72, 0, Material.AIR);
        configure("limits.max-floors-per-column", 2, "limits.max-distance", 30);
        // With 72 cleared and the range raised to 30, the three iron pads at 64, 70 and 90 exceed
        // the two-floor limit.
        assertPrinted(rideUp(64), "This column has more than 2 floors.");

        configure("require-matching-block-type", false, "limits.max-floors-per-column", 32);
        rideUp(64);
        // Without type matching, the gold pad at 67 becomes the next floor, so the ride stops at
        // 68.
        assertEquals(68.0, server.player("Alex").getLocation().getY());
    }

    @Test
    void worldsAndTypePermissionsRefuseRides() throws Exception {
        pads(Material.IRON_BLOCK, 64, 70);
        // The world is named "world", so this test also shows that the disabled-world match
        // ignores case.
        configure("worlds.disabled", Arrays.asList("WORLD"));
        assertPrinted(rideUp(64), "Elevators are disabled in this world.");
        // Jumping or sneaking away from the pads is plain movement: nothing is said.
        StandInPlayer bob = server.join("Bob", 10.5, 65, 10.5);
        printed();
        bob.jump();
        bob.sneak();
        assertEquals(Arrays.asList(), printed());

        // Passing null clears the disabled-world list, so the next refusal comes from the type
        // permission alone.
        configure("worlds.disabled", null, "elevator-types.fast.material", "IRON_BLOCK",
                "elevator-types.fast.permission", "paragonelevators.type.fast");
        assertPrinted(rideUp(64), "fast elevators need paragonelevators.type.fast.");
        server.player("Alex").setPermission("paragonelevators.type.fast", true);
        rideUp(64);
        assertEquals(71.0, server.player("Alex").getLocation().getY());
    }

    @Test
    void floorAccessNeedsTheFloorsPermission() throws Exception {
        configure("cooldown-ms", 0, "floor-access.enabled", true);
        pads(Material.IRON_BLOCK, 64, 70, 76);
        StandInPlayer alex = onPad("Alex", 76);
        command(alex, "elevators name Sky-Deck");
        // An unnamed floor's node uses its arrival Y (y_71); the named floor at 76 uses its
        // lower-cased name with the hyphen turned into an underscore (sky_deck).
        assertPrinted(rideUp(64), "You may not go to Y 71 (paragonelevators.floor.world.y_71).");
        alex.setPermission("paragonelevators.floor.world.y_71", true);
        rideUp(64);
        assertEquals(71.0, alex.getLocation().getY());
        assertPrinted(rideUp(70), "You may not go to Sky-Deck (paragonelevators.floor.world.sky_deck).");
        // The bypass node skips the floor check, so Alex rides from 70 to 77 without the sky_deck
        // node.
        alex.setPermission("paragonelevators.access.bypass", true);
        rideUp(70);
        assertEquals(77.0, alex.getLocation().getY());
    }

    @Test
    void protectionHooksAndCancelledEventsStopRides() throws Exception {
        pads(Material.IRON_BLOCK, 64, 70);
        ElevatorProtectionHook refusing = new ElevatorProtectionHook() {
            @Override public String getName() { return "Claims"; }
            @Override public boolean canUse(Player player, Location sourcePad, Location target, ElevatorTravelCause cause) {
                return false;
            }
        };
        plugin.registerProtectionHook(refusing);
        assertPrinted(rideUp(64), "This trip is not allowed here.");
        plugin.unregisterProtectionHook(refusing);

        plugin.registerProtectionHook(new ElevatorProtectionHook() {
            @Override public String getName() { return "Broken"; }
            @Override public boolean canUse(Player player, Location sourcePad, Location target, ElevatorTravelCause cause) {
                throw new IllegalStateException("no region data");
            }
        });
        List<String> lines = rideUp(64);
        // A hook that throws counts as a refusal, and its message is logged with the hook's name.
        assertPrinted(lines, "Protection hook 'Broken' failed closed: no region data");
        assertPrinted(lines, "This trip is not allowed here.");
        // Index 0 works here only because the refusing hook was unregistered first, leaving the
        // broken one as the only hook.
        plugin.unregisterProtectionHook(plugin.getProtectionHooks().get(0));

        Listener cancelling = new Listener() {
            @EventHandler
            public void onUse(ElevatorUseEvent event) {
                assertEquals(ElevatorTravelCause.JUMP, event.getCause());
                // The event target is a feet position, one block above the destination pad at 70.
                assertEquals(70, event.getTarget().getBlockY() - 1);
                event.setCancelled(true);
            }
        };
        server.registerEvents(cancelling, plugin);
        assertPrinted(rideUp(64), "This trip is not allowed here.");
        // The cancelled ride leaves Alex at the top of his jump, 65 plus 0.42.
        assertEquals(65.42, server.player("Alex").getLocation().getY(), 1e-9);
    }

    @Test
    void tryMoveToMovesAPlayerForAnotherPlugin() {
        pads(Material.IRON_BLOCK, 64, 70);
        StandInPlayer alex = onPad("Alex", 64);
        // Stone at 101 is the head block for feet at 100, so that target is rejected.
        server.world().setType(0, 101, 0, Material.STONE);
        assertFalse(plugin.getElevatorService().tryMoveTo(alex, new Location(server.world(), 0.5, 100, 0.5)));
        assertPrinted(printed(), "That floor is blocked.");
        // The API accepts a target with no pad under it, and the player arrives at exactly that Y.
        assertTrue(plugin.getElevatorService().tryMoveTo(alex, new Location(server.world(), 0.5, 90, 0.5)));
        ticks(2);
        assertEquals(90.0, alex.getLocation().getY());
        assertPrinted(printed(), "Up to Y 90.");
    }

    @Test
    void delayedTripsWaitAndStepOffCancels() throws Exception {
        configure("cooldown-ms", 0, "travel.delay-ticks", 10);
        pads(Material.IRON_BLOCK, 64, 70);
        StandInPlayer alex = onPad("Alex", 64);
        alex.jump();
        // At the top of the jump the feet are 1.25 blocks over the pad; the trip still goes.
        alex.move(alex.getLocation().add(0, 0.83, 0));
        ticks(10);
        // After the ten delay ticks the trip has not run yet; the next two ticks move him.
        assertEquals(66.25, alex.getLocation().getY(), 1e-9);
        ticks(2);
        assertEquals(71.0, alex.getLocation().getY());

        alex.sneak();
        // Stepping to x 3.5 leaves the pad column while the sneak trip is waiting.
        alex.move(new Location(server.world(), 3.5, 71, 0.5));
        ticks(12);
        assertEquals(3.5, alex.getLocation().getX());
        assertPrinted(printed(), "Trip cancelled.");
    }

    @Test
    void aPlayerWhoQuitsDuringADelayedTripIsNotMoved() throws Exception {
        configure("travel.delay-ticks", 5);
        pads(Material.IRON_BLOCK, 64, 70);
        StandInPlayer alex = onPad("Alex", 64);
        alex.jump();
        server.quit(alex);
        ticks(10);
        assertEquals(65.42, alex.getLocation().getY(), 1e-9);
        // Teleports are printed with a leading "teleport", so a missing line shows the quit player
        // was never moved.
        assertFalse(printed().stream().anyMatch(line -> line.startsWith("teleport")));
    }
}
