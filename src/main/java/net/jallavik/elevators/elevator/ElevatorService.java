/*
 * Moves players between elevator pads stacked in one block column. A jump or sneak on a pad goes
 * through tryMove, which finds the nearest matching pad above or below. A caller-chosen target
 * goes through tryMoveTo. Both run permission, world, cooldown, floor-access, protection-hook and
 * event checks, then either teleport on the next tick or schedule a delayed trip that repeats the
 * checks. The inFlight, pendingTrips and cooldowns maps are shared by these entry points and the
 * scheduled tasks, and they stop a player from starting a second trip while one is under way.
 * Every teleport result is brought back to the server thread in completeTrip, which is the only
 * place a cooldown starts.
 */
package net.jallavik.elevators.elevator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.jallavik.elevators.ParagonElevators;
import net.jallavik.elevators.config.ElevatorType;
import net.jallavik.elevators.config.PluginConfig;
import net.jallavik.elevators.core.MaterialKey;
import net.jallavik.elevators.event.ElevatorTravelCause;
import net.jallavik.elevators.event.ElevatorUseEvent;
import net.jallavik.elevators.floor.FloorNameStore;
import net.jallavik.elevators.integration.ElevatorProtectionHook;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.scheduler.BukkitTask;

public final class ElevatorService {
    private final ParagonElevators plugin;
    private final PluginConfig config;
    private final FloorNameStore floorNameStore;
    /**
     * Set false only by shutdown. The scheduled tasks and the teleport completion callback read
     * it, and that callback can run on whichever thread completes the teleport.
     */
    private volatile boolean active = true;
    /**
     * Holds players from the moment performTeleport schedules a teleport until completeTrip or an
     * early exit removes them. While a player is here, new trips are refused.
     */
    private final Set<UUID> inFlight = new HashSet<>();
    /**
     * Time in milliseconds of each player's last successful arrival. Only completeTrip writes it.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Delayed trip tasks keyed by player. An entry is removed when its task runs or when
     * cancelPending is called.
     */
    private final Map<UUID, BukkitTask> pendingTrips = new HashMap<>();

    public ElevatorService(
            final ParagonElevators plugin,
            final PluginConfig config,
            final FloorNameStore floorNameStore
    ) {
        this.plugin = plugin;
        this.config = config;
        this.floorNameStore = floorNameStore;
    }

    public boolean isStandingOnElevator(final Player player) {
        return getStandingPad(player) != null;
    }

    /**
     * Takes the block one unit below the player's position, so a player at y=64.0 is checked
     * against the block at y=63. Returns null when that block is not a configured elevator block.
     */
    public Block getStandingPad(final Player player) {
        final Block below = player.getLocation().clone().subtract(0.0, 1.0, 0.0).getBlock();
        return plugin.getCompatibility().isElevator(below, config.elevatorBlocks()) ? below : null;
    }

    /**
     * Scans the whole column up to the pad type's maxDistance in both directions, clamped to the
     * world's height range. The origin pad itself is included. Each floor is given as the position
     * a player would stand at, and an empty list is returned when originPad is not an elevator.
     */
    public List<Location> getColumnFloors(final Block originPad) {
        final List<Location> floors = new ArrayList<>();
        if (originPad == null || !plugin.getCompatibility().isElevator(originPad, config.elevatorBlocks())) {
            return floors;
        }
        final World world = originPad.getWorld();
        final int distance = typeFor(originPad).maxDistance();
        // Example: a pad at y=63 with distance 20 and a world minimum of -64 scans from 43 to 83.
        final int minY = Math.max(plugin.getCompatibility().minHeight(world), originPad.getY() - distance);
        // maxHeight is treated as exclusive here, as it is in findDestination and isSafe.
        final int maxY = Math.min(plugin.getCompatibility().maxHeight(world) - 1, originPad.getY() + distance);
        for (int y = minY; y <= maxY; y++) {
            final Block candidate = world.getBlockAt(originPad.getX(), y, originPad.getZ());
            if (!plugin.getCompatibility().isElevator(candidate, config.elevatorBlocks())) {
                continue;
            }
            if (config.requireMatchingBlockType()
                    && !plugin.getCompatibility().sameMaterial(candidate, originPad)) {
                continue;
            }
            // The player's landing spot is the centre of the block directly above the pad.
            final Location destination = new Location(world, originPad.getX() + 0.5, y + 1.0, originPad.getZ() + 0.5);
            if (!config.requireSafeDestination() || isSafe(destination)) {
                floors.add(destination);
            }
        }
        floors.sort(Comparator.comparingInt(Location::getBlockY));
        return floors;
    }

    /**
     * Every floor is open when floor access control is off or the player holds the bypass
     * permission.
     */
    public boolean canAccessFloor(final Player player, final Location destination) {
        if (!config.floorAccessEnabled() || player.hasPermission("paragonelevators.access.bypass")) {
            return true;
        }
        return player.hasPermission(getFloorPermission(destination));
    }

    /**
     * Builds the node as prefix.world.floor. The floor part is the sanitized name stored for the
     * pad one block below, or "y_" plus the standing Y. With a prefix "p" in world "World Nether",
     * a pad named "Lobby 2!" gives "p.world_nether.lobby_2". An unnamed pad at y=63 gives
     * "p.world_nether.y_64".
     */
    public String getFloorPermission(final Location destination) {
        final World world = destination.getWorld();
        final String worldToken = sanitizePermissionToken(world == null ? "unknown" : world.getName());
        final Location padLocation = destination.clone().subtract(0.0, 1.0, 0.0);
        final String floorToken = floorNameStore
                .getName(padLocation)
                .map(this::sanitizePermissionToken)
                .filter(token -> !token.trim().isEmpty())
                .orElse("y_" + destination.getBlockY());
        return config.floorPermissionPrefix() + "." + worldToken + "." + floorToken;
    }

    public boolean tryMoveTo(final Player player, final Location target) {
        return tryMoveTo(player, target, ElevatorTravelCause.PROGRAMMATIC);
    }

    /**
     * Runs the checks in this order: preflight, standing on a pad, the pad type's permission, then
     * authorizeTrip. Each failing check stops the trip and returns false. This path does not
     * search the column; the target is taken as given.
     */
    public boolean tryMoveTo(
            final Player player,
            final Location target,
            final ElevatorTravelCause cause
    ) {
        if (!participates(player) || !preflight(player, target)) return false;
        final Block sourcePad = getStandingPad(player);
        if (sourcePad == null) { message(player, "messages.must-stand-on-elevator"); return false; }
        if (!hasTypePermission(player, sourcePad)) return false;
        if (!authorizeTrip(player, sourcePad, target, cause)) return false;
        // A target at exactly the player's height counts as UP.
        final ElevatorDirection direction = target.getY() >= player.getLocation().getY()
                ? ElevatorDirection.UP : ElevatorDirection.DOWN;
        if (typeFor(sourcePad).travelDelayTicks() > 0L) {
            // The target is cloned because performTeleport overwrites its yaw and pitch, and the
            // caller's Location must not change.
            startDelayedTrip(player, sourcePad.getLocation(), target.clone(), direction);
        } else {
            performTeleport(player, target.clone(), direction, true);
        }
        return true;
    }

    public boolean tryMove(final Player player, final ElevatorDirection direction) {
        // A jump (UP) and a sneak (DOWN) are reported as different travel causes to hooks and
        // listeners.
        final ElevatorTravelCause cause = direction == ElevatorDirection.UP
                ? ElevatorTravelCause.JUMP : ElevatorTravelCause.SNEAK;
        return tryMove(player, direction, cause);
    }

    public boolean tryMove(
            final Player player,
            final ElevatorDirection direction,
            final ElevatorTravelCause cause
    ) {
        if (!participates(player)) {
            return false;
        }
        // A jump or sneak away from any pad is ordinary movement and gets no message.
        final Block originPad = getStandingPad(player);
        if (originPad == null) {
            return false;
        }
        if (!player.hasPermission("paragonelevators.use")) {
            message(player, "messages.no-permission");
            return false;
        }
        if (config.isWorldBlocked(player.getWorld().getName())) {
            message(player, "messages.world-disabled");
            return false;
        }
        if (!hasTypePermission(player, originPad)) return false;
        // A trip already pending or in flight is refused silently, so repeated jump or sneak
        // events send no messages.
        if (pendingTrips.containsKey(player.getUniqueId()) || inFlight.contains(player.getUniqueId())) {
            return false;
        }
        if (isOnCooldown(player)) {
            sendCooldown(player);
            return false;
        }
        // countFloors includes the origin pad and stops as soon as it passes the limit. A column
        // with exactly maxFloorsPerColumn pads is still allowed.
        if (countFloors(originPad) > config.maxFloorsPerColumn()) {
            message(player, "messages.too-many-floors", "{max}", Integer.toString(config.maxFloorsPerColumn()));
            return false;
        }

        // findDestination returns null when no usable pad lies in range in that direction.
        final Location target = findDestination(player.getLocation(), originPad, direction);
        if (target == null) {
            message(player, "messages.no-floor");
            return false;
        }
        if (config.requireSafeDestination() && !isSafe(target)) {
            message(player, "messages.unsafe-floor");
            return false;
        }
        if (!authorizeTrip(player, originPad, target, cause)) {
            return false;
        }
        if (typeFor(originPad).travelDelayTicks() > 0L) {
            startDelayedTrip(player, originPad.getLocation(), target, direction);
        } else {
            performTeleport(player, target, direction, true);
        }
        return true;
    }

    /**
     * Removes the entry before cancelling it, so the task never runs and the player gets no
     * message.
     */
    public void cancelPending(final Player player) {
        final BukkitTask task = pendingTrips.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * After this, any runTask callback or teleport completion still outstanding returns early
     * because active is false. Cooldowns are forgotten as well.
     */
    public void shutdown() {
        active = false;
        inFlight.clear();
        for (final BukkitTask task : pendingTrips.values()) {
            task.cancel();
        }
        pendingTrips.clear();
        cooldowns.clear();
    }

    /**
     * Both the player's current world and the target's world must be allowed. A target with no
     * world is reported as a disabled world.
     */
    private boolean preflight(final Player player, final Location target) {
        if (!player.hasPermission("paragonelevators.use")) {
            message(player, "messages.no-permission");
            return false;
        }
        if (target.getWorld() == null || config.isWorldBlocked(player.getWorld().getName())
                || config.isWorldBlocked(target.getWorld().getName())) {
            message(player, "messages.world-disabled");
            return false;
        }
        if (pendingTrips.containsKey(player.getUniqueId()) || inFlight.contains(player.getUniqueId())) {
            return false;
        }
        if (isOnCooldown(player)) {
            sendCooldown(player);
            return false;
        }
        if (config.requireSafeDestination() && !isSafe(target)) {
            message(player, "messages.unsafe-floor");
            return false;
        }
        return true;
    }

    /**
     * Checks floor access first, then each protection hook, then the cancellable ElevatorUseEvent.
     * The first refusal sends a message and stops the remaining checks.
     */
    private boolean authorizeTrip(
            final Player player,
            final Block sourcePad,
            final Location target,
            final ElevatorTravelCause cause
    ) {
        if (!canAccessFloor(player, target)) {
            message(player, "messages.floor-access-denied",
                    "{permission}", getFloorPermission(target), "{floor}", destinationLabel(target));
            return false;
        }
        for (final ElevatorProtectionHook hook : plugin.getProtectionHooks()) {
            try {
                // Hooks receive a copy of the target, so a hook cannot move the trip's
                // destination.
                if (!hook.canUse(player, sourcePad.getLocation(), target.clone(), cause)) {
                    message(player, "messages.travel-blocked");
                    return false;
                }
            } catch (final RuntimeException exception) {
                plugin.getLogger().warning(
                        "Protection hook '" + hook.getName() + "' failed closed: " + exception.getMessage()
                );
                message(player, "messages.travel-blocked");
                return false;
            }
        }
        final ElevatorUseEvent event = new ElevatorUseEvent(player, sourcePad.getLocation(), target,
                cause, typeFor(sourcePad).id());
        plugin.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            message(player, "messages.travel-blocked");
            return false;
        }
        return true;
    }

    private void sendCooldown(final Player player) {
        // Remaining time is the cooldown minus the time since the last arrival, never below 0.
        // With a 2000 ms cooldown and an arrival 500 ms ago, this shows "1.5".
        final long remaining = Math.max(0L, typeFor(getStandingPad(player)).cooldownMs()
                        - (System.currentTimeMillis() - cooldowns.getOrDefault(player.getUniqueId(), 0L)));
        message(
                player,
                "messages.cooldown",
                "{time}",
                String.format(Locale.ROOT, "%.1f", remaining / 1000.0D)
        );
    }

    /**
     * Plays the departure effects and shows the preparing action bar right away. It then schedules
     * the trip after the pad type's delay, which callers only do when that delay is above 0. The
     * scheduled task repeats the online, participation, same-pad, access and safety checks,
     * because any of these can change while the player waits.
     */
    private void startDelayedTrip(
            final Player player,
            final Location originPad,
            final Location target,
            final ElevatorDirection direction
    ) {
        playDepartureEffects(player);
        final String floor = destinationLabel(target);
        actionBar(
                player,
                "messages.actionbar-preparing",
                "{direction}",
                direction == ElevatorDirection.UP ? "up" : "down",
                "{ticks}",
                Long.toString(typeFor(originPad.getBlock()).travelDelayTicks()),
                "{floor}",
                floor,
                "{y}",
                Integer.toString(target.getBlockY())
        );
        final BukkitTask task = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The task removes its own entry first, so every early return below leaves no stale
            // pending trip.
            pendingTrips.remove(player.getUniqueId());
            // Leaving the pad during the delay cancels the trip. The cancel message goes only to
            // players still online.
            if (!player.isOnline() || !participates(player) || !samePad(player, originPad)) {
                if (player.isOnline()) {
                    message(player, "messages.travel-cancelled");
                }
                return;
            }
            if (!canAccessFloor(player, target)) {
                message(player, "messages.floor-access-denied",
                        "{permission}", getFloorPermission(target), "{floor}", destinationLabel(target));
                return;
            }
            if (config.requireSafeDestination() && !isSafe(target)) {
                message(player, "messages.unsafe-floor");
                return;
            }
            // Passes false because the departure effects were already played when the trip was
            // scheduled.
            performTeleport(player, target, direction, false);
        }, typeFor(originPad.getBlock()).travelDelayTicks());
        // Stored after scheduling. The task runs at least one tick later, so this put always
        // happens before the task removes the entry.
        pendingTrips.put(player.getUniqueId(), task);
    }

    /**
     * Compares block coordinates of the block under the player's feet with the recorded pad. The
     * block just above the pad counts too, because a jump lifts the feet up to 1.25 blocks.
     */
    private boolean samePad(final Player player, final Location padLocation) {
        final Block current = player.getLocation().clone().subtract(0.0, 1.0, 0.0).getBlock();
        // X and Z must match exactly, so a sideways step off the pad fails this check.
        return current.getWorld().equals(padLocation.getWorld())
                && current.getX() == padLocation.getBlockX()
                && (current.getY() == padLocation.getBlockY() || current.getY() == padLocation.getBlockY() + 1)
                && current.getZ() == padLocation.getBlockZ();
    }

    /**
     * Copies the player's facing onto the target, marks the player in flight, and schedules the
     * teleport for the next tick. The next tick checks again that the player is still on the pad
     * and that the target is still accessible and safe. Every exit path clears inFlight, except
     * exits where active is false, where shutdown has already cleared it.
     */
    private void performTeleport(
            final Player player,
            final Location target,
            final ElevatorDirection direction,
            final boolean playDeparture
    ) {
        final Location origin = player.getLocation();
        target.setYaw(origin.getYaw());
        target.setPitch(origin.getPitch());
        if (playDeparture) {
            playDepartureEffects(player);
        }
        inFlight.add(player.getUniqueId());
        // The block under the player is captured now, so the next-tick check can tell whether the
        // player moved off it.
        final Location sourcePad = origin.clone().subtract(0.0, 1.0, 0.0).getBlock().getLocation();

        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (!active || !player.isOnline() || !participates(player)) {
                inFlight.remove(player.getUniqueId());
                return;
            }
            if (!samePad(player, sourcePad)) {
                inFlight.remove(player.getUniqueId());
                message(player, "messages.travel-cancelled");
                return;
            }
            if (!canAccessFloor(player, target) || (config.requireSafeDestination() && !isSafe(target))) {
                inFlight.remove(player.getUniqueId());
                message(player, "messages.travel-blocked");
                return;
            }
            try {
                // The completion callback is not assumed to run on the server thread, so
                // completeTrip is scheduled back onto it. Nothing is scheduled once the service or
                // plugin is shutting down.
                plugin.getCompatibility().teleport(player, target).whenComplete((success, failure) -> {
                    if (!active || !plugin.isEnabled()) {
                        return;
                    }
                    try {
                        plugin.getServer().getScheduler().runTask(plugin, () -> completeTrip(
                                player,
                                target,
                                direction,
                                Boolean.TRUE.equals(success),
                                failure
                        ));
                    } catch (final IllegalPluginAccessException ignored) {
                        // The scheduler rejects new tasks once the plugin is being disabled.
                    }
                });
            } catch (final RuntimeException exception) {
                // A teleport call that throws straight away is handled like a failed result: the
                // failure is logged, inFlight is cleared, and no cooldown starts.
                completeTrip(player, target, direction, false, exception);
            }
        });
    }

    /**
     * Clears inFlight before anything else. A failed or unsuccessful teleport, or a player who
     * went offline, gets no cooldown, statistic, effects or messages.
     */
    private void completeTrip(
            final Player player,
            final Location target,
            final ElevatorDirection direction,
            final boolean success,
            final Throwable failure
    ) {
        inFlight.remove(player.getUniqueId());
        if (!active) {
            return;
        }
        if (failure != null) {
            plugin.getLogger().warning("Elevator teleport failed: " + failure);
        }
        if (failure != null || !success || !player.isOnline()) {
            return;
        }
        // The cooldown starts only here, on a successful arrival.
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
        plugin.getStatisticsService().recordTrip(player.getUniqueId());
        playArrivalEffects(player);
        final String floor = destinationLabel(target);
        message(
                player,
                direction == ElevatorDirection.UP ? "messages.moved-up" : "messages.moved-down",
                "{y}",
                Integer.toString(target.getBlockY()),
                "{floor}",
                floor
        );
        actionBar(
                player,
                "messages.actionbar-arrived",
                "{direction}",
                direction == ElevatorDirection.UP ? "Up" : "Down",
                "{y}",
                Integer.toString(target.getBlockY()),
                "{floor}",
                floor
        );
    }

    public String getFloorLabel(final Location playerDestination) {
        return destinationLabel(playerDestination);
    }

    /**
     * With naming enabled, uses the name stored for the pad one block below the standing spot. The
     * name is passed through escapeTags because it is inserted into formatted messages. Without a
     * name it falls back to "Y" plus the standing Y, for example "Y 64".
     */
    private String destinationLabel(final Location playerDestination) {
        if (!config.floorNamingEnabled()) {
            return "Y " + playerDestination.getBlockY();
        }
        final Location padLocation = playerDestination.clone().subtract(0.0, 1.0, 0.0);
        return floorNameStore
                .getName(padLocation)
                .map(plugin.getCompatibility()::escapeTags)
                .orElse("Y " + playerDestination.getBlockY());
    }

    /**
     * Starts from the block under the player's feet and steps outward from minFloorGap up to the
     * type's maxDistance. The first matching, safe pad wins. Example: pad at y=63, gap 2, distance
     * 20, going UP checks y=65 through 83. If minFloorGap is greater than the distance, the loop
     * never runs and null is returned.
     */
    private Location findDestination(
            final Location origin,
            final Block originPad,
            final ElevatorDirection direction
    ) {
        final World world = origin.getWorld();
        if (world == null) {
            return null;
        }
        final int x = origin.getBlockX();
        final int z = origin.getBlockZ();
        final int startPadY = origin.getBlockY() - 1;
        final int typeDistance = typeFor(originPad).maxDistance();
        for (int offset = config.minFloorGap(); offset <= typeDistance; offset++) {
            final int y = direction == ElevatorDirection.UP ? startPadY + offset : startPadY - offset;
            // Leaving the world's height range ends the search, because every further step only
            // moves further out of range.
            if (y < plugin.getCompatibility().minHeight(world) || y >= plugin.getCompatibility().maxHeight(world)) {
                break;
            }
            final Block candidate = world.getBlockAt(x, y, z);
            if (!plugin.getCompatibility().isElevator(candidate, config.elevatorBlocks())) {
                continue;
            }
            if (config.requireMatchingBlockType()
                    && !plugin.getCompatibility().sameMaterial(candidate, originPad)) {
                continue;
            }
            final Location target = new Location(world, x + 0.5, y + 1.0, z + 0.5);
            // An unsafe pad is skipped and the search continues past it.
            if (!config.requireSafeDestination() || isSafe(target)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Uses the same scan range and material rule as getColumnFloors but skips the safety test. It
     * returns as soon as the count passes the limit, so the result is exact only up to
     * maxFloorsPerColumn plus one.
     */
    private int countFloors(final Block originPad) {
        final World world = originPad.getWorld();
        int count = 0;
        final int distance = typeFor(originPad).maxDistance();
        final int minY = Math.max(
                plugin.getCompatibility().minHeight(world),
                originPad.getY() - distance
        );
        final int maxY = Math.min(
                plugin.getCompatibility().maxHeight(world) - 1,
                originPad.getY() + distance
        );
        for (int y = minY; y <= maxY; y++) {
            final Block block = world.getBlockAt(originPad.getX(), y, originPad.getZ());
            if (plugin.getCompatibility().isElevator(block, config.elevatorBlocks())
                    && (!config.requireMatchingBlockType()
                    || plugin.getCompatibility().sameMaterial(block, originPad))) {
                count++;
                if (count > config.maxFloorsPerColumn()) {
                    return count;
                }
            }
        }
        return count;
    }

    /**
     * Both the feet block and the head block must be passable, and the head block must lie below
     * maxHeight. With a maximum of 320, a destination at y=319 is unsafe because its head block
     * would be at y=320.
     */
    private boolean isSafe(final Location destination) {
        if (destination.getWorld() == null) {
            return false;
        }
        if (destination.getBlockY() < plugin.getCompatibility().minHeight(destination.getWorld())
                || destination.getBlockY() + 1 >= plugin.getCompatibility().maxHeight(destination.getWorld())) {
            return false;
        }
        final Block feet = destination.getBlock();
        final Block head = destination.clone().add(0.0, 1.0, 0.0).getBlock();
        return plugin.getCompatibility().isPassable(feet) && plugin.getCompatibility().isPassable(head);
    }

    private boolean isOnCooldown(final Player player) {
        // Uses the type of the pad the player stands on now, so different pad types can have
        // different cooldowns.
        final long cooldown = typeFor(getStandingPad(player)).cooldownMs();
        if (cooldown <= 0L) {
            return false;
        }
        // A player with no entry counts from time 0, so the elapsed time is the whole current
        // clock value and they are off cooldown.
        final long last = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        return System.currentTimeMillis() - last < cooldown;
    }

    /** Returns the configured type for the pad's material, or a legacy type built from the global settings. */
    private ElevatorType typeFor(final Block pad) {
        final ElevatorType type = pad == null ? null : config.elevatorType(pad.getType().name());
        if (type != null) return type;
        final MaterialKey fallback = pad == null
                ? new MaterialKey("IRON_BLOCK", -1)
                : new MaterialKey(pad.getType().name(), -1);
        // The fallback type takes the global distance, cooldown and delay. Its permission is
        // empty, so hasTypePermission lets every player use it.
        return new ElevatorType("legacy", fallback, config.maxDistance(), config.cooldownMs(),
                config.travelDelayTicks(), "");
    }

    /**
     * With no preference store, every player takes part.
     */
    private boolean participates(final Player player) {
        return plugin.getPlayerPreferenceStore() == null
                || plugin.getPlayerPreferenceStore().isEnabled(player.getUniqueId());
    }

    /**
     * A type with no permission node, or a player holding the admin permission, always passes.
     */
    private boolean hasTypePermission(final Player player, final Block pad) {
        final String permission = typeFor(pad).permission();
        if (permission.isEmpty() || player.hasPermission(permission) || player.hasPermission("paragonelevators.admin")) {
            return true;
        }
        message(player, "messages.type-permission-denied", "{permission}", permission, "{type}", typeFor(pad).id());
        return false;
    }

    private void playDepartureEffects(final Player player) {
        // Effects play 0.2 blocks above the player's feet. Particles are skipped when the count is
        // 0 or less, even with particles enabled.
        final Location location = player.getLocation().clone().add(0.0, 0.2, 0.0);
        if (config.soundsEnabled()) {
            plugin.getCompatibility().playSound(location, config.departureSound(), config.soundVolume(), config.soundPitch());
        }
        if (config.particlesEnabled() && config.particleCount() > 0) {
            plugin.getCompatibility().spawnParticle(location, config.departureParticle(), config.particleCount());
        }
    }

    private void playArrivalEffects(final Player player) {
        final Location location = player.getLocation().clone().add(0.0, 0.2, 0.0);
        if (config.soundsEnabled()) {
            plugin.getCompatibility().playSound(location, config.arrivalSound(), config.soundVolume(), config.soundPitch());
        }
        if (config.particlesEnabled() && config.particleCount() > 0) {
            plugin.getCompatibility().spawnParticle(location, config.arrivalParticle(), config.particleCount());
        }
    }

    /**
     * Unlike message, a missing or blank path sends nothing, so action bars can be switched off
     * one message at a time.
     */
    private void actionBar(
            final Player player,
            final String path,
            final String... replacements
    ) {
        if (!config.actionBarEnabled()) {
            return;
        }
        final String raw = plugin.getConfig().getString(path, "");
        if (raw == null || raw.trim().isEmpty()) {
            return;
        }
        plugin.getCompatibility().sendActionBar(player, applyReplacements(raw, replacements));
    }

    private void message(
            final Player player,
            final String path,
            final String... replacements
    ) {
        // A missing message path still sends a red placeholder naming that path. The configured
        // prefix is prepended to every message.
        final String raw = plugin.getConfig().getString(path, "<red>Missing message: " + path + "</red>");
        final String prefix = plugin.getConfig().getString("messages.prefix", "");
        plugin.getCompatibility().sendMessage(player, prefix + applyReplacements(raw, replacements));
    }

    /**
     * Reads the arguments as key/value pairs and applies them in order as literal replacements. A
     * trailing key without a value is ignored.
     */
    private String applyReplacements(final String input, final String... replacements) {
        String result = input;
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            result = result.replace(replacements[i], replacements[i + 1]);
        }
        return result;
    }

    /**
     * Lowercases the input and turns each run of other characters into one underscore. It then
     * trims underscores from both ends, so "My World" becomes "my_world". Input that ends up
     * empty, such as "!!!", becomes "unnamed".
     */
    private String sanitizePermissionToken(final String input) {
        String token = input.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_");
        token = token.replaceAll("^_+|_+$", "");
        return token.trim().isEmpty() ? "unnamed" : token;
    }
}
