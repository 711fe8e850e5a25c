/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();
    /** Legacy data value; always 0 on a flattened server. */
    byte getData();
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    boolean isLiquid();
    boolean isPassable();
}
