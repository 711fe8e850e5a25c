/*
 * Builds the server adapter or returns null when the plugin should not run, logging each refusal
 * as severe first. It rejects servers with the regionized-server class. It then detects whether
 * the flattened material API is present and requires the bundled build.properties flavor to match
 * it. Finally it picks PaperCompatibility when Player#teleportAsync exists with a
 * CompletableFuture return type, and BukkitCompatibility otherwise.
 */
package net.jallavik.elevators.compat;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import net.jallavik.elevators.compat.version.ServerEnvironment;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class CompatibilityFactory {
    private CompatibilityFactory() {}

    public static ServerCompatibility create(JavaPlugin plugin, ServerEnvironment environment) {
        plugin.getLogger().info("Detected " + environment);
        // The presence of this class marks a scheduler model these adapters do not handle, so
        // creation stops here with null.
        if (Reflect.type("io.papermc.paper.threadedregions.RegionizedServer") != null) {
            plugin.getLogger().severe("Folia scheduling is not implemented in Build 3. Use a Bukkit/Spigot/Paper test server.");
            return null;
        }
        // WHITE_WOOL only exists in the flattened (1.13+) material API
        boolean legacyApi;
        try { Material.class.getField("WHITE_WOOL"); legacyApi = false; } catch (NoSuchFieldException e) { legacyApi = true; }
        Properties properties = new Properties();
        try (InputStream in = plugin.getResource("build.properties")) {
            // getResource gives null for a missing entry; turning that into an IOException routes
            // it to the same severe log and null result.
            if (in == null) throw new IOException("build.properties is missing");
            properties.load(in);
        } catch (IOException ex) {
            plugin.getLogger().severe("Cannot identify this build: " + ex); return null;
        }
        String expected = legacyApi ? "legacy" : "modern";
        // A missing flavor property also fails, because equals(null) is false; for example, on a
        // legacy server expected is "legacy", so a JAR labelled modern is rejected.
        if (!expected.equals(properties.getProperty("flavor"))) {
            plugin.getLogger().severe("Wrong build for this server. Install only the " + expected + " JAR.");
            return null;
        }
        // Only a detected 1.x version below 1.8 disables action bars; an undetectable version
        // keeps them enabled.
        boolean noActionBar = environment.minecraft().isPresent()
                && environment.minecraft().get().major() == 1 && environment.minecraft().get().minor() < 8;
        Method async = Reflect.method(Player.class, "teleportAsync", Location.class);
        // A teleportAsync with any other return type is discarded, so the Paper adapter only
        // receives a method whose result is a CompletableFuture.
        if (async != null && !CompletableFuture.class.isAssignableFrom(async.getReturnType())) async = null;
        ServerCompatibility compatibility = async == null
                ? new BukkitCompatibility(plugin, legacyApi ? "legacy-bukkit" : "modern-bukkit", legacyApi, noActionBar)
                : new PaperCompatibility(plugin, legacyApi, noActionBar, async);
        plugin.getLogger().info("Adapter: " + compatibility.diagnostics());
        plugin.getLogger().warning("1.0.1 Build 3 is a test candidate. Runtime detection is not a compatibility certification.");
        return compatibility;
    }
}
