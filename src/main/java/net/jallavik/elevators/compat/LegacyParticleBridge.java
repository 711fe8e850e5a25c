/*
 * Sends particle effects by building the server's world-particle packet through reflection and
 * sending it to nearby players. The constructor fills a table from Bukkit-style constant names to
 * packet names. It then reads the version from the server class's package and, only for v1_7 or
 * v1_8 packages, finds the packet class and its constructor: an enum-based form for 1.8 and a
 * string-based form otherwise. accepts needs both that constructor and a table entry, and play
 * repeats the check, so an unsupported name does nothing.
 */
package net.jallavik.elevators.compat;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

final class LegacyParticleBridge {
    private final Map<String, String> names = new HashMap<>();
    private Constructor<?> constructor;
    private Class<?> particleEnum;
    private Class<?> packetType;
    private final JavaPlugin plugin;
    private boolean warned;

    LegacyParticleBridge(JavaPlugin plugin) {
        this.plugin = plugin;
        // Bukkit constant name -> 1.7 packet particle name
        for (String[] p : new String[][]{
                {"CLOUD","cloud"},{"PORTAL","portal"},{"FLAME","flame"},
                {"HEART","heart"},{"CRIT","crit"},{"CRIT_MAGIC","magicCrit"},
                {"SMOKE_NORMAL","smoke"},{"SMOKE_LARGE","largesmoke"},
                {"EXPLOSION_NORMAL","explode"},{"EXPLOSION_LARGE","largeexplode"},
                {"EXPLOSION_HUGE","hugeexplosion"},{"WATER_BUBBLE","bubble"},
                {"WATER_SPLASH","splash"},{"SPELL","spell"},
                {"SPELL_INSTANT","instantSpell"},{"SPELL_WITCH","witchMagic"},
                {"DRIP_WATER","dripWater"},{"DRIP_LAVA","dripLava"},
                {"VILLAGER_ANGRY","angryVillager"},{"VILLAGER_HAPPY","happyVillager"},
                {"ENCHANTMENT_TABLE","enchantmenttable"},{"FIREWORKS_SPARK","fireworksSpark"},
                {"LAVA","lava"},{"FOOTSTEP","footstep"},{"NOTE","note"},
                {"SNOWBALL","snowballpoof"},{"SNOW_SHOVEL","snowshovel"},
                {"SLIME","slime"}}) names.put(p[0], p[1]);
        try {
            String craft = plugin.getServer().getClass().getPackage().getName();
            // The last package segment is the version, such as v1_8_R3; any other form returns
            // early, leaving constructor null so accepts rejects every name.
            String version = craft.substring(craft.lastIndexOf('.') + 1);
            if (!version.matches("v1_[78]_R[0-9]+")) return;
            String root = "net.minecraft.server." + version + ".";
            Class<?> packet = Class.forName(root + "PacketPlayOutWorldParticles");
            // The base Packet class is kept because sendPacket is looked up by that parameter
            // type.
            packetType = Class.forName(root + "Packet");
            // The 1.8 constructor takes an EnumParticle constant, a boolean and a trailing int
            // array; the 1.7 form takes the packet name string and has neither.
            if (version.startsWith("v1_8_")) {
                particleEnum = Class.forName(root + "EnumParticle");
                constructor = packet.getConstructor(particleEnum, boolean.class, float.class,
                        float.class, float.class, float.class, float.class, float.class,
                        float.class, int.class, int[].class);
            } else {
                constructor = packet.getConstructor(String.class, float.class, float.class,
                        float.class, float.class, float.class, float.class, float.class, int.class);
            }
        } catch (ReflectiveOperationException | LinkageError e) { warn(e); }
    }

    /**
     * Names are upper-cased before the table lookup, so flame and FLAME are both accepted.
     */
    boolean accepts(String name) { return constructor != null && names.containsKey(name.toUpperCase(Locale.ROOT)); }

    void play(Location location, String name, int amount) throws ReflectiveOperationException {
        if (!accepts(name)) return;
        Object spawn;
        // The 1.7 path sends the mapped packet name, so CRIT_MAGIC becomes magicCrit; coordinates
        // are narrowed to float for the packet.
        if (particleEnum == null) spawn = constructor.newInstance(names.get(name.toUpperCase(Locale.ROOT)),
                (float)location.getX(), (float)location.getY(), (float)location.getZ(),
                0.25F, 0.35F, 0.25F, 0.01F, amount);
        else {
            // The 1.8 path instead reads the EnumParticle field with the upper-cased Bukkit name;
            // a missing field throws NoSuchFieldException, which EffectBridge.particle catches and
            // logs once.
            Object constant = particleEnum.getField(name.toUpperCase(Locale.ROOT)).get(null);
            spawn = constructor.newInstance(constant, false, (float)location.getX(),
                    (float)location.getY(), (float)location.getZ(), 0.25F, 0.35F, 0.25F,
                    0.01F, amount, new int[0]);
        }
        // Only send to players within 64 blocks
        for (Player player : location.getWorld().getPlayers()) {
            // 4096 is 64 squared, so comparing squared distances keeps the 64-block radius without
            // a square root.
            if (player.getLocation().distanceSquared(location) > 4096) continue;
            // One packet object is reused for every recipient, while each player's handle and
            // connection are looked up reflectively on every send.
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            Object connection = handle.getClass().getField("playerConnection").get(handle);
            connection.getClass().getMethod("sendPacket", packetType).invoke(connection, spawn);
        }
    }

    /**
     * Only the first setup failure is logged.
     */
    private void warn(Throwable e) { if (!warned) { warned = true;
        plugin.getLogger().warning("Legacy particle packets unavailable: " + e); } }
}
