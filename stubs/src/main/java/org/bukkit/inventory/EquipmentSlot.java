/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
