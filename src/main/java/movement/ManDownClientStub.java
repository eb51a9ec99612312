package movement;

import android.os.IBinder;

/** Stub that runs in our process to receive man-down callbacks
 * from the Movement service. */
public abstract class ManDownClientStub extends android.os.Binder implements ManDownClient {

    /** Construct the stub and attach it to the interface. */
    public ManDownClientStub() { this.attachInterface(this, DESCRIPTOR); }

    @Override
    public final IBinder asBinder() { return this; }


    /** Interface descriptor used for the IPC calls. */
    public static final java.lang.String DESCRIPTOR = "com.ralvenex.myco.movement.IManDownClient";


    @Override
    public final boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
        // Only call codes carry the interface token, so only they are checked;
        // INTERFACE_TRANSACTION arrives without one.
        if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        switch (code) {
            case android.os.IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            // Code order is fixed: the first call is man-down and the next is man-up. Both require
            // this object to be a ManDownClientImpl and reply with no exception and a zero int.
            case android.os.IBinder.FIRST_CALL_TRANSACTION:
                ((ManDownClientImpl) this).handler.notifyNoListener("Man-down");
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            case android.os.IBinder.FIRST_CALL_TRANSACTION + 1:
                ((ManDownClientImpl) this).handler.notifyNoListener("Man-up");
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            default:
                // Pass on other codes to the default stub implementation.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
