package net.jallavik.elevators.floor;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import net.jallavik.elevators.ParagonElevators;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Floor names kept per pad block in floors.yml. Entries are keyed by world and block coordinates,
 * so a block location and a centred +0.5 location of the same pad find the same name.
 */
public final class FloorNameStore {
    private final File file;
    private final YamlConfiguration data;

    public FloorNameStore(ParagonElevators plugin) {
        this.file = new File(plugin.getDataFolder(), "floors.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public synchronized Optional<String> getName(Location pad) {
        return Optional.ofNullable(data.getString(path(pad)));
    }

    /**
     * The name is kept in memory first; a failed save is thrown to the caller.
     */
    public synchronized void setName(Location pad, String name) throws IOException {
        data.set(path(pad), name);
        data.save(file);
    }

    public synchronized boolean clearName(Location pad) throws IOException {
        String path = path(pad);
        if (data.getString(path) == null) return false;
        data.set(path, null);
        data.save(file);
        return true;
    }

    private static String path(Location pad) {
        String world = pad.getWorld() == null ? "unknown" : pad.getWorld().getName();
        return "floors." + world + "," + pad.getBlockX() + "," + pad.getBlockY() + "," + pad.getBlockZ();
    }
}
