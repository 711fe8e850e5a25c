/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    /** A new stand-in server replaces the last one, so tests can restart. */
    public static void setServer(Server next) { server = next; }
    public static Logger getLogger() { return server.getLogger(); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }
}
