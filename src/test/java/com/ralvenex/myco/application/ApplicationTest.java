/*
 * Robolectric tests of application startup and of binding to a package's remote configuration
 * service. The first test checks the log tag, a permission handler registered with the application
 * as its context, an uncaught exception reporter that passes crashes on to the handler installed
 * before it, and one service binding per package listed in manifest metadata, made on an executor
 * thread. The second uses a context wrapper that records bind intents instead of binding.
 */
package com.ralvenex.myco.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.remoteconfig.AppLog;
import support.UncaughtExceptionReporter;
import util.ListenerRegistry;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    /** Records the services that the app binds to. */
    static final class BindRecorder extends ContextWrapper {
        /**
         * Intents in the order bindService received them.
         */
        final List<Intent> bound = new ArrayList<>();

        BindRecorder(Context base) {
            super(base);
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            bound.add(intent);
            // Reporting success lets the caller carry on as if the bind worked, with no service
            // behind it.
            return true;
        }
    }

    @Test
    public void theAppStartsWithItsLogTagReporterAndPermissionHelper() throws Exception {
        final AscomApplicationWithoutConfig app = (AscomApplicationWithoutConfig) RuntimeEnvironment.getApplication();
        // These hold before this test calls onCreate, because Robolectric has already run it once
        // when it created the application.
        assertEquals("OEMConfig", AppLog.tag);
        assertTrue(ListenerRegistry.listeners.stream().anyMatch(
              listener -> listener instanceof PermissionHandler && ((PermissionHandler) listener).context == app));

        final List<Throwable> passedOn = new ArrayList<>();
        // Installed before onCreate so the reporter it sets up takes this recorder as the handler
        // to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
        // Two packages joined by a semicolon; onCreate is expected to bind once per package, in
        // list order.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
              .metaData.putString("com.ralvenex.myco.application.APP_USE_REMOTE_CONFIG", "com.example.a;com.example.b");
        app.onCreate();
        final Throwable crash = new RuntimeException("crash");
        // A crash sent through the new default handler must reach the recorder unchanged.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionReporter);
        assertSame(crash, passedOn.get(0));

        final List<String> boundOn = new ArrayList<>();
        // Blocking on get waits until the executor has run the task; the thread that ran it must
        // have a name ending in -remote-config.
        app.executor.submit(() -> boundOn.add(Thread.currentThread().getName())).get();
        assertTrue(boundOn.get(0), boundOn.get(0).endsWith("-remote-config"));
        final List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
        // One connection per listed package, the second being for com.example.b, matching the list
        // order.
        assertEquals(2, connections.size());
        assertEquals("com.example.b", ((support.RemoteServiceConnection) connections.get(1)).packageName);
    }

    @Test
    public void bindsToTheRemoteConfigurationServiceOfAPackage() {
        final BindRecorder context = new BindRecorder(RuntimeEnvironment.getApplication());
        // bindToService must report true when the context's bindService does.
        assertTrue(RemoteConfigurationService.bindToService(context, "com.example.a",
              new support.RemoteServiceConnection("com.example.a")));
        final Intent intent = context.bound.get(0);
        // The intent names the service class explicitly within the given package, with the BIND
        // action.
        assertEquals("com.ralvenex.myco.application.RemoteConfigurationService.BIND", intent.getAction());
        assertEquals("com.example.a", intent.getComponent().getPackageName());
        assertEquals(RemoteConfigurationService.class.getName(), intent.getComponent().getClassName());
    }
}
