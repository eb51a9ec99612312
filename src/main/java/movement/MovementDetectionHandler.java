package movement;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Drives the binding through messages on handler: 0 binds, 1 rebinds with a fresh connection, 2
 * marks the connection as established, and 4 to 7 release the wake lock.
 */
public final class MovementDetectionHandler implements Handler.Callback, MovementListener {

    /** Constructor. @param context My application context, used to bind to the Movement service. */
    public MovementDetectionHandler(final Context context) {

        this.context = context;
    }

    /** The listeners waiting for the connection. */
    public final ArrayList pendingListeners = new ArrayList();

    /** The application context I will be using. */
    public final Context context;

    /** The handler I will be queuing my messages for, or null if there is none. */
    public Handler handler = null;

    /** My service connection, or null if none. */
    public MovementServiceConnection connection = null;

    /** My temporary wake lock, or null if none. */
    public PowerManager.WakeLock wakeLock = null;


    public final void notifyNoListener(String event) {

        // The wake lock, if set, is held only around the log call. The timeout of 10 * 1000 =
        // 10000 ms bounds it if release is never reached.
        if (null != wakeLock) { wakeLock.acquire(10L * 1000L); }
        Log.e("MovementDetectionHandler", LogMessage.format(event.concat(" - No MovementListener, client will not be notified.")));
        if (null != wakeLock) { wakeLock.release(); }
    }


    /** Bind to the Movement service, creating a new connection if there is none. */
    public final void bind(final boolean isRetry) {

        // Only one connection exists at a time. It is created lazily and reused until a rebind or
        // retry clears it.
        if (connection == null) {
            connection = new MovementServiceConnection(context, MovementDetectionHandler.this);
        }
        final MovementConnection current = connection;
        // Nothing happens when the connection already holds a service.
        if (current.service == null) {
            final Class serviceInterface = current.serviceInterface;
            // The interface class name becomes the intent action, and the explicit class name
            // selects the target component.
            final Intent intent = new Intent(serviceInterface.getName());
            intent.setClassName("com.ralvenex.myco.extensions", "com.ralvenex.myco.extensions.service.MovementService");
            boolean bound = false;
            try {
                // bindService may return false or throw SecurityException. Both leave bound false
                // and are handled below.
                bound = current.context.bindService(intent, current, Context.BIND_AUTO_CREATE);
                if (!bound) {
                    Log.e("MovementConnection",
                            LogMessage.format("Failed to bind " + intent.getAction() + " to " + intent.getComponent()));
                }
            } catch (final SecurityException e) {
                Log.e("MovementConnection", LogMessage.format("Missing permission. Cannot connect to service."));
            }
            if (!bound) {
                // On retry the connection is dropped and message 0 is queued 1000 ms later. That
                // message calls bind(false), so a second failure is not retried again.
                if (isRetry) {
                    Log.e("MovementDetectionHandler", LogMessage.format("Can't bind to Extensions. Will try again in %d ms.", 1000));
                    // And retry again after a short pause. A failed bind still needs its unbind.
                    connection.disconnect();
                    connection = null;
                    scheduleBind(true);
                } else {
                    // The service is not there; drop the pending listeners.
                    final Iterator listeners = pendingListeners.iterator();
                    if (listeners.hasNext()) {
                        listeners.next();
                        // A pending listener cannot be notified here.
                        throw null;
                    }
                    pendingListeners.clear();
                }
            }
        }
    }

    /** Handle a message. Uncaught Throwables end up in handleMessage. */
    public final boolean dispatchMessage(final Message message) {

        switch (message.what) {

            case 0: {
                bind(false);
                break;
            }
            case 1: {
                // Rebind with a fresh connection.
                if (connection != null) {
                    // Disconnecting first unbinds the old connection before bind creates a new
                    // one.
                    connection.disconnect();
                    connection = null;
                }
                bind(true);
                break;
            }
            case 2: {
                // The connection has been established.
                final Iterator listeners = pendingListeners.iterator();
                if (listeners.hasNext()) {
                    listeners.next();
                    // A pending listener cannot be notified here.
                    throw null;
                }
                pendingListeners.clear();
                break;
            }
            case 3: {
                // The message object cannot be handled here.
                throw null;
            }
            case 4: {
                wakeLock.release();
                break;
            }
            case 5: {
                wakeLock.release();
                break;
            }
            case 6: {
                wakeLock.release();
                break;
            }
            case 7: {
                wakeLock.release();
                break;
            }
            default: {
                // This wasn't one of our messages.
                return false;
            }
        }
        return true;
    }

    /** Queue a bind message, delayed if this is a retry. */
    public final void scheduleBind(final boolean isRetry) {

        // Without a handler nothing is queued and the bind is only logged.
        if (handler != null) {
            // Retries are delayed by 1000 ms and, unlike the immediate path, do not remove a bind
            // that is already queued.
            if (isRetry) { handler.sendEmptyMessageDelayed(0, 1000L); }
            else {
                // Clear the queue first, in case a bind is already pending there.
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }
        } else { Log.e("MovementDetectionHandler", LogMessage.format("No handler. Won't queue anything.")); }
    }


    /** Callback from the message queue. */
    @Override
    public final boolean handleMessage(final Message message) {

        // Any Throwable from dispatch is logged and reported as unhandled, so it does not
        // propagate into the message loop.
        try { return dispatchMessage(message); } catch (Throwable t) {
            Log.e("MovementDetectionHandler", LogMessage.format("Uncaught exception in handler."), t);
            return false;
        }
    }
}
