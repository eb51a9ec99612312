/*
 * Supplies the handler that the stub's man-down and man-up callbacks report to.
 */
package movement;

public final class ManDownClientImpl extends ManDownClientStub {

    public final MovementDetectionHandler handler;

    public ManDownClientImpl(final MovementDetectionHandler handler) {

        this.handler = handler;
    }

}
