/*
 * Logs an uncaught exception with its thread's name, then passes it on to the default handler that
 * was set when this reporter was built, if there was one.
 */
package support;

import android.app.Application;

import app.remoteconfig.AppLog;

/** Logs an uncaught exception, then hands it to the handler that was the default before. */
public final class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {
    public final Application application;
    public final Thread.UncaughtExceptionHandler previous;

    public UncaughtExceptionReporter(Application application) {
        this.application = application;
        // Read once here, so a default handler installed later is not chained.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AppLog.errorWithThrowable(throwable, "Uncaught exception in thread %s", thread.getName());
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
