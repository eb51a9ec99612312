/*
 * Holds the handler that the stub's no-movement and movement callbacks call into.
 */
package movement;

public final class NoMovementClientImpl extends NoMovementClientStub {

    public final MovementDetectionHandler handler;

    public NoMovementClientImpl(final MovementDetectionHandler handler) {

        this.handler = handler;
    }

}
