package net.jallavik.elevators.elevator;

/**
 * Vertical travel direction.
 */
public enum ElevatorDirection {
    UP(1),
    DOWN(-1);

    /**
     * Added to Y per move: DOWN from 64 gives 63.
     */
    private final int step;

    ElevatorDirection(final int step) {
        this.step = step;
    }

    /**
     * @return Y coordinate increment for this direction
     */
    public int step() {
        return step;
    }
}
