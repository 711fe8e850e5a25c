/*
 * Translates block material names between modern names and legacy name-plus-data-value pairs held
 * in MaterialKey. For the colored groups and the planks, the position of a color or wood in its
 * table is the legacy data value, so one index lookup serves both directions. A few single renames
 * are handled explicitly, and any other name passes through unchanged.
 */
package net.jallavik.elevators.core;

import java.util.Locale;

public final class MaterialNames {

    private MaterialNames() {
        // Utility class.
    }

    /**
     * Order is significant: each index is the legacy data value, e.g. LIGHT_BLUE at index 3 gives
     * data 3.
     */
    private static final String[] COLORS = {
        "WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME", "PINK",
        "GRAY", "LIGHT_GRAY", "CYAN", "PURPLE", "BLUE", "BROWN", "GREEN", "RED", "BLACK"
    };

    /**
     * Each pair is the modern suffix followed by the legacy material name.
     */
    private static final String[][] GROUPS = {
        {"STAINED_GLASS_PANE", "STAINED_GLASS_PANE"},
        {"STAINED_GLASS", "STAINED_GLASS"},
        {"TERRACOTTA", "STAINED_CLAY"},
        {"WOOL", "WOOL"},
        {"CARPET", "CARPET"},
        {"CONCRETE_POWDER", "CONCRETE_POWDER"},
        {"CONCRETE", "CONCRETE"}
    };

    private static final String[] WOODS = {
        "OAK", "SPRUCE", "BIRCH", "JUNGLE", "ACACIA", "DARK_OAK"
    };

    /**
     * Converts a modern material name to its legacy material name and data value.
     */
    public static MaterialKey legacy(final String input) {
        final String name = input.toUpperCase(Locale.ROOT);

        for (final String[] group : GROUPS) {
            for (int i = 0; i < COLORS.length; i++) {
                // Example: "RED_WOOL" equals COLORS[14] + "_WOOL", giving WOOL:14; matching is
                // exact, so a name never matches a longer suffix.
                if (name.equals(COLORS[i] + "_" + group[0])) {
                    return new MaterialKey(group[1], i);
                }
            }
        }

        for (int i = 0; i < WOODS.length; i++) {
            if (name.equals(WOODS[i] + "_PLANKS")) {
                return new MaterialKey("WOOD", i);
            }
        }

        // Plain TERRACOTTA has no color prefix, so it misses the STAINED_CLAY group above and maps
        // here with data -1, accepting any data.
        if (name.equals("TERRACOTTA")) return new MaterialKey("HARD_CLAY", -1);
        if (name.equals("GLASS_PANE")) return new MaterialKey("THIN_GLASS", -1);
        if (name.equals("END_STONE")) return new MaterialKey("ENDER_STONE", -1);
        // Unlike the other renames, this pins data 0, so MaterialKey.matches accepts only that
        // data value.
        if (name.equals("STONE_BRICKS")) return new MaterialKey("SMOOTH_BRICK", 0);
        if (name.equals("GRASS_BLOCK")) return new MaterialKey("GRASS", -1);
        if (name.equals("BRICKS")) return new MaterialKey("BRICK", -1);

        // Unknown names come back upper-cased with data -1, matching any data.
        return new MaterialKey(name, -1);
    }

    /**
     * Converts a legacy material name and data value to its modern material name.
     */
    public static String modern(final String name, final int data) {
        for (final String[] group : GROUPS) {
            // Data outside 0..15, including -1, falls through, so WOOL with -1 returns "WOOL"
            // unchanged.
            if (name.equals(group[1]) && data >= 0 && data < COLORS.length) {
                return COLORS[data] + "_" + group[0];
            }
        }

        if (name.equals("WOOD") && data >= 0 && data < WOODS.length) {
            return WOODS[data] + "_PLANKS";
        }

        // Renames apply only for data 0 or -1, so SMOOTH_BRICK with data 2 is returned as
        // SMOOTH_BRICK; name is compared as given, without upper-casing.
        if (data <= 0) {
            if (name.equals("HARD_CLAY")) return "TERRACOTTA";
            if (name.equals("THIN_GLASS")) return "GLASS_PANE";
            if (name.equals("ENDER_STONE")) return "END_STONE";
            if (name.equals("SMOOTH_BRICK")) return "STONE_BRICKS";
            if (name.equals("GRASS")) return "GRASS_BLOCK";
            if (name.equals("BRICK")) return "BRICKS";
        }

        return name;
    }
}
