/*
 * Counts trips as a global total and a per-player total keyed by UUID, both kept in
 * statistics.yml. The whole file is written after every recorded trip, and reads and writes share
 * the service's lock.
 */
package net.jallavik.elevators.stats;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.jallavik.elevators.ParagonElevators;

import org.bukkit.configuration.file.YamlConfiguration;

public final class StatisticsService {
    private final ParagonElevators plugin;
    private final File file;
    private final YamlConfiguration data;

    public StatisticsService(ParagonElevators plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "statistics.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public synchronized void recordTrip(UUID playerId) {
        // When the config flag is false, nothing is counted or saved. A missing flag counts as
        // true.
        if (!plugin.getConfig().getBoolean("admin-tools.statistics-enabled", true)) return;
        data.set("total-trips", totalTrips() + 1L);
        String path = "players." + playerId + ".trips";
        // A player's first trip reads the default 0, so it stores 1.
        data.set(path, data.getLong(path, 0L) + 1L);
        saveQuietly();
    }

    public synchronized long totalTrips() { return data.getLong("total-trips", 0L); }
    public synchronized long playerTrips(UUID playerId) { return data.getLong("players." + playerId + ".trips", 0L); }

    private void saveQuietly() {
        // Save errors are only warned about, and the counts kept in memory still hold.
        try { data.save(file); } catch (IOException ex) { plugin.getLogger().warning("Could not save statistics.yml: " + ex.getMessage()); }
    }
}
