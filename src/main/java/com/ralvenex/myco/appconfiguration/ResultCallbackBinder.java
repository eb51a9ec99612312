package com.ralvenex.myco.appconfiguration;

import android.os.Bundle;
import android.os.Handler;

import androidx.activity.result.b_2;

public abstract class ResultCallbackBinder {
    /**
     * Each call builds a new bundle whose only entry sits under the key "result_callback".
     */
    public static Bundle createResultBundle(b_2 callback, Handler handler) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("result_callback", new RemoteConfigRequest$1(handler, callback));
        return bundle;
    }
}
