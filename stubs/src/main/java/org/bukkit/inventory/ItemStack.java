/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    /**
     * Final here, whereas Bukkit's ItemStack has setType and setAmount.
     */
    private final Material type;
    private final int amount;
    private final short durability;
    private Meta meta = new Meta();

    public ItemStack(Material type, int amount) { this(type, amount, (short) 0); }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public short getDurability() { return durability; }

    /** A copy, as on a server; air has none. */
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta.copy(); }

    /**
     * Always true here, and it casts to this stub's own meta; Bukkit returns false when the meta
     * does not suit the material.
     */
    public boolean setItemMeta(ItemMeta next) {
        meta = next == null ? new Meta() : ((Meta) next).copy();
        return true;
    }

    private static final class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;

        @Override public String getDisplayName() { return displayName; }
        @Override public void setDisplayName(String name) { displayName = name; }
        @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
        @Override public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }

        Meta copy() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.setLore(lore);
            return copy;
        }
    }
}
