package support;

import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import configlog.ConfigLogger;

/**
 * Holds three values. Built with an int it holds the app states proxy's context, its connections
 * per package and its executor; built with a package, the configuration log and a latch it is the
 * status callback of a SET_PARAMETERS request.
 */
public final class ValueHolder {
    public Object a;
    public Object b;
    public Object c;

    /**
     * The int only picks this form; all three fields start null.
     */
    public ValueHolder(int kind) {
    }

    /**
     * onResult needs this form: b must be a ConfigLogger and c a CountDownLatch, or it throws
     * ClassCastException.
     */
    public ValueHolder(String packageName, ConfigLogger logger, CountDownLatch latch) {
        this.a = packageName;
        this.b = logger;
        this.c = latch;
    }

    /** Logs the package's answer and counts the latch down. */
    public void onResult(int resultCode, Bundle resultData) {
        ((ConfigLogger) b).log(Log.INFO, "Package %s answered the configuration with %d %s",
              a, resultCode, resultData);
        ((CountDownLatch) c).countDown();
    }
}
