/*
 * Robolectric tests of the remote configuration service and the binder stub that serves it. onBind
 * returns no binder here and logs why, for the BIND action as well as any other. The stub is
 * driven with hand-built parcels: transaction 1 reads a key and a default and answers with the
 * default, the interface transaction reports the descriptor, transaction 9 removes a registered
 * listener matched by its binder, and a caller whose uid maps to a differently signed package gets
 * a SecurityException written into the reply.
 */
package com.ralvenex.myco.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import app.remoteconfig.RemoteConfigListenerProxy;
import app.remoteconfig.RemoteConfigStub;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * Interface token that the key request and the unregister call both begin with.
     */
    static final String DESCRIPTOR = "com.ralvenex.myco.application.IRemoteConfigurationDataStore";

    /**
     * JUnit builds a new test instance for each method, so every test gets a fresh service.
     */
    final RemoteConfigurationService service = Robolectric.buildService(RemoteConfigurationService.class).create().get();


    @Test
    public void theServiceHandsOutNoBinder() {
        // Even the proper BIND action yields null, with a log saying access needs
        // AscomApplication.
        assertNull(service.onBind(new Intent("com.ralvenex.myco.application.RemoteConfigurationService.BIND")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
              log -> log.msg.equals("Remote configuration access is only possible when using AscomApplication.")));
        assertNull(service.onBind(new Intent("other")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
              log -> log.msg.equals("Received request to bind with invalid action: other")));
    }

    @Test
    public void theStubAnswersWithTheDefaultsAfterTheAccessCheck() throws Exception {
        final RemoteConfigStub stub = new RemoteConfigStub(service);
        // The arguments go into their own parcel and are appended after the token, so the token
        // parcel can be rewound and sent again at the end.
        final Parcel data = Parcel.obtain();
        data.writeString("key");
        data.writeString("default");
        data.setDataPosition(0);
        final Parcel stringReply = Parcel.obtain();
        final Parcel token = Parcel.obtain();
        token.writeInterfaceToken(DESCRIPTOR);
        token.appendFrom(data, 0, data.dataSize());
        token.setDataPosition(0);
        stub.transact(1, token, stringReply, 0);
        stringReply.setDataPosition(0);
        // readException must come first, since the reply starts with an exception header; skipping
        // it would read that header as the string.
        stringReply.readException();
        assertEquals("default", stringReply.readString());

        final Parcel interfaceReply = Parcel.obtain();
        // INTERFACE_TRANSACTION needs no token, and its reply holds only the descriptor.
        stub.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), interfaceReply, 0);
        interfaceReply.setDataPosition(0);
        assertEquals(DESCRIPTOR, interfaceReply.readString());

        final Binder listener = new Binder();
        // The proxy's remote binder is set directly, so transaction 9 can match it by that same
        // binder.
        final RemoteConfigListenerProxy registered = new RemoteConfigListenerProxy();
        registered.remote = listener;
        service.connections.add(registered);
        final Parcel unregister = Parcel.obtain();
        unregister.writeInterfaceToken(DESCRIPTOR);
        unregister.writeStrongBinder(listener);
        unregister.setDataPosition(0);
        stub.transact(9, unregister, Parcel.obtain(), 0);
        // After the unregister call the connections list must be empty.
        assertEquals(List.of(), service.connections);

        // A caller from another app that is signed otherwise.
        final PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.signatures = new Signature[]{new Signature("0102")};
        other.applicationInfo = new ApplicationInfo();
        // A uid one above the test process's own, so the caller maps to a separate app whose
        // signature differs from the test app's.
        other.applicationInfo.uid = android.os.Process.myUid() + 1;
        shadowOf(service.getPackageManager()).installPackage(other);
        shadowOf(service.getPackageManager()).setPackagesForUid(other.applicationInfo.uid, other.packageName);
        ShadowBinder.setCallingUid(other.applicationInfo.uid);
        // The earlier key request is replayed unchanged; only the calling uid differs.
        token.setDataPosition(0);
        final Parcel refused = Parcel.obtain();
        stub.transact(1, token, refused, 0);
        refused.setDataPosition(0);
        // The refusal arrives as a SecurityException written to the reply, not thrown from
        // transact.
        assertThrows(SecurityException.class, refused::readException);
    }
}
