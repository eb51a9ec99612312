/*
 * Receives no-movement callbacks over Binder IPC. The constructor registers this object under its
 * descriptor. onTransact checks the caller's interface token, answers descriptor queries, and
 * turns the first two call codes into log entries through the subclass's handler.
 */
package movement;

import android.os.IBinder;

/** Stub that runs in our process to receive no-movement callbacks
 * from the Movement service. */
public abstract class NoMovementClientStub extends android.os.Binder implements NoMovementClient {

    public NoMovementClientStub() { this.attachInterface(this, DESCRIPTOR); }

    @Override
    public final IBinder asBinder() { return this; }

    /** Interface descriptor used for the IPC calls. */
    public static final java.lang.String DESCRIPTOR = "com.ralvenex.myco.movement.INoMovementClient";


    @Override
    public final boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
throws android.os.RemoteException
    {
        // Only user call codes carry an interface token; system codes such as
        // INTERFACE_TRANSACTION lie outside this range and skip the check.
        if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        switch (code) {
            case android.os.IBinder.INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Both event codes reply with no exception and a zero int. The cast requires this
            // object to be a NoMovementClientImpl.
            case android.os.IBinder.FIRST_CALL_TRANSACTION: {
                ((NoMovementClientImpl) this).handler.notifyNoListener("No-movement");
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            }
            case android.os.IBinder.FIRST_CALL_TRANSACTION + 1: {
                ((NoMovementClientImpl) this).handler.notifyNoListener("Movement");
                reply.writeNoException();
                reply.writeInt(0);
        return true;
            }
        }
        // Any other code goes to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
