/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit;

public enum Particle {
    CLOUD, PORTAL, FLAME, HAPPY_VILLAGER;

    /** None of these particles takes extra data. */
    public Class<?> getDataType() { return Void.class; }
}
