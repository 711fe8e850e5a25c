/* Stand-in for a Spigot server, which no registry here serves: one world, players driven by hand or by tests, plug-ins loaded from their JARs. */
package net.jallavik.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** All air until blocks are set; heights -64 (inclusive) to 320 (exclusive), as on 1.18+. */
public final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }
    /**
     * Fixed for every world here, whereas a real server takes the height range from the dimension.
     */
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }
    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }

    Material typeAt(int x, int y, int z) {
        Material type = blocks.get(x + "," + y + "," + z);
        return type == null ? Material.AIR : type;
    }

    /** AIR clears the block. */
    public void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(x + "," + y + "," + z); else blocks.put(x + "," + y + "," + z, type);
    }

    @Override public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) if (player.getWorld() == this) players.add(player);
        return players;
    }

    /**
     * Only prints a line, where a real world plays the sound to nearby players.
     */
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(String.format(Locale.ROOT, "sound %s at %s volume %.1f pitch %.1f", sound, StandInServer.describe(location), volume, pitch));
    }

    /**
     * Offsets and extra are ignored, and nothing is spawned; only a line is printed.
     */
    @Override public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        server.print("particle " + particle + " x" + count + " at " + StandInServer.describe(location));
    }
}
