/*
 * Checks that the supervision monitor service and the pull cord receiver register, in
 * ListenerRegistry, the listener class named in the app's meta-data. declare puts a class name
 * into the meta-data under a given key, and registered counts the registry entries of that class.
 * Each test compares counts against the number seen before it acts, because the registry is a
 * static list that can still hold entries from earlier work in the same JVM.
 */
package com.ralvenex.myco.supervision;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.ralvenex.myco.pullcord.PullCordReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.ListenerRegistry;

@RunWith(RobolectricTestRunner.class)
public class SupervisionAndPullCordTest {
    /**
     * Empty listener classes whose names the tests put into the meta-data; the registry is then
     * searched for their instances.
     */
    public static final class Supervisee implements SupervisionListener {
    }

    public static final class PullCordListener {
    }

    final Application app = RuntimeEnvironment.getApplication();

    void declare(String name, Class<?> listener) {
        // Writes into the package info that the app itself reads its meta-data from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
              .metaData.putString(name, listener.getName());
    }

    static long registered(Class<?> listener) {
        return ListenerRegistry.listeners.stream().filter(listener::isInstance).count();
    }

    @Test
    public void theMonitorRegistersItsListenerAndItsBinderAnswers() throws Exception {
        declare("com.ralvenex.myco.supervision.SUPERVISION_LISTENER", Supervisee.class);
        final long before = registered(Supervisee.class);
        // Creating the service and binding to it adds one Supervisee to the registry.
        final IBinder binder = Robolectric.buildService(SupervisionMonitorService.class).create().get().onBind(new Intent());
        assertEquals(before + 1, registered(Supervisee.class));

        final Parcel data = Parcel.obtain();
        // Transaction 2 carries only the interface token; readException throws if the binder wrote
        // an exception into the reply, failing the test.
        data.writeInterfaceToken("com.ralvenex.myco.supervision.ISupervisee");
        final Parcel reply = Parcel.obtain();
        binder.transact(2, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        final Parcel descriptor = Parcel.obtain();
        // The interface transaction replies with the binder's descriptor string, which must match
        // the token written above.
        binder.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), descriptor, 0);
        descriptor.setDataPosition(0);
        assertEquals("com.ralvenex.myco.supervision.ISupervisee", descriptor.readString());
    }

    @Test
    public void thePullCordRegistersItsListenerOnAttachedAndUnregistersItOnDetached() {
        declare("com.ralvenex.myco.pullcord.PULLCORD_LISTENER", PullCordListener.class);
        final long before = registered(PullCordListener.class);
        final PullCordReceiver receiver = new PullCordReceiver();
        receiver.onReceive(app, new Intent("com.ralvenex.myco.pullcord.action.ATTACHED"));
        assertEquals(before + 1, registered(PullCordListener.class));
        // DETACHED removes the listener, and an unknown action changes nothing, so the count
        // returns to its starting value.
        receiver.onReceive(app, new Intent("com.ralvenex.myco.pullcord.action.DETACHED"));
        receiver.onReceive(app, new Intent("com.ralvenex.myco.pullcord.action.OTHER"));
        assertEquals(before, registered(PullCordListener.class));
    }
}
