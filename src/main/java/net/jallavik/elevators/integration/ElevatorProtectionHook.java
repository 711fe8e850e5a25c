package net.jallavik.elevators.integration;

import net.jallavik.elevators.event.ElevatorTravelCause;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Lets another plug-in (a region or claim plug-in, say) refuse elevator trips. Register an
 * implementation with ParagonElevators#registerProtectionHook.
 */
public interface ElevatorProtectionHook {
    String getName();

    /**
     * @return false to refuse the trip; a thrown exception refuses it too
     */
    boolean canUse(Player player, Location sourcePad, Location target, ElevatorTravelCause cause);
}
