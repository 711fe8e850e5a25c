/*
 * Turns a loaded Bukkit configuration into an immutable PluginConfig. Per-id elevator types are
 * read first, each with a material and limits that fall back to the global keys and then to
 * built-in defaults. Their materials and the plain elevator-blocks list together form the set of
 * elevator blocks. Global limits are then clamped, sound and particle names are resolved through
 * the compatibility layer, and world lists and the floor permission prefix are normalized to lower
 * case. Entries whose material cannot be resolved are logged and skipped, and the rest of the load
 * goes on.
 */
package net.jallavik.elevators.config;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.jallavik.elevators.compat.ServerCompatibility;
import net.jallavik.elevators.core.MaterialKey;
import net.jallavik.elevators.core.Numbers;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigLoader {

    private ConfigLoader() {
    }

    public static PluginConfig from(final FileConfiguration config, final Logger logger,
            final ServerCompatibility compatibility) {
        final Set<MaterialKey> blocks = new HashSet<MaterialKey>();
        final Map<String, ElevatorType> types = new LinkedHashMap<String, ElevatorType>();
        final ConfigurationSection typeSection = config.getConfigurationSection("elevator-types");
        if (typeSection != null) {
            // getKeys(false) gives only the direct children of elevator-types, so each key is one
            // type id. An id whose material resolves to null is logged and dropped.
            for (final String id : typeSection.getKeys(false)) {
                final String base = "elevator-types." + id + '.';
                final MaterialKey material = compatibility
                        .resolveMaterial(config.getString(base + "material"), true);
                if (material == null) {
                    logger.warning("Ignoring elevator type '" + id + "': invalid material.");
                    continue;
                }
                // Each value has two levels of fallback: the type's own key, then the matching
                // global key, then the literal default. For example, a type without max-distance
                // and a global limits.max-distance of 500 gets 500, clamped to 384. A negative
                // cooldown becomes 0, and a delay above 200 ticks becomes 200.
                final ElevatorType type = new ElevatorType(id, material,
                        Numbers.clamp(config.getInt(base + "max-distance",
                                config.getInt("limits.max-distance", 128)), 1, 384),
                        Math.max(0L, config.getLong(base + "cooldown-ms",
                                config.getLong("cooldown-ms", 750L))),
                        Numbers.clamp(config.getLong(base + "travel-delay-ticks",
                                config.getLong("travel.delay-ticks", 0L)), 0L, 200L),
                        config.getString(base + "permission", ""));
                blocks.add(material);
                // The map is keyed by the lower-cased id, so ids that differ only in case collapse
                // to the last one read. PluginConfig re-keys this map by material name anyway.
                types.put(id.toLowerCase(Locale.ROOT), type);
            }
        }
        // Plain block entries add materials without a type of their own. A material that is also a
        // type's material appears once, because blocks is a set.
        final List<String> configured = config.getStringList("elevator-blocks");
        for (final String raw : configured) {
            final MaterialKey material = compatibility.resolveMaterial(raw, true);
            if (material == null) {
                logger.warning("Ignoring invalid elevator block material: " + raw);
                continue;
            }
            blocks.add(material);
        }
        // Reached only when no type and no list entry yielded a material. Each kept type adds its
        // material, so types is then empty as well, and PluginConfig builds a default type for
        // this fallback block.
        if (blocks.isEmpty()) {
            blocks.add(new MaterialKey("IRON_BLOCK", -1));
            logger.warning("No valid elevator blocks were configured; falling back to IRON_BLOCK.");
        }

        // Same clamp as the per-type fallback, so 0 becomes 1. Floors per column stay within
        // 2..384 and the floor gap within 2..64.
        final int maxDistance = Numbers.clamp(config.getInt("limits.max-distance", 128), 1, 384);
        final int maxFloors = Numbers.clamp(config.getInt("limits.max-floors-per-column", 32), 2, 384);
        final int minFloorGap = Numbers.clamp(config.getInt("limits.min-floor-gap", 2), 2, 64);
        final long cooldownMs = Math.max(0L, config.getLong("cooldown-ms", 750L));
        final long travelDelayTicks = Numbers.clamp(config.getLong("travel.delay-ticks", 0L), 0L, 200L);

        final String departureSound = compatibility.resolveSound(
                config.getString("travel.sounds.departure"),
                "BLOCK_NOTE_BLOCK_PLING", logger, "departure sound");
        final String arrivalSound = compatibility.resolveSound(
                config.getString("travel.sounds.arrival"),
                "ENTITY_ENDERMAN_TELEPORT", logger, "arrival sound");
        final String departureParticle = compatibility.resolveParticle(
                config.getString("travel.particles.departure"),
                "CLOUD", logger, "departure particle");
        final String arrivalParticle = compatibility.resolveParticle(
                config.getString("travel.particles.arrival"),
                "PORTAL", logger, "arrival particle");

        // A missing or blank prefix falls back to the default. The result is then trimmed and
        // lower-cased, so " Custom.Floor " becomes "custom.floor".
        String permissionPrefix = config.getString("floor-access.permission-prefix");
        if (permissionPrefix == null || permissionPrefix.trim().isEmpty()) {
            permissionPrefix = "paragonelevators.floor";
        }
        permissionPrefix = permissionPrefix.trim().toLowerCase(Locale.ROOT);

        // The argument order must match the PluginConfig constructor exactly: many neighbouring
        // parameters share a type, so a swap would still compile. Volume and pitch are clamped as
        // doubles before the float cast, so a pitch of 3.0 becomes 2.0.
        return new PluginConfig(
                Collections.unmodifiableSet(blocks),
                maxDistance,
                maxFloors,
                minFloorGap,
                cooldownMs,
                config.getBoolean("require-safe-destination", true),
                config.getBoolean("require-matching-block-type", true),
                config.getBoolean("controls.jump-up", true),
                config.getBoolean("controls.sneak-down", true),
                normalizeWorlds(config.getStringList("worlds.enabled")),
                normalizeWorlds(config.getStringList("worlds.disabled")),
                travelDelayTicks,
                config.getBoolean("travel.action-bar.enabled", true),
                config.getBoolean("travel.sounds.enabled", true),
                departureSound,
                arrivalSound,
                (float) Numbers.clamp(config.getDouble("travel.sounds.volume", 0.8D), 0.0D, 4.0D),
                (float) Numbers.clamp(config.getDouble("travel.sounds.pitch", 1.2D), 0.5D, 2.0D),
                config.getBoolean("travel.particles.enabled", true),
                departureParticle,
                arrivalParticle,
                Numbers.clamp(config.getInt("travel.particles.count", 18), 0, 200),
                config.getBoolean("floor-names.enabled", true),
                config.getBoolean("floor-names.allow-player-naming", true),
                Numbers.clamp(config.getInt("floor-names.max-length", 24), 3, 48),
                config.getBoolean("floor-access.enabled", false),
                permissionPrefix,
                config.getBoolean("floor-access.hide-inaccessible-floors-in-menu", true),
                types);
    }

    /**
     * Drops null and blank entries, then trims and lower-cases the rest, so names compare the way
     * isWorldBlocked lower-cases its argument. A missing list yields an empty set.
     */
    private static Set<String> normalizeWorlds(final List<String> worlds) {
        final Set<String> normalized = new HashSet<String>();
        for (final String world : worlds) {
            if (world != null && !world.trim().isEmpty()) {
                normalized.add(world.trim().toLowerCase(Locale.ROOT));
            }
        }
        return Collections.unmodifiableSet(normalized);
    }
}
