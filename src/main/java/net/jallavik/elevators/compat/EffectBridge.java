/*
 * Resolves configured sound and particle names to server constants and plays them, entirely
 * through reflection. alternatives expands a name into its alias group. Sounds are tried in the
 * Registry when Registry and NamespacedKey exist, then as Sound enum fields, then by scanning
 * registry keys. Particles are tried as Particle fields, or handed to LegacyParticleBridge when
 * the Particle type is absent. Hits are cached per original name, and resolveSound and
 * resolveParticle return either the name to store or an empty string, which playSound and particle
 * treat as disabled.
 */
package net.jallavik.elevators.compat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public final class EffectBridge {
    private final JavaPlugin plugin;
    private final Class<?> soundType = Reflect.type("org.bukkit.Sound");
    private final Class<?> particleType = Reflect.type("org.bukkit.Particle");
    /**
     * Keyed by the exact name passed in, not its normalized form; only hits are stored, so an
     * unresolvable name is looked up again on every call.
     */
    private final Map<String, Object> sounds = new HashMap<>();
    private final Map<String, Object> particles = new HashMap<>();
    private final Set<String> warned = new HashSet<>();
    private final Method playSound;
    private final Method spawnParticle;
    private final LegacyParticleBridge oldParticles;
    /**
     * Stays null when Registry or NamespacedKey is missing or when neither registry constant could
     * be read; sound() then skips both registry steps.
     */
    private Object registry;
    private Method registryGet;
    private Method registryKey;
    private Method keyFromString;

    // Names of the same sound across server versions
    private static final String[][] SOUND_ALIASES = {
        {"BLOCK_NOTE_BLOCK_PLING", "BLOCK_NOTE_PLING", "NOTE_PLING", "block.note_block.pling"},
        {"ENTITY_ENDERMAN_TELEPORT", "ENTITY_ENDERMEN_TELEPORT", "ENDERMAN_TELEPORT", "entity.enderman.teleport"},
        {"BLOCK_NOTE_BLOCK_HARP", "BLOCK_NOTE_HARP", "NOTE_PIANO", "block.note_block.harp"},
        {"ENTITY_PLAYER_LEVELUP", "LEVEL_UP", "entity.player.levelup"},
        {"UI_BUTTON_CLICK", "CLICK", "ui.button.click"}
    };

    // Old and renamed particle constants
    private static final String[][] PARTICLE_ALIASES = {
        {"EXPLOSION_NORMAL", "POOF"}, {"EXPLOSION_LARGE", "EXPLOSION"},
        {"EXPLOSION_HUGE", "EXPLOSION_EMITTER"}, {"FIREWORKS_SPARK", "FIREWORK"},
        {"WATER_BUBBLE", "BUBBLE"}, {"WATER_SPLASH", "SPLASH"},
        {"WATER_WAKE", "FISHING"}, {"SUSPENDED", "UNDERWATER"},
        {"CRIT_MAGIC", "ENCHANTED_HIT"}, {"SMOKE_NORMAL", "SMOKE"},
        {"SMOKE_LARGE", "LARGE_SMOKE"}, {"SPELL", "EFFECT"},
        {"SPELL_INSTANT", "INSTANT_EFFECT"}, {"SPELL_WITCH", "WITCH"},
        {"DRIP_WATER", "DRIPPING_WATER"}, {"DRIP_LAVA", "DRIPPING_LAVA"},
        {"VILLAGER_ANGRY", "ANGRY_VILLAGER"}, {"VILLAGER_HAPPY", "HAPPY_VILLAGER"},
        {"ENCHANTMENT_TABLE", "ENCHANT"}, {"SNOW_SHOVEL", "SNOWFLAKE"},
        {"SLIME", "ITEM_SLIME"}, {"SNOWBALL", "ITEM_SNOWBALL"},
        {"REDSTONE", "DUST"}
    };

    public EffectBridge(JavaPlugin plugin) {
        this.plugin = plugin;
        // playSound and spawnParticle stay null when the Sound or Particle type is missing; the
        // legacy packet bridge is built only when Particle itself is absent.
        playSound = soundType == null ? null : Reflect.method(World.class, "playSound",
                Location.class, soundType, float.class, float.class);
        spawnParticle = particleType == null ? null : Reflect.method(World.class,
                "spawnParticle", particleType, Location.class, int.class, double.class,
                double.class, double.class, double.class);
        oldParticles = particleType == null ? new LegacyParticleBridge(plugin) : null;
        Class<?> registryType = Reflect.type("org.bukkit.Registry");
        Class<?> keyType = Reflect.type("org.bukkit.NamespacedKey");
        if (registryType == null || keyType == null) return;
        // Tries SOUND_EVENT and then SOUNDS; the first constant whose field and methods all
        // resolve returns at once, and a failure resets registry to null so a partly set lookup is
        // never used.
        for (String constant : new String[]{"SOUND_EVENT", "SOUNDS"}) try {
            registry = registryType.getField(constant).get(null);
            registryGet = registryType.getMethod("get", keyType);
            keyFromString = keyType.getMethod("fromString", String.class);
            Class<?> keyed = Reflect.type("org.bukkit.Keyed");
            // registryKey is optional; without it, the final key scan in sound() is skipped.
            registryKey = keyed == null ? null : Reflect.method(registryType, "getKey", keyed);
            return;
        } catch (ReflectiveOperationException | LinkageError ignored) { registry = null; }
    }

    /**
     * Returns the trimmed name with any minecraft: prefix removed, followed by every entry of the
     * first alias group that has an entry matching after upper-casing and turning dots into
     * underscores. For example, "minecraft:block.note_block.pling" becomes
     * "block.note_block.pling", normalizes to BLOCK_NOTE_BLOCK_PLING and matches the first sound
     * group, giving five candidates with the given form first.
     */
    private static List<String> alternatives(String raw, String[][] groups) {
        String value = raw.trim();
        if (value.toLowerCase(Locale.ROOT).startsWith("minecraft:")) value = value.substring("minecraft:".length());
        String concrete = value.toUpperCase(Locale.ROOT).replace('.', '_');
        List<String> result = new ArrayList<>();
        result.add(value);
        for (String[] group : groups) for (String item : group) {
            if (item.toUpperCase(Locale.ROOT).replace('.', '_').equals(concrete)) {
                result.addAll(Arrays.asList(group)); return result;
            }
        }
        return result;
    }

    private Object sound(String name) {
        // Returns null at once when World#playSound with a Sound argument is unavailable, so
        // resolveSound reports every sound as missing on such servers.
        if (name == null || name.trim().isEmpty() || playSound == null) return null;
        if (sounds.containsKey(name)) return sounds.get(name);
        for (String candidate : alternatives(name, SOUND_ALIASES)) {
            if (registry != null) try {
                String key = candidate.toLowerCase(Locale.ROOT);
                // The candidate is lower-cased and given the minecraft namespace unless it already
                // has one; exceptions from a malformed key are swallowed so the enum lookup below
                // still runs.
                Object namespaced = keyFromString.invoke(null, key.contains(":") ? key : "minecraft:" + key);
                Object resolved = namespaced == null ? null : registryGet.invoke(registry, namespaced);
                if (resolved != null) { sounds.put(name, resolved); return resolved; }
            } catch (ReflectiveOperationException | RuntimeException ignored) {}
            try {
                // Enum fields need the constant form, so entity.player.levelup becomes
                // ENTITY_PLAYER_LEVELUP; the isInstance check rejects a static field of another
                // type.
                Object value = soundType.getField(
                        candidate.toUpperCase(Locale.ROOT).replace('.', '_')).get(null);
                if (soundType.isInstance(value)) { sounds.put(name, value); return value; }
            } catch (ReflectiveOperationException | RuntimeException ignored) {}
        }
        // Last resort: scan the registry for a key matching the name
        if (registry instanceof Iterable && registryKey != null && !name.contains(":")) try {
            // Only names without a colon are scanned, and keys are compared with minecraft:
            // removed and dots turned into underscores; for example, BLOCK.NOTE_BLOCK.PLING and
            // the key minecraft:block.note_block.pling both become block_note_block_pling.
            String wanted = name.toLowerCase(Locale.ROOT).replace('.', '_');
            for (Object value : (Iterable<?>) registry) {
                Object key = registryKey.invoke(registry, value);
                if (key != null && key.toString().replace("minecraft:", "").replace('.', '_').equals(wanted)) {
                    sounds.put(name, value);
                    return value;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {}
        return null;
    }

    private Object particle(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        if (particles.containsKey(name)) return particles.get(name);
        // Without the Particle type, the name itself is returned as the token for the legacy
        // bridge and nothing is cached; it is accepted only if that bridge knows the name and
        // found its packet constructor.
        if (particleType == null) return oldParticles.accepts(name) ? name : null;
        if (spawnParticle == null) return null;
        for (String candidate : alternatives(name, PARTICLE_ALIASES)) try {
            Object value = particleType.getField(
                    candidate.toUpperCase(Locale.ROOT).replace('.', '_')).get(null);
            // Particles that need extra data are skipped
            Method dataType = Reflect.method(particleType, "getDataType");
            // A candidate is kept only when getDataType is absent or returns Void; otherwise the
            // next alias is tried, and the first acceptable one is cached.
            if (dataType == null || dataType.invoke(value) == Void.class) { particles.put(name, value); return value; }
        } catch (ReflectiveOperationException | RuntimeException ignored) {}
        return null;
    }

    public String resolveSound(String name, String fallback, Logger logger, String context) {
        if (name == null || name.trim().isEmpty()) name = fallback;
        // A blank name goes straight to the fallback; if the fallback also fails, the empty string
        // returned makes playSound a no-op.
        if (sound(name) != null) return name;
        logger.warning("Unavailable " + context + " '" + name + "'; trying " + fallback + ".");
        if (sound(fallback) != null) return fallback;
        logger.warning("No compatible " + context + "; this effect is disabled.");
        return "";
    }

    public String resolveParticle(String name, String fallback, Logger logger, String context) {
        if (name == null || name.trim().isEmpty()) name = fallback;
        // Follows the same order as resolveSound, but particle() also rejects particles that need
        // extra data.
        if (particle(name) != null) return name;
        logger.warning("Unavailable or data-requiring " + context + " '" + name + "'; trying " + fallback + ".");
        if (particle(fallback) != null) return fallback;
        logger.warning("No compatible " + context + "; this effect is disabled.");
        return "";
    }

    public void playSound(Location location, String name, float volume, float pitch) {
        // An empty name means resolution found nothing; a non-empty name that does not resolve
        // plays nothing and logs nothing.
        if (name.isEmpty()) return;
        try {
            Object value = sound(name);
            if (value != null) playSound.invoke(location.getWorld(), location, value, volume, pitch);
        } catch (ReflectiveOperationException | RuntimeException e) { warn("sound " + name, e); }
    }

    public void particle(Location location, String name, int amount) {
        if (name.isEmpty() || amount <= 0) return;
        try {
            // On legacy servers the name goes straight to the packet bridge without a particle()
            // lookup, and that bridge checks the name itself.
            if (oldParticles != null) { oldParticles.play(location, name, amount); return; }
            Object value = particle(name);
            // The offsets 0.25, 0.35 and 0.25 with an extra value of 0.01 are the same spread
            // values the legacy packet path uses.
            if (value != null) spawnParticle.invoke(location.getWorld(), value, location,
                    amount, 0.25, 0.35, 0.25, 0.01);
        } catch (ReflectiveOperationException | RuntimeException e) { warn("particle " + name, e); }
    }

    private void warn(String feature, Throwable error) {
        // Logs each feature string once, so repeated failures of the same sound or particle stay
        // silent.
        if (warned.add(feature)) plugin.getLogger().warning("Could not play " + feature + ": " + error);
    }

    public String mode() {
        return "sound=" + (registry != null ? "registry" : "constants")
                + ", particles=" + (oldParticles == null ? "Bukkit" : "legacy packets");
    }
}
