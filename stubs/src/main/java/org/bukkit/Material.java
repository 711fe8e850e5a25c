/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit;

import java.util.Locale;

/** A few flattened (1.13+) materials: block or item, and solid (it has a collision box). */
public enum Material {
    AIR(true, false, false), STONE(true, true, true), DIRT(true, true, true), GRASS_BLOCK(true, true, true),
    OAK_PLANKS(true, true, true), GLASS(true, true, true), TORCH(true, false, true), WATER(true, false, false),
    IRON_BLOCK(true, true, true), GOLD_BLOCK(true, true, true), DIAMOND_BLOCK(true, true, true),
    EMERALD_BLOCK(true, true, true), WHITE_WOOL(true, true, true), RED_WOOL(true, true, true),
    BLACK_STAINED_GLASS_PANE(true, true, true), LIME_STAINED_GLASS_PANE(true, true, true),
    CYAN_STAINED_GLASS_PANE(true, true, true), PAPER(false, false, true);

    private final boolean block;
    private final boolean solid;
    private final boolean item;

    Material(boolean block, boolean solid, boolean item) { this.block = block; this.solid = solid; this.item = item; }

    public boolean isBlock() { return block; }
    public boolean isSolid() { return solid; }
    public boolean isItem() { return item; }

    /** Accepts any case, a "minecraft:" namespace and spaces for underscores. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_");
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        for (Material material : values()) if (material.name().equals(key)) return material;
        return null;
    }
}
