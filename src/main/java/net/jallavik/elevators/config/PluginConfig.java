/*
 * Holds the resolved plugin settings as an immutable value, together with a lookup of elevator
 * types by material name. The shorter constructor copies every setting and builds one default type
 * per elevator block from the global distance, cooldown and delay. The longer constructor
 * delegates to it and then, when given a non-empty type map, replaces those defaults with the
 * supplied types. Callers read values through plain accessors, find a block's type through
 * elevatorType, and test a world through isWorldBlocked, which combines the enabled and disabled
 * lists.
 */
package net.jallavik.elevators.config;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.jallavik.elevators.core.MaterialKey;

public final class PluginConfig {

    /**
     * The three sets are defensive copies wrapped read-only, so later changes to the caller's sets
     * do not reach this object.
     */
    private final Set<MaterialKey> elevatorBlocks;
    private final int maxDistance;
    private final int maxFloorsPerColumn;
    private final int minFloorGap;
    private final long cooldownMs;
    private final boolean requireSafeDestination;
    private final boolean requireMatchingBlockType;
    private final boolean jumpUp;
    private final boolean sneakDown;
    private final Set<String> enabledWorlds;
    private final Set<String> disabledWorlds;
    private final long travelDelayTicks;
    private final boolean actionBarEnabled;
    private final boolean soundsEnabled;
    private final String departureSound;
    private final String arrivalSound;
    private final float soundVolume;
    private final float soundPitch;
    private final boolean particlesEnabled;
    private final String departureParticle;
    private final String arrivalParticle;
    private final int particleCount;
    private final boolean floorNamingEnabled;
    private final boolean allowPlayerFloorNaming;
    private final int floorNameMaxLength;
    private final boolean floorAccessEnabled;
    private final String floorPermissionPrefix;
    private final boolean hideInaccessibleFloors;
    /**
     * Keyed by material name, in whatever case MaterialKey.name() returns. The shorter constructor
     * writes it and the longer one may write it again, which a final field would not allow.
     */
    private Map<String, ElevatorType> elevatorTypes;

    public PluginConfig(final Set<MaterialKey> elevatorBlocks, final int maxDistance,
            final int maxFloorsPerColumn, final int minFloorGap, final long cooldownMs,
            final boolean requireSafeDestination, final boolean requireMatchingBlockType, final boolean jumpUp,
            final boolean sneakDown, final Set<String> enabledWorlds, final Set<String> disabledWorlds,
            final long travelDelayTicks, final boolean actionBarEnabled, final boolean soundsEnabled,
            final String departureSound, final String arrivalSound, final float soundVolume,
            final float soundPitch, final boolean particlesEnabled, final String departureParticle,
            final String arrivalParticle, final int particleCount, final boolean floorNamingEnabled,
            final boolean allowPlayerFloorNaming, final int floorNameMaxLength,
            final boolean floorAccessEnabled, final String floorPermissionPrefix,
            final boolean hideInaccessibleFloors) {
        // Copies into a fresh HashSet before wrapping, so this object owns its sets even when the
        // caller passes a mutable one.
        this.elevatorBlocks = Collections.unmodifiableSet(new HashSet<MaterialKey>(elevatorBlocks));
        this.maxDistance = maxDistance;
        this.maxFloorsPerColumn = maxFloorsPerColumn;
        this.minFloorGap = minFloorGap;
        this.cooldownMs = cooldownMs;
        this.requireSafeDestination = requireSafeDestination;
        this.requireMatchingBlockType = requireMatchingBlockType;
        this.jumpUp = jumpUp;
        this.sneakDown = sneakDown;
        this.enabledWorlds = Collections.unmodifiableSet(new HashSet<String>(enabledWorlds));
        this.disabledWorlds = Collections.unmodifiableSet(new HashSet<String>(disabledWorlds));
        this.travelDelayTicks = travelDelayTicks;
        this.actionBarEnabled = actionBarEnabled;
        this.soundsEnabled = soundsEnabled;
        this.departureSound = departureSound;
        this.arrivalSound = arrivalSound;
        this.soundVolume = soundVolume;
        this.soundPitch = soundPitch;
        this.particlesEnabled = particlesEnabled;
        this.departureParticle = departureParticle;
        this.arrivalParticle = arrivalParticle;
        this.particleCount = particleCount;
        this.floorNamingEnabled = floorNamingEnabled;
        this.allowPlayerFloorNaming = allowPlayerFloorNaming;
        this.floorNameMaxLength = floorNameMaxLength;
        this.floorAccessEnabled = floorAccessEnabled;
        this.floorPermissionPrefix = floorPermissionPrefix;
        this.hideInaccessibleFloors = hideInaccessibleFloors;
        // Built from the parameter rather than the copied field. Each default type takes the
        // lower-cased material name as its id, an empty permission, and the global maxDistance,
        // cooldownMs and travelDelayTicks.
        final Map<String, ElevatorType> defaults = new LinkedHashMap<String, ElevatorType>();
        for (final MaterialKey material : elevatorBlocks) {
            defaults.put(material.name(), new ElevatorType(
                    material.name().toLowerCase(Locale.ROOT), material, maxDistance, cooldownMs,
                    travelDelayTicks, ""));
        }
        this.elevatorTypes = Collections.unmodifiableMap(defaults);
    }

    public PluginConfig(final Set<MaterialKey> elevatorBlocks, final int maxDistance,
            final int maxFloorsPerColumn, final int minFloorGap, final long cooldownMs,
            final boolean requireSafeDestination, final boolean requireMatchingBlockType, final boolean jumpUp,
            final boolean sneakDown, final Set<String> enabledWorlds, final Set<String> disabledWorlds,
            final long travelDelayTicks, final boolean actionBarEnabled, final boolean soundsEnabled,
            final String departureSound, final String arrivalSound, final float soundVolume,
            final float soundPitch, final boolean particlesEnabled, final String departureParticle,
            final String arrivalParticle, final int particleCount, final boolean floorNamingEnabled,
            final boolean allowPlayerFloorNaming, final int floorNameMaxLength,
            final boolean floorAccessEnabled, final String floorPermissionPrefix,
            final boolean hideInaccessibleFloors, final Map<String, ElevatorType> elevatorTypes) {
        // Java requires the delegated call to come first, so the defaults are always built and are
        // then overwritten below when types are supplied.
        this(elevatorBlocks, maxDistance, maxFloorsPerColumn, minFloorGap, cooldownMs,
                requireSafeDestination, requireMatchingBlockType, jumpUp, sneakDown, enabledWorlds,
                disabledWorlds, travelDelayTicks, actionBarEnabled, soundsEnabled, departureSound,
                arrivalSound, soundVolume, soundPitch, particlesEnabled, departureParticle,
                arrivalParticle, particleCount, floorNamingEnabled, allowPlayerFloorNaming,
                floorNameMaxLength, floorAccessEnabled, floorPermissionPrefix, hideInaccessibleFloors);
        // A null or empty map leaves the defaults in place. Otherwise the supplied map's own keys
        // are ignored and each type is re-keyed by its material name, and two types on the same
        // material keep only the later one. Blocks with no supplied type get no entry at all,
        // because the defaults are discarded rather than merged.
        if (elevatorTypes != null && !elevatorTypes.isEmpty()) {
            final Map<String, ElevatorType> byMaterial = new LinkedHashMap<String, ElevatorType>();
            for (final ElevatorType type : elevatorTypes.values()) {
                byMaterial.put(type.material().name(), type);
            }
            this.elevatorTypes = Collections.unmodifiableMap(byMaterial);
        }
    }

    public Set<MaterialKey> elevatorBlocks() {
        return elevatorBlocks;
    }

    public int maxDistance() {
        return maxDistance;
    }

    public int maxFloorsPerColumn() {
        return maxFloorsPerColumn;
    }

    public int minFloorGap() {
        return minFloorGap;
    }

    public long cooldownMs() {
        return cooldownMs;
    }

    public boolean requireSafeDestination() {
        return requireSafeDestination;
    }

    public boolean requireMatchingBlockType() {
        return requireMatchingBlockType;
    }

    public boolean jumpUp() {
        return jumpUp;
    }

    public boolean sneakDown() {
        return sneakDown;
    }

    public Set<String> enabledWorlds() {
        return enabledWorlds;
    }

    public Set<String> disabledWorlds() {
        return disabledWorlds;
    }

    public long travelDelayTicks() {
        return travelDelayTicks;
    }

    public boolean actionBarEnabled() {
        return actionBarEnabled;
    }

    public boolean soundsEnabled() {
        return soundsEnabled;
    }

    public String departureSound() {
        return departureSound;
    }

    public String arrivalSound() {
        return arrivalSound;
    }

    public float soundVolume() {
        return soundVolume;
    }

    public float soundPitch() {
        return soundPitch;
    }

    public boolean particlesEnabled() {
        return particlesEnabled;
    }

    public String departureParticle() {
        return departureParticle;
    }

    public String arrivalParticle() {
        return arrivalParticle;
    }

    public int particleCount() {
        return particleCount;
    }

    public boolean floorNamingEnabled() {
        return floorNamingEnabled;
    }

    public boolean allowPlayerFloorNaming() {
        return allowPlayerFloorNaming;
    }

    public int floorNameMaxLength() {
        return floorNameMaxLength;
    }

    public boolean floorAccessEnabled() {
        return floorAccessEnabled;
    }

    public String floorPermissionPrefix() {
        return floorPermissionPrefix;
    }

    public boolean hideInaccessibleFloors() {
        return hideInaccessibleFloors;
    }

    /**
     * Returns a read-only view of the values, in the insertion order of whichever map is in use.
     */
    public Collection<ElevatorType> elevatorTypes() {
        return elevatorTypes.values();
    }

    public ElevatorType elevatorType(final String materialName) {
        // Upper-cases the argument with the root locale, so "iron_block" and "Iron_Block" both
        // find a key stored as "IRON_BLOCK". A key stored in any other case is never found, an
        // unknown name gives null, and a null name throws NullPointerException.
        return elevatorTypes.get(materialName.toUpperCase(Locale.ROOT));
    }

    public boolean isWorldBlocked(final String worldName) {
        // The argument is lower-cased but not trimmed, while ConfigLoader trimmed the stored names
        // on load.
        final String normalized = worldName.toLowerCase(Locale.ROOT);
        // The disabled list wins over the enabled one.
        if (disabledWorlds.contains(normalized)) {
            return true;
        }
        // An empty enabled list allows every world that is not disabled. For example, with enabled
        // {world} and disabled {}, "World_Nether" becomes "world_nether", is absent from enabled,
        // and is blocked.
        return !enabledWorlds.isEmpty() && !enabledWorlds.contains(normalized);
    }
}
