/* Stand-in for a Spigot server, which no registry here serves: one world, players driven by hand or by tests, plug-ins loaded from their JARs. */
package net.jallavik.standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/** A view of one position: its type is read from the world each time. */
final class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public Material getType() { return world.typeAt(x, y, z); }
    @Override public byte getData() { return 0; }
    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public boolean isLiquid() { return getType() == Material.WATER; }
    /** Blocks without a collision box (air, torches, water) can be walked through. */
    @Override public boolean isPassable() { return !getType().isSolid(); }
}
