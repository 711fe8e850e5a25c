/*
 * Reads Minecraft release numbers from a bare version string or from the "(MC: x.y.z)" part of a
 * server banner, keeping major, minor and an optional patch. Null or malformed input gives an
 * empty Optional rather than an exception, and toString rebuilds the short form without any
 * suffix.
 */
package net.jallavik.elevators.compat.version;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Minecraft release number such as 1.21.4 or 1.8.
 */
public final class MinecraftVersion {

    /** "1.21.4", "1.8" or the getBukkitVersion form "1.21.4-R0.1-SNAPSHOT". */
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?:-.*)?");
    /** The "(MC: 1.21.4)" part of a server's getVersion() banner. */
    private static final Pattern BANNER = Pattern.compile("\\(MC: ([^)]+)\\)");

    private final int major;
    private final int minor;
    /** -1 when the version has no patch number. */
    private final int patch;

    private MinecraftVersion(final int major, final int minor, final int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static Optional<MinecraftVersion> parse(final String raw) {
        // Trimming before a whole-string match lets padded input parse. For "1.21.4-R0.1-SNAPSHOT"
        // the groups are 1, 21 and 4, and the "-..." suffix is dropped. "1.8" leaves group 3 null,
        // which is stored as patch -1.
        final Matcher matcher = raw == null ? null : VERSION.matcher(raw.trim());
        if (matcher == null || !matcher.matches()) {
            return Optional.empty();
        }
        return Optional.of(new MinecraftVersion(Integer.parseInt(matcher.group(1)),
                Integer.parseInt(matcher.group(2)),
                matcher.group(3) == null ? -1 : Integer.parseInt(matcher.group(3))));
    }

    public static Optional<MinecraftVersion> fromServerBanner(final String banner) {
        final Matcher matcher = banner == null ? null : BANNER.matcher(banner);
        // find() searches anywhere in the banner, so "git-Spigot-db6de12 (MC: 1.8.8)" hands
        // "1.8.8" to parse. A banner without the marker gives empty.
        return matcher != null && matcher.find() ? parse(matcher.group(1)) : Optional.empty();
    }

    public int major() {
        return major;
    }

    public int minor() {
        return minor;
    }

    @Override
    public String toString() {
        // A negative patch drops the third part, so 1.8 prints as "1.8" and not "1.8.-1".
        return major + "." + minor + (patch < 0 ? "" : "." + patch);
    }
}
