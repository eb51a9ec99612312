package movement;

import android.content.Context;
import android.os.IBinder;

/** A concrete ServiceConnection that also implements Movement,
 * so it can serve as a holder of the Movement service. */
public final class MovementServiceConnection extends MovementConnection implements Movement {

    public MovementServiceConnection(final Context context, final MovementListener listener) {

        super(context, listener);
    }

    /**
     * Returns null while not connected, otherwise the service's binder, which for a proxy is the
     * remote binder.
     */
    @Override
    public final IBinder asBinder() {
        final Movement service = (Movement) this.service;
        return service != null ? service.asBinder() : null;
    }
}
