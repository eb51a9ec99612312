package com.ralvenex.myco.application.state;

import android.content.ComponentName;

public abstract class AppStateConstants {
    public static final int DEFAULT_ID;

    static {
        // Loading this class always builds the proxy component name, but the object is discarded.
        DEFAULT_ID = 0;
        // component of the app states proxy service
        new ComponentName("com.ralvenex.myco.oemconfig", "com.ralvenex.myco.oemconfig.AppStatesProxyService");
    }
}
