/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An inventory that a player has open; raw slots below the top inventory's size are the top one's. */
public interface InventoryView {
    Inventory getTopInventory();
    HumanEntity getPlayer();
    String getTitle();
}
