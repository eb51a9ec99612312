package support;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.remoteconfig.AppLog;

/**
 * A started service whose work arrives as handler messages; what a message throws is logged.
 */
public abstract class MessageService extends Service implements Handler.Callback {

    public abstract boolean onHandleMessage(Message message);

    @Override
    public final boolean handleMessage(Message message) {
        try {
            // Any throwable, errors included, is caught, so a failing message does not leave the
            // handler.
            return onHandleMessage(message);
        } catch (Throwable th) {
            AppLog.errorWithThrowable(th, "Failed to handle message %d", message.what);
            // True marks the message handled, so the Handler does not also run its own
            // handleMessage.
            return true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; a bind gets no binder.
        return null;
    }
}
