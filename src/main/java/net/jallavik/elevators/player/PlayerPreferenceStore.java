/*
 * Keeps the set of player UUIDs that have opted out. The set is loaded from players.yml in the
 * plugin data folder when the store is built, and the file is rewritten only when a call actually
 * changes the set. Public methods synchronize on the store, so toggle's read-then-write runs as
 * one step.
 */
package net.jallavik.elevators.player;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.jallavik.elevators.ParagonElevators;

import org.bukkit.configuration.file.YamlConfiguration;

public final class PlayerPreferenceStore {
    private final ParagonElevators plugin;
    private final File file;
    private final YamlConfiguration data;
    private final Set<UUID> disabled = new HashSet<>();

    public PlayerPreferenceStore(ParagonElevators plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "players.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
        // Entries that don't parse as UUIDs are logged and skipped, so one bad line doesn't stop
        // the others from loading.
        for (String raw : data.getStringList("opted-out")) {
            try {
                disabled.add(UUID.fromString(raw));
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Ignoring invalid player UUID in players.yml: " + raw);
            }
        }
    }

    public synchronized boolean isEnabled(UUID playerId) {
        return !disabled.contains(playerId);
    }

    public synchronized boolean setEnabled(UUID playerId, boolean enabled) {
        // The add and remove calls report whether the set changed. For example, disabling a player
        // who is already disabled returns false and skips the write.
        boolean changed = enabled ? disabled.remove(playerId) : disabled.add(playerId);
        if (changed) save();
        return changed;
    }

    public synchronized boolean toggle(UUID playerId) {
        boolean enabled = !isEnabled(playerId);
        setEnabled(playerId, enabled);
        return enabled;
    }

    private void save() {
        List<String> values = new ArrayList<>();
        for (UUID id : disabled) values.add(id.toString());
        // Sorting keeps the order of the list in the file the same from one save to the next.
        Collections.sort(values);
        data.set("schema-version", 1);
        data.set("opted-out", values);
        try {
            data.save(file);
        } catch (IOException ex) {
            // A failed save is only logged, and the change stays in memory.
            plugin.getLogger().severe("Could not save players.yml: " + ex.getMessage());
        }
    }
}
