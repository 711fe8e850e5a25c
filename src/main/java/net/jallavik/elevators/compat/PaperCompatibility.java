/*
 * Server profile that keeps all inherited Bukkit behavior under the id "paper-async" and overrides
 * only teleport, using a method handed in by the caller.
 */
package net.jallavik.elevators.compat;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Paper profile: Bukkit behavior plus Paper's async teleport. */
public final class PaperCompatibility extends BukkitCompatibility {
    private final Method asyncTeleport;

    public PaperCompatibility(JavaPlugin plugin, boolean legacy, boolean noActionBar, Method asyncTeleport) {
        super(plugin, "paper-async", legacy, noActionBar);
        this.asyncTeleport = asyncTeleport;
    }

    @Override public CompletableFuture<Boolean> teleport(Player player, Location destination) {
        try {
            // The invoked method's future is passed straight through, and any reflection or
            // runtime failure comes back as an exceptionally completed future instead of being
            // thrown, so callers handle one path.
            return (CompletableFuture<Boolean>) asyncTeleport.invoke(player, destination);
        } catch (ReflectiveOperationException | RuntimeException e) {
            CompletableFuture<Boolean> failed = new CompletableFuture<>();
            failed.completeExceptionally(e);
            return failed;
        }
    }
}
