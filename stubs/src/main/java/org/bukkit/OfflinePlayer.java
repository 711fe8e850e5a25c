/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
}
