package movement;

/** Listener of the Movement service's man-down and no-movement events. */
public interface MovementListener { }
