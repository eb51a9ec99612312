/*
 * Builds each thread with a name made of the application's package name plus the suffix
 * -remote-config.
 */
package com.ralvenex.myco.application;

import android.app.Application;

import java.util.concurrent.ThreadFactory;

/** Makes the background thread of the application's executor. */
public final class RemoteConfigThreadFactory implements ThreadFactory {
    public final int mode;
    public final Application application;

    public RemoteConfigThreadFactory(int mode, Application application) {
        this.mode = mode;
        this.application = application;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        final Thread thread = new Thread(runnable, application.getPackageName() + "-remote-config");
        // As a daemon, the thread does not keep the JVM alive once only daemon threads remain.
        thread.setDaemon(true);
        return thread;
    }
}
