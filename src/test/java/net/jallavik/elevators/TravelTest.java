package net.jallavik.elevators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.jallavik.standin.StandInPlayer;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class TravelTest extends PluginHarness {

    @Test
    void jumpingOnAPadRidesUpToTheNextPad() {
        pads(Material.IRON_BLOCK, 64, 70);
        StandInPlayer alex = onPad("Alex", 64);
        printed();
        jump(alex);
        ticks(2);
        assertEquals(71.0, alex.getLocation().getY());
        assertPrinted(printed(), "[Alex] [Paragon Elevators] Up to Y 71.");
        assertEquals(1, plugin.getStatisticsService().playerTrips(alex.getUniqueId()));
    }
}
