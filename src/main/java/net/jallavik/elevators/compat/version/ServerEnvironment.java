/*
 * Reads a server object's name, Bukkit version and version banner through public no-argument
 * getters found by reflection, then works out the Minecraft version from the first of three
 * sources that parses, and records which source produced it. detect is the only way to build an
 * instance. Every field is fixed once detect has run, so the accessors and toString only report
 * what it found.
 */
package net.jallavik.elevators.compat.version;

import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Best-effort resolution of the Minecraft game version a server is running.
 *
 * <p>Server getters are invoked reflectively, and every step of the chain
 * degrades to {@link #detect}'s next-best source instead of failing.
 */
public final class ServerEnvironment {

    private final String name;
    private final String bukkitVersion;
    private final String banner;
    /**
     * Label of the step that produced minecraft: a getter name, "MC banner", or "unknown" when
     * none of the three sources parsed.
     */
    private final String source;
    private final Optional<MinecraftVersion> minecraft;

    private ServerEnvironment(final String name, final String bukkitVersion,
            final String banner, final String source, final Optional<MinecraftVersion> minecraft) {
        this.name = name;
        this.bukkitVersion = bukkitVersion;
        this.banner = banner;
        this.source = source;
        this.minecraft = minecraft;
    }

    public static ServerEnvironment detect(final Object server) {
        final String name = read(server, "getName");
        final String bukkitVersion = read(server, "getBukkitVersion");
        final String banner = read(server, "getVersion");

        String source = "getMinecraftVersion";
        // The parse results, not the raw strings, decide the fallback. Each later step runs only
        // while minecraft is still empty, and source is overwritten before each attempt, so it
        // names the last step tried.
        Optional<MinecraftVersion> minecraft = MinecraftVersion.parse(read(server, "getMinecraftVersion"));
        if (!minecraft.isPresent()) {
            source = "getBukkitVersion";
            minecraft = MinecraftVersion.parse(bukkitVersion);
        }
        if (!minecraft.isPresent()) {
            source = "MC banner";
            minecraft = MinecraftVersion.fromServerBanner(banner);
        }
        if (!minecraft.isPresent()) {
            source = "unknown";
        }
        return new ServerEnvironment(name, bukkitVersion, banner, source, minecraft);
    }

    /**
     * Returns the getter's String result. It returns "unknown" when server is null, when no public
     * getter of that name exists, when the call throws, or when the result is not a String, which
     * includes null.
     */
    private static String read(final Object server, final String method) {
        if (server == null) {
            return "unknown";
        }
        try {
            final Method getter = server.getClass().getMethod(method);
            final Object value = getter.invoke(server);
            return value instanceof String ? (String) value : "unknown";
        } catch (final ReflectiveOperationException | SecurityException | LinkageError ignored) {
            // A missing or failing getter falls back to "unknown".
        }
        return "unknown";
    }

    public Optional<MinecraftVersion> minecraft() {
        return minecraft;
    }

    public String source() {
        return source;
    }

    public String name() {
        return name;
    }

    public String bukkitVersion() {
        return bukkitVersion;
    }

    public String banner() {
        return banner;
    }

    @Override
    public String toString() {
        return name + " / Minecraft "
                + (minecraft.isPresent() ? minecraft.get() : "unknown")
                + " (source: " + source + ") / Bukkit " + bukkitVersion;
    }
}
