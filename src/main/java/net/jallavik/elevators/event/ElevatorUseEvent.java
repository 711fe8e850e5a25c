/*
 * Carries a pending elevator trip to Bukkit listeners: the player, source pad, target, cause and
 * elevator type id. Listeners may cancel the trip through the Cancellable flag. One static
 * HandlerList serves every instance and is returned by both getHandlers and getHandlerList, as
 * Bukkit's event system expects.
 */
package net.jallavik.elevators.event;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before an elevator trip starts, after floor access and protection hooks allowed it.
 * Cancelling it stops the trip.
 */
public final class ElevatorUseEvent extends Event implements Cancellable {
    /**
     * Shared by the whole class and not held per event, so handlers registered once receive every
     * fired instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Location sourcePad;
    private final Location target;
    private final ElevatorTravelCause cause;
    private final String elevatorTypeId;
    /**
     * Starts false and holds whatever the last listener set, so a later listener can undo an
     * earlier cancel.
     */
    private boolean cancelled;

    public ElevatorUseEvent(final Player player, final Location sourcePad, final Location target,
            final ElevatorTravelCause cause, final String elevatorTypeId) {
        this.player = player;
        this.sourcePad = sourcePad;
        this.target = target;
        this.cause = cause;
        this.elevatorTypeId = elevatorTypeId;
    }

    public Player getPlayer() {
        return player;
    }

    public Location getSourcePad() {
        return sourcePad;
    }

    public Location getTarget() {
        return target;
    }

    public ElevatorTravelCause getCause() {
        return cause;
    }

    public String getElevatorTypeId() {
        return elevatorTypeId;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(final boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit looks up this static method when listeners for this event type are registered.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
