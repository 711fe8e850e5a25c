/*
 * Immutable settings for one elevator kind: its id, the block material it applies to, the
 * distance, cooldown and travel-delay limits used for it, and an optional permission.
 */
package net.jallavik.elevators.config;

import net.jallavik.elevators.core.MaterialKey;

/**
 * Per-material elevator behavior.
 */
public final class ElevatorType {

    private final String id;
    private final MaterialKey material;
    private final int maxDistance;
    private final long cooldownMs;
    private final long travelDelayTicks;
    private final String permission;

    public ElevatorType(final String id, final MaterialKey material, final int maxDistance,
            final long cooldownMs, final long travelDelayTicks, final String permission) {
        this.id = id;
        this.material = material;
        this.maxDistance = maxDistance;
        this.cooldownMs = cooldownMs;
        this.travelDelayTicks = travelDelayTicks;
        // A null permission is stored as empty and any other value is trimmed, so callers can test
        // with isEmpty() and never see null.
        this.permission = permission == null ? "" : permission.trim();
    }

    public String id() {
        return id;
    }

    public MaterialKey material() {
        return material;
    }

    public int maxDistance() {
        return maxDistance;
    }

    public long cooldownMs() {
        return cooldownMs;
    }

    public long travelDelayTicks() {
        return travelDelayTicks;
    }

    /** Empty when no permission is configured. */
    public String permission() {
        return permission;
    }
}
