/*
 * Handles right-clicks on elevator blocks and clicks inside the floor menu. A right-click passes
 * the hand, action, menu, preference, permission, block and world checks, and only then is
 * cancelled and handed to the menu service to open. A click in a floor menu is cancelled, resolved
 * to a stored destination by slot, and the move runs in a scheduled task.
 */
package net.jallavik.elevators.listener;

import net.jallavik.elevators.ParagonElevators;
import net.jallavik.elevators.event.ElevatorTravelCause;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/** Opens and processes floor selection menus. */
public final class ElevatorMenuListener implements Listener {
  private final ParagonElevators plugin;

  public ElevatorMenuListener(ParagonElevators plugin) {
    this.plugin = plugin;
  }

  @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
  public void onInteract(PlayerInteractEvent event) {
    if (!plugin.getCompatibility().isMainHand(event)
        || event.getAction() != Action.RIGHT_CLICK_BLOCK) {
      return;
    }
    if (!plugin.getElevatorMenuService().openOnRightClick()) {
      return;
    }

    Player player = event.getPlayer();
    if (!plugin.getPlayerPreferenceStore().isEnabled(player.getUniqueId())) {
      return;
    }
    if (!player.hasPermission("paragonelevators.menu")) {
      return;
    }

    Block clicked = event.getClickedBlock();
    if (clicked == null
        || !plugin.getCompatibility().isElevator(clicked, plugin.getPluginConfig().elevatorBlocks())) {
      return;
    }
    if (plugin.getPluginConfig().isWorldBlocked(clicked.getWorld().getName())) {
      return;
    }

    // Cancelling only after every check passes leaves ordinary right-clicks on other blocks, or in
    // blocked worlds, untouched.
    event.setCancelled(true);
    plugin.getElevatorMenuService().open(player, clicked);
  }

  /**
   * Drags are cancelled outright so items cannot be placed into or spread across the menu.
   */
  @EventHandler(ignoreCancelled = true)
  public void onMenuDrag(InventoryDragEvent event) {
    if (plugin.getElevatorMenuService().isFloorMenu(event.getInventory())) {
      event.setCancelled(true);
    }
  }

  @EventHandler(ignoreCancelled = true)
  public void onMenuClick(InventoryClickEvent event) {
    if (!plugin.getElevatorMenuService().isFloorMenu(event.getInventory())) {
      return;
    }

    // Cancelled before the sender and slot checks, so nothing can be taken from the menu even when
    // the click is then ignored.
    event.setCancelled(true);
    if (!(event.getWhoClicked() instanceof Player)) {
      return;
    }
    // Raw slots at or past the menu size belong to the player's own inventory shown below; for
    // example, with a 54-slot menu, raw slot 60 is skipped.
    if (event.getRawSlot() < 0 || event.getRawSlot() >= event.getInventory().getSize()) {
      return;
    }

    Location destination =
        plugin.getElevatorMenuService().destinationFor(event.getInventory(), event.getRawSlot());
    if (destination == null) {
      return;
    }

    Player player = (Player) event.getWhoClicked();
    if (!plugin.getPlayerPreferenceStore().isEnabled(player.getUniqueId())) {
      player.closeInventory();
      return;
    }

    // Closing the inventory and moving run in a later task, outside the click handling, so online
    // status and permission are checked again there.
    plugin
        .getServer()
        .getScheduler()
        .runTask(
            plugin,
            () -> {
              if (!player.isOnline() || !player.hasPermission("paragonelevators.menu")) {
                return;
              }
              player.closeInventory();
              plugin
                  .getElevatorService()
                  .tryMoveTo(player, destination, ElevatorTravelCause.MENU);
            });
  }
}
