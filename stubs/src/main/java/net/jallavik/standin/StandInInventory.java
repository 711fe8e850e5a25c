/* Stand-in for a Spigot server, which no registry here serves: one world, players driven by hand or by tests, plug-ins loaded from their JARs. */
package net.jallavik.standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

final class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size must be a multiple of 9 up to 54: " + size);
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override public InventoryHolder getHolder() { return holder; }
    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack item) { items[slot] = item; }
}
