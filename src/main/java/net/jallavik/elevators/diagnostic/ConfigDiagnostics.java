/*
 * Collects configuration warnings by reading loaded config values, resolving each configured
 * elevator block material and checking the data folder, returning them as strings without changing
 * anything.
 */
package net.jallavik.elevators.diagnostic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.jallavik.elevators.ParagonElevators;
import net.jallavik.elevators.core.MaterialKey;

/**
 * Performs static configuration checks without loading or scanning a world.
 */
public final class ConfigDiagnostics {

    private ConfigDiagnostics() {
        // Utility class.
    }

    /**
     * @param plugin active plugin
     * @return human-readable warnings; an empty list means no issues were found
     */
    public static List<String> inspect(final ParagonElevators plugin) {
        // Checks do not stop at the first problem; every issue found is added, in check order.
        final List<String> issues = new ArrayList<String>();

        if (plugin.getPluginConfig().elevatorBlocks().isEmpty()) {
            issues.add("No valid elevator blocks are configured.");
        }
        if (plugin.getPluginConfig().maxFloorsPerColumn() < 2) {
            issues.add("max-floors-per-column must allow at least two floors.");
        }
        // Example: a gap of 5 with a max distance of 4 is flagged; equal values pass.
        if (plugin.getPluginConfig().minFloorGap() > plugin.getPluginConfig().maxDistance()) {
            issues.add("min-floor-gap is greater than max-distance.");
        }
        for (final MaterialKey material : plugin.getPluginConfig().elevatorBlocks()) {
            // toString yields "NAME" or "NAME:data"; a null result from the resolver is reported
            // as not a block material.
            if (plugin.getCompatibility().resolveMaterial(material.toString(), true) == null) {
                issues.add(material + " is not a block material.");
            }
        }

        final File menu = new File(plugin.getDataFolder(), "menu.yml");
        if (!menu.isFile()) {
            issues.add("menu.yml is missing.");
        }
        // The default 12 applies when the key is absent, so a missing key never warns; only values
        // strictly above 24 do.
        if (plugin.getConfig().getInt("admin-tools.nearby-radius", 12) > 24) {
            issues.add("admin-tools.nearby-radius above 24 may make manual scans expensive.");
        }

        return issues;
    }
}
