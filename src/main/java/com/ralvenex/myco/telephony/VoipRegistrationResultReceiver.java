/*
 * Result receiver that, for any result code, runs the base handler and then logs that the
 * VoIP-registration callback is null.
 */
package com.ralvenex.myco.telephony;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

class VoipRegistrationResultReceiver extends ResultReceiver
{
    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        Log.e("TelephonyRequest", "VoipRegistration: callback is null");
    }

    protected VoipRegistrationResultReceiver()
    {
        super(null);
    }
}
