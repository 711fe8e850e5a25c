package net.jallavik.elevators.core;

import java.util.Locale;
import java.util.Objects;

/**
 * Normalized material identity: an upper-case material name with an optional legacy data value.
 */
public final class MaterialKey {

    private final String name;
    private final int data;

    /**
     * @param data legacy data value or {@code -1} when any data is accepted
     */
    public MaterialKey(final String name, final int data) {
        // Locale.ROOT keeps case mapping independent of the server locale, so names like "tinted"
        // still upper-case to ASCII.
        this.name = name.toUpperCase(Locale.ROOT);
        this.data = data;
    }

    public String name() {
        return name;
    }

    public int data() {
        return data;
    }

    /**
     * Match a block using the same legacy material name and optional data value.
     */
    public boolean matches(final String name, final int data) {
        // The name argument is compared as given, so callers must pass upper-case names; a
        // negative data acts as a wildcard.
        return this.name.equals(name) && (this.data < 0 || this.data == data);
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof MaterialKey)) {
            return false;
        }
        final MaterialKey key = (MaterialKey) other;
        // Unlike matches, a wildcard key never equals a key with a specific data value.
        return name.equals(key.name) && data == key.data;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, data);
    }

    @Override
    public String toString() {
        // Produces "WOOL:14" or plain "WOOL" for a wildcard.
        return name + (data < 0 ? "" : ":" + data);
    }
}
