/*
 * Robolectric tests of the movement detection service. start() puts a listener class name into
 * manifest metadata, registers a plain binder as the extensions movement service, creates the
 * service and lets its handler and main loopers settle. The tests check that the named listener is
 * registered, the connection wraps that binder, onBind hands out a separate binder per action, a
 * man-down call replies 0 and leaves the wake lock unheld, a dead binding is unbound and replaced,
 * destroy unbinds and clears the handler, and a class that is not a listener is only logged.
 */
package com.ralvenex.myco.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import movement.MovementDetectionHandler;
import movement.MovementListener;
import movement.MovementProxy;
import movement.MovementServiceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import util.ListenerRegistry;

@RunWith(RobolectricTestRunner.class)
public class MovementDetectionServiceTest {
    /**
     * An empty MovementListener whose class name goes into the metadata.
     */
    public static final class Listener implements MovementListener {
    }

    final Application app = RuntimeEnvironment.getApplication();
    /** The Extensions app's MovementService, standing in as a plain binder. */
    final Binder extensions = new Binder();

    ServiceController<MovementDetectionService> start(String listener) {
        // The metadata must be in place before create(), which is when the service reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
              .metaData.putString("com.ralvenex.myco.movement.MOVEMENT_LISTENER", listener);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.ralvenex.myco.extensions",
              "com.ralvenex.myco.extensions.service.MovementService"), extensions);
        final ServiceController<MovementDetectionService> controller =
              Robolectric.buildService(MovementDetectionService.class).create();
        // Settling before returning lets the binding and listener setup finish first.
        settle(controller.get().movementHandler);
        return controller;
    }

    /**
     * Work on one looper can post to the other, so both are idled in turn, three rounds over.
     */
    static void settle(MovementDetectionHandler handler) {
        for (int i = 0; i < 3; i++) {
            shadowOf(handler.handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(message));
    }

    @Test
    public void bindsToExtensionsHandsOutItsBindersAndRebindsWhenTheBindingDies() throws Exception {
        // Counted first because the registry is static and can already hold listeners from earlier
        // tests.
        final long listeners = ListenerRegistry.listeners.stream().filter(Listener.class::isInstance).count();
        final ServiceController<MovementDetectionService> controller = start(Listener.class.getName());
        final MovementDetectionService service = controller.get();
        assertEquals(listeners + 1, ListenerRegistry.listeners.stream().filter(Listener.class::isInstance).count());
        final MovementServiceConnection connection = service.movementHandler.connection;
        assertSame(extensions, ((MovementProxy) connection.service).asBinder());

        // Each action gets its own binder, an explicit intent for the service class gets the local
        // binder, and any other action gets null.
        final IBinder noMovement = service.onBind(new Intent("movement.NoMovementClient"));
        final IBinder manDown = service.onBind(new Intent("movement.ManDownClient"));
        assertSame(service.noMovementClient, noMovement);
        assertSame(service.manDownClient, manDown);
        assertSame(service.localBinder, service.onBind(new Intent(app, MovementDetectionService.class)));
        assertNull(service.onBind(new Intent("other")));

        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        // Only the token is written, since this call takes no arguments and replies with an int.
        data.writeInterfaceToken("com.ralvenex.myco.movement.IManDownClient");
        manDown.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        // A reply of 0 comes with the "No MovementListener" log line.
        assertEquals(0, reply.readInt());
        assertTrue(logged("Man-down - No MovementListener"));
        // The wake lock must not stay held once the call has returned.
        assertFalse(service.movementHandler.wakeLock.isHeld());

        // A dead binding must be unbound and replaced by a new connection to the same binder once
        // the loopers settle.
        connection.onBindingDied(null);
        settle(service.movementHandler);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
        final MovementServiceConnection rebound = service.movementHandler.connection;
        assertNotSame(connection, rebound);
        assertSame(extensions, ((MovementProxy) rebound.service).asBinder());

        // Destroy unbinds the current connection, not the first one, and drops the handler.
        controller.destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(rebound));
        assertNull(service.movementHandler);
    }

    @Test
    public void aListenerOfAnotherKindIsOnlyLogged() {
        // String is not a MovementListener; the service must still be created, with only a log
        // entry.
        start(String.class.getName());
        assertTrue(logged("Failed to instantiate class \"java.lang.String\""));
    }
}
