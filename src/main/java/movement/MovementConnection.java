package movement;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

/** Connection to the Movement service, handling all the callbacks of the binding. */
public abstract class MovementConnection implements ServiceConnection {

    /** Context and listener based constructor. */
    public MovementConnection(final Context context, final MovementListener listener) {

        this.context = context;
        this.listener = listener;
        // The interface class name later becomes the action of the bind intent.
        this.serviceInterface = Movement.class;
    }

    /** The context used for binding and unbinding. */
    public final Context context;

    /** The MovementListener of this connection. A connection has only one listener. */
    public final MovementListener listener;

    /** The interface class of the service; its name is used as the bind action. */
    public final Class serviceInterface;

    /** The connected service, or null while not connected. */
    public IInterface service;


    /** Drop the service and unbind from it. */
    public final void disconnect() {

        // service is written under this object's lock here and in the binding callbacks below.
        synchronized (MovementConnection.this) {
            service = null;
        }
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException, which is
            // ignored, so disconnect may be called more than once.
            context.unbindService(MovementConnection.this);
            Log.w("MovementDetectionHandler",
                    LogMessage.format("MovementConnection - onServiceDisconnected, waiting for it to be reconnected."));
        } catch (final IllegalArgumentException iae) {
            // Not bound; nothing to unbind.
        }
    }


    /** The binding has died. Queue a rebind.
        @param name The component name of the service. */
    @Override
    public final void onBindingDied(ComponentName name) {

        // The listener must be a MovementDetectionHandler to reach its handler; any other type
        // fails with ClassCastException.
        final MovementDetectionHandler dh = (MovementDetectionHandler) listener;
        Log.w("MovementDetectionHandler", LogMessage.format("MovementConnection - onBindingDied, trying to rebind."));
        final Handler handler = dh.handler;
        // Message 1 makes the handler disconnect this connection and bind with a new one.
        if (handler != null) { handler.sendEmptyMessage(1); }
        else { Log.e("MovementDetectionHandler", LogMessage.format("No handler. Won't queue anything.")); }
    }

    /** Called when the connection has been established.
@param name The component name of the service.
@param service The IBinder of the Movement service. */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        // Use the local interface if there is one, else a proxy to the remote binder.
        final Movement sd;
        if (service == null) {
            sd = null;
        } else {
            // A local object is returned only when the service runs in this process; otherwise a
            // proxy wraps the binder.
            final IInterface local = service.queryLocalInterface("com.ralvenex.myco.movement.IMovement");
            if (local instanceof Movement) {
                sd = (Movement) local;
            } else {
                final MovementProxy proxy = new MovementProxy();
                sd = proxy;
                proxy.remote = service;
            }
        }
        // The service is published under the same lock used by disconnect and
        // onServiceDisconnected.
        synchronized (MovementConnection.this) {
            this.service = sd;
        }
        final Handler handler = ((MovementDetectionHandler) listener).handler;
        // Message 2 tells the handler the connection is up so the pending listeners are handled.
        if (handler != null) { handler.sendEmptyMessage(2); }
        else { Log.e("MovementDetectionHandler", LogMessage.format("No handler. Won't queue anything.")); }
    }


    /** The Movement service has disappeared; wait for it to be reconnected.
        @param name The component name of the service. */
    @Override
    public final void onServiceDisconnected(ComponentName name) {

        // Only the service is cleared. The binding is kept, so the system can reconnect and call
        // onServiceConnected again.
        synchronized (MovementConnection.this) {
            service = null;
        }
        Log.w("MovementDetectionHandler",
                LogMessage.format("MovementConnection - onServiceDisconnected, waiting for it to be reconnected."));
    }


    /** The service returned no binder. */
    @Override
    public final void onNullBinding(ComponentName name) {

        // No message is queued, so no rebind follows a null binding.
        Log.w("MovementDetectionHandler", LogMessage.format("MovementConnection - onNullBinding, binding is not supported."));
    }
}
