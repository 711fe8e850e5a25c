package net.jallavik.elevators.event;

/**
 * What started an elevator trip.
 */
public enum ElevatorTravelCause {
    JUMP,
    SNEAK,
    MENU,
    PROGRAMMATIC
}
