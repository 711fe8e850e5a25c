/*
 * Answers three PlaceholderAPI placeholders, matching the parameter without regard to case. Trip
 * counts come from the plugin's statistics service and the status from its player preference
 * store. For a null player the two per-player placeholders give empty text.
 */
package net.jallavik.elevators.integration;

import net.jallavik.elevators.ParagonElevators;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion: %paragonelevators_total_trips%, %paragonelevators_player_trips% and
 * %paragonelevators_status%.
 */
public final class ParagonElevatorsExpansion extends PlaceholderExpansion {
    private final ParagonElevators plugin;

    public ParagonElevatorsExpansion(ParagonElevators plugin) {
        this.plugin = plugin;
    }

    @Override public String getIdentifier() { return "paragonelevators"; }
    @Override public String getAuthor() { return "Example Studio"; }
    @Override public String getVersion() { return plugin.getDescription().getVersion(); }

    /** Registered by this plug-in itself, so PlaceholderAPI must keep it across its reloads. */
    @Override public boolean persist() { return true; }

    /**
     * Unknown names give null, which PlaceholderAPI leaves unreplaced.
     */
    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Total trips ignore the player, so this one answers even when the player is null.
        if (params.equalsIgnoreCase("total_trips")) {
            return Long.toString(plugin.getStatisticsService().totalTrips());
        }
        if (params.equalsIgnoreCase("player_trips")) {
            return player == null ? "" : Long.toString(plugin.getStatisticsService().playerTrips(player.getUniqueId()));
        }
        if (params.equalsIgnoreCase("status")) {
            // The nested ternary reads as: null player gives "", otherwise "enabled" or "disabled"
            // from the stored preference.
            return player == null ? "" : plugin.getPlayerPreferenceStore().isEnabled(player.getUniqueId()) ? "enabled" : "disabled";
        }
        return null;
    }
}
