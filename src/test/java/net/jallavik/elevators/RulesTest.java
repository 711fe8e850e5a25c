/*
 * Tests the rules beneath the commands directly: loading PluginConfig from YAML text with clamping
 * and fallbacks, per-type settings, world lists, the nearby radius and result cap, legacy and
 * modern material names, the material bridge, version parsing, and server detection from several
 * getters. Warnings logged while loading the config are captured so tests can assert on their
 * text.
 */
package net.jallavik.elevators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.jallavik.elevators.compat.MaterialBridge;
import net.jallavik.elevators.compat.version.MinecraftVersion;
import net.jallavik.elevators.compat.version.ServerEnvironment;
import net.jallavik.elevators.config.ConfigLoader;
import net.jallavik.elevators.config.ElevatorType;
import net.jallavik.elevators.config.PluginConfig;
import net.jallavik.elevators.core.MaterialKey;
import net.jallavik.elevators.core.MaterialNames;
import net.jallavik.standin.StandInPlayer;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The rules under the jobs: configuration, worlds, materials and versions. */
public class RulesTest extends PluginHarness {

    /**
     * Filled by the log handler that load installs; JUnit makes a new test instance, and so a new
     * list, for each test method.
     */
    private final List<String> warnings = new ArrayList<>();

    /**
     * Parses the YAML text, then builds a PluginConfig with the running plugin's compatibility
     * layer. The anonymous logger does not pass records to parent handlers, so warnings go only
     * into the list.
     */
    private PluginConfig load(String yaml) {
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(yaml);
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { warnings.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return ConfigLoader.from(config, logger, plugin.getCompatibility());
    }

    @Test
    void configValuesAreClampedAndFallBack() {
        // max-distance 500 is cut to 384, a gap of 1 is raised to 2, the negative cooldown becomes
        // 0 and a delay of 999 becomes 200. The unknown sound and the blank prefix fall back to
        // their defaults. NOT_A_BLOCK and PAPER are rejected, leaving IRON_BLOCK as the fallback.
        PluginConfig config = load("limits: {max-distance: 500, min-floor-gap: 1}\ncooldown-ms: -20\n"
                + "travel: {delay-ticks: 999, sounds: {departure: NO_SUCH_SOUND}}\nfloor-access: {permission-prefix: '  '}\n"
                + "elevator-blocks: [NOT_A_BLOCK, PAPER]\n");
        assertEquals(384, config.maxDistance());
        assertEquals(2, config.minFloorGap());
        assertEquals(0L, config.cooldownMs());
        assertEquals(200L, config.travelDelayTicks());
        assertEquals("BLOCK_NOTE_BLOCK_PLING", config.departureSound());
        assertEquals("paragonelevators.floor", config.floorPermissionPrefix());
        assertEquals(Set.of(new MaterialKey("IRON_BLOCK", -1)), config.elevatorBlocks());
        assertTrue(warnings.contains("Ignoring invalid elevator block material: PAPER"));
        assertTrue(warnings.contains("No valid elevator blocks were configured; falling back to IRON_BLOCK."));
    }

    @Test
    void elevatorTypesFallBackToTheGlobalValues() {
        // Type "Gold" keeps its id as written but is found by "gold_block" from its "minecraft:"
        // material. Its max-distance of 0 is raised to 1, it inherits the global cooldown of 300,
        // and its permission is trimmed. IRON_BLOCK is a plain block and not a type, so its lookup
        // is null. The type's material joins the elevator blocks, and STONE:3 is rejected with a
        // warning.
        PluginConfig config = load("limits: {max-distance: 40}\ncooldown-ms: 300\nelevator-blocks: [IRON_BLOCK]\n"
                + "elevator-types:\n  Gold: {material: 'minecraft:gold_block', max-distance: 0, permission: ' vip '}\n"
                + "  bad: {material: STONE:3}\n");
        ElevatorType gold = config.elevatorType("gold_block");
        assertEquals("Gold", gold.id());
        assertEquals(1, gold.maxDistance());
        assertEquals(300L, gold.cooldownMs());
        assertEquals("vip", gold.permission());
        assertNull(config.elevatorType("IRON_BLOCK"));
        assertEquals(Set.of(new MaterialKey("IRON_BLOCK", -1), new MaterialKey("GOLD_BLOCK", -1)), config.elevatorBlocks());
        assertTrue(warnings.contains("Ignoring elevator type 'bad': invalid material."));
    }

    @Test
    void worldListsBlockWorlds() {
        // World names match without regard to case or surrounding spaces. A world on both lists is
        // blocked, and a non-empty enabled list blocks the_end, which is not on it. With an empty
        // enabled list, only the disabled world is blocked.
        PluginConfig config = load("worlds: {enabled: [World, nether], disabled: [' nether ']}\n");
        assertFalse(config.isWorldBlocked("WORLD"));
        assertTrue(config.isWorldBlocked("nether"));
        assertTrue(config.isWorldBlocked("the_end"));
        assertFalse(load("worlds: {enabled: [], disabled: [nether]}\n").isWorldBlocked("the_end"));
    }

    @Test
    void nearbyClampsItsRadiusAndCapsItsResults() throws Exception {
        // The block 20 away is outside the default radius but found with a requested 500, and -3
        // finds nothing. Once three blocks lie within 24, max-results 2 caps the count at 2.
        server.world().setType(20, 64, 0, Material.IRON_BLOCK);
        StandInPlayer alex = server.join("Alex", 0.5, 65, 0.5);
        alex.setOp(true);
        assertPrinted(command(alex, "elevators nearby"), "Nearby Elevators (0)");
        assertPrinted(command(alex, "elevators nearby 500"), "Nearby Elevators (1)");
        assertPrinted(command(alex, "elevators nearby -3"), "Nearby Elevators (0)");
        server.world().setType(0, 64, 1, Material.IRON_BLOCK);
        server.world().setType(0, 64, -1, Material.IRON_BLOCK);
        configure("admin-tools.nearby-max-results", 2);
        assertPrinted(command(alex, "elevators nearby 24"), "Nearby Elevators (2)");
    }

    @Test
    void materialNamesMapBetweenLegacyAndModern() {
        // Legacy keys carry a data value: red wool is WOOL 14 and birch planks are WOOD 2, while
        // -1 means none, as for HARD_CLAY and IRON_BLOCK. Input case is ignored. modern maps back,
        // and SMOOTH_BRICK 1 has no modern name, so it stays as given.
        assertEquals(new MaterialKey("WOOL", 14), MaterialNames.legacy("red_wool"));
        assertEquals(new MaterialKey("WOOD", 2), MaterialNames.legacy("BIRCH_PLANKS"));
        assertEquals(new MaterialKey("HARD_CLAY", -1), MaterialNames.legacy("TERRACOTTA"));
        assertEquals(new MaterialKey("STAINED_CLAY", 0), MaterialNames.legacy("WHITE_TERRACOTTA"));
        assertEquals(new MaterialKey("SMOOTH_BRICK", 0), MaterialNames.legacy("STONE_BRICKS"));
        assertEquals(new MaterialKey("IRON_BLOCK", -1), MaterialNames.legacy("iron_block"));
        assertEquals("RED_WOOL", MaterialNames.modern("WOOL", 14));
        assertEquals("WOOL", MaterialNames.modern("WOOL", -1));
        assertEquals("STONE_BRICKS", MaterialNames.modern("SMOOTH_BRICK", 0));
        assertEquals("SMOOTH_BRICK", MaterialNames.modern("SMOOTH_BRICK", 1));
    }

    @Test
    void materialBridgeResolvesOnAModernServer() {
        // On a modern server, resolve trims the input, drops "minecraft:" and turns "WOOL:14" into
        // RED_WOOL. With the second argument true a block is required, so PAPER is refused, yet it
        // is accepted with false; AIR is refused either way. Unknown or non-numeric data values
        // give null.
        MaterialBridge bridge = new MaterialBridge(false);
        assertEquals(new MaterialKey("IRON_BLOCK", -1), bridge.resolve(" minecraft:iron_block ", true));
        assertEquals(new MaterialKey("RED_WOOL", -1), bridge.resolve("WOOL:14", true));
        assertNull(bridge.resolve("STONE:3", true));
        assertNull(bridge.resolve("WOOL:16", true));
        assertNull(bridge.resolve("STONE:x", true));
        assertNull(bridge.resolve("PAPER", true));
        assertEquals(new MaterialKey("PAPER", -1), bridge.resolve("PAPER", false));
        assertNull(bridge.resolve("AIR", false));
    }

    @Test
    void minecraftVersionsAreReadInEachForm() {
        // Suffixes are dropped, a two-part version prints two parts, and text without a version is
        // empty.
        assertEquals("1.21.4", MinecraftVersion.parse("1.21.4-R0.1-SNAPSHOT").get().toString());
        assertEquals("1.8", MinecraftVersion.parse("1.8").get().toString());
        assertEquals(21, MinecraftVersion.parse("1.21.4").get().minor());
        assertEquals(Optional.empty(), MinecraftVersion.parse("unknown"));
        assertEquals("1.8.8", MinecraftVersion.fromServerBanner("git-Spigot-db6de12 (MC: 1.8.8)").get().toString());
        assertEquals(Optional.empty(), MinecraftVersion.fromServerBanner("git-Spigot-db6de12"));
    }

    /**
     * Server-like objects with only these public getters, so each test case controls which version
     * sources detection can find.
     */
    public static class BukkitOnly {
        public String getName() { return "Spigot"; }
        public String getBukkitVersion() { return "1.20.1-R0.1-SNAPSHOT"; }
        public String getVersion() { return "git-Spigot (MC: 1.19.4)"; }
    }

    public static class Paper extends BukkitOnly {
        public String getMinecraftVersion() { return "1.21.1"; }
    }

    public static class BannerOnly {
        public String getBukkitVersion() { return "custom"; }
        public String getVersion() { return "git-Spigot (MC: 1.12.2)"; }
    }

    @Test
    void serverEnvironmentTriesItsSourcesInOrder() {
        // getMinecraftVersion wins when present, giving 1.21.1 over 1.20.1 and 1.19.4. Without it
        // getBukkitVersion is the source, and when that value ("custom") does not parse, the
        // banner's 1.12.2 is used. A null server reports unknown everywhere.
        assertEquals("Spigot / Minecraft 1.21.1 (source: getMinecraftVersion) / Bukkit 1.20.1-R0.1-SNAPSHOT",
                ServerEnvironment.detect(new Paper()).toString());
        assertEquals("getBukkitVersion", ServerEnvironment.detect(new BukkitOnly()).source());
        assertEquals("1.12.2", ServerEnvironment.detect(new BannerOnly()).minecraft().get().toString());
        ServerEnvironment none = ServerEnvironment.detect(null);
        assertEquals("unknown / Minecraft unknown (source: unknown) / Bukkit unknown", none.toString());
    }
}
