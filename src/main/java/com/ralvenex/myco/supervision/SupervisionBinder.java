/*
 * Local binder for the ISupervisee descriptor. onTransact delegates to handleTransaction, which
 * answers descriptor queries, acknowledges transaction 2 and passes every other code to Binder's
 * default handling.
 */
package com.ralvenex.myco.supervision;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class SupervisionBinder extends Binder implements IInterface
{
    @Override
    public final IBinder asBinder()
    {
        return this;
    }

    public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        // Only call-range codes must carry the matching interface token; INTERFACE_TRANSACTION
        // lies outside that range and is answered without the check.
        if( (code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION) )
            data.enforceInterface("com.ralvenex.myco.supervision.ISupervisee");

        switch( code )
        {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.ralvenex.myco.supervision.ISupervisee");
                return true;

            case 2:
                // transaction 2 only acknowledges the call
                reply.writeNoException();
                return true;

            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        return handleTransaction(code, data, reply, flags);
    }

    public SupervisionBinder(Context context)
    {
        // Registering itself under the descriptor lets queryLocalInterface return this object to
        // callers in the same process.
        attachInterface(this, "com.ralvenex.myco.supervision.ISupervisee");
    }
}
