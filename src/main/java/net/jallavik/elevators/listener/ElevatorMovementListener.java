/*
 * Turns movement into elevator travel: an upward move asks the elevator service to go up and
 * starting to sneak asks it to go down, each only when the matching config switch and the player's
 * preference are on. On quit, any pending travel for that player is cancelled.
 */
package net.jallavik.elevators.listener;

import net.jallavik.elevators.ParagonElevators;
import net.jallavik.elevators.elevator.ElevatorDirection;
import net.jallavik.elevators.event.ElevatorTravelCause;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;

/** Listens for jump and sneak movement actions. */
public final class ElevatorMovementListener implements Listener {
  private final ParagonElevators plugin;

  public ElevatorMovementListener(ParagonElevators plugin) {
    this.plugin = plugin;
  }

  /**
   * MONITOR with ignoreCancelled means only moves that no other handler cancelled are looked at.
   */
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onMove(PlayerMoveEvent event) {
    if (!plugin.getPluginConfig().jumpUp() || event.getTo() == null) {
      return;
    }
    Player player = event.getPlayer();
    if (!plugin.getPlayerPreferenceStore().isEnabled(player.getUniqueId())) {
      return;
    }
    // Any rise above 0.05 blocks counts, not only a jump; for example, from y 64.0 to 64.42 gives
    // 0.42, so tryMove UP is called.
    double deltaY = event.getTo().getY() - event.getFrom().getY();
    if (deltaY > 0.05D) {
      plugin.getElevatorService().tryMove(player, ElevatorDirection.UP, ElevatorTravelCause.JUMP);
    }
  }

  @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
  public void onSneak(PlayerToggleSneakEvent event) {
    // Only the start of sneaking triggers a descent; releasing sneak reports false and is ignored.
    if (!plugin.getPluginConfig().sneakDown() || !event.isSneaking()) {
      return;
    }
    if (!plugin.getPlayerPreferenceStore().isEnabled(event.getPlayer().getUniqueId())) {
      return;
    }
    plugin
        .getElevatorService()
        .tryMove(event.getPlayer(), ElevatorDirection.DOWN, ElevatorTravelCause.SNEAK);
  }

  @EventHandler
  public void onQuit(PlayerQuitEvent event) {
    plugin.getElevatorService().cancelPending(event.getPlayer());
  }
}
