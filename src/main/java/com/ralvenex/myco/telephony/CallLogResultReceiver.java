/*
 * Result receiver that, for any result code, runs the base handler and then logs that the call-log
 * callback is null.
 */
package com.ralvenex.myco.telephony;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

class CallLogResultReceiver extends ResultReceiver
{
    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        Log.e("TelephonyRequest", "CallLog: callback is null");
    }

    protected CallLogResultReceiver()
    {
        super(null);
    }
}
