package com.ralvenex.myco.appconfiguration;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import support.ValueHolder;

/**
 * The result_callback of a SET_PARAMETERS request: the package's answer goes to the status
 * callback.
 */
class RemoteConfigResultReceiver extends ResultReceiver {
    public final ValueHolder callback;

    /**
     * With a non-null handler, results arrive on that handler's thread.
     */
    RemoteConfigResultReceiver(Handler handler, ValueHolder callback) {
        super(handler);
        this.callback = callback;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        // Result code and data are passed on unchanged; callback must not be null.
        callback.onResult(resultCode, resultData);
    }
}
