/*
 * Returns a new Bundle that holds a RemoteConfigResultReceiver, built from the given handler and
 * callback, under the key result_callback.
 */
package com.ralvenex.myco.appconfiguration;

import android.os.Bundle;
import android.os.Handler;

import support.ValueHolder;

public abstract class ResultCallbackBinder {
    public static Bundle createResultBundle(ValueHolder callback, Handler handler) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("result_callback", new RemoteConfigResultReceiver(handler, callback));
        return bundle;
    }
}
