/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Tasks run on the server thread when the server ticks: runTask on the next tick, runTaskLater after the delay. */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}
