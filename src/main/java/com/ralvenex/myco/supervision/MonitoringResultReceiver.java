/*
 * Result receiver that throws NullPointerException for result codes 100, 101 and 102 and ignores
 * every other code; it is built without a Handler.
 */
package com.ralvenex.myco.supervision;

import android.os.Bundle;
import android.os.ResultReceiver;

class MonitoringResultReceiver extends ResultReceiver
{
    @Override
    public final void onReceiveResult(int code, Bundle resultData)
    {
        switch (code)
        {
        case 100:
            throw new NullPointerException();

        case 101:
            throw new NullPointerException();

        case 102:
            throw new NullPointerException();
        }
    }

    protected MonitoringResultReceiver()
    {
        super(null);
    }
}
