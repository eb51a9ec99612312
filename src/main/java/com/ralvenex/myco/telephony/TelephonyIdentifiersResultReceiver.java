/*
 * Result receiver that, for any result code, runs the base handler and then logs that the
 * telephony-identifiers callback is null.
 */
package com.ralvenex.myco.telephony;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

class TelephonyIdentifiersResultReceiver extends ResultReceiver
{
    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        Log.e("TelephonyRequest", "TelephonyIdentifiers: callback is null");
    }

    protected TelephonyIdentifiersResultReceiver()
    {
        super(null);
    }
}
