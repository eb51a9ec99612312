/*
 * Checks how the config service takes in configuration from boot, dropped files, configuration
 * broadcasts, managed restrictions, forwarded suites and its worker. It also checks what the
 * service stores through ConfigStore and sends as SET_PARAMETERS broadcasts. Each test starts a
 * fresh ServiceHost and installs OtherApps as the restrictions service, where APP declares the
 * single string restriction "server". suite builds the nested shape the tests send and read back:
 * the package name mapped to its parameters.
 */
package com.ralvenex.myco.oemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.RestrictionEntry;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;

import androidx.work.WorkInfo;

import com.ralvenex.myco.appconfiguration.ConfigStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {
    static final String APP = "com.example.app";

    ServiceHost host;
    OtherApps otherApps;

    @Before
    public void setUp() {
        host = new ServiceHost();
        otherApps = OtherApps.install(host.app);
        // The declared key is the same one suite fills, "server".
        otherApps.manifests.put(APP, Collections.singletonList(
              new RestrictionEntry(RestrictionEntry.TYPE_STRING, "server")));
    }

    /**
     * suite("qr") gives {APP: {server: "qr"}}.
     */
    static Bundle suite(String server) {
        final Bundle parameters = new Bundle();
        parameters.putString("server", server);
        final Bundle suite = new Bundle();
        suite.putBundle(APP, parameters);
        return suite;
    }

    /**
     * Returns null for a user with nothing saved, as the last test expects for the current user.
     */
    Bundle stored(int user) {
        return ConfigStore.load(host.app, user);
    }

    @Test
    public void bootStartsConfigServiceWhichMakesTheConfigurationFolder() throws Exception {
        final File folder = host.app.getExternalFilesDir("Configuration");
        assertTrue(folder.delete());
        // A plain file replaces the Configuration folder, so the test can see the service turn it
        // back into a directory.
        assertTrue("a file stands where the folder belongs", folder.createNewFile());
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(host.services.containsKey(ConfigService.class.getName()));
        // An advance of zero runs pending handler messages without moving the clock.
        host.advance(0);
        assertTrue(folder.isDirectory());
    }

    @Test
    public void onlyACleanCopyOfABootIntentIsForwarded() {
        // The boot intent carries data, a category, an extra and a target package; the forwarded
        // copy may keep only the action and the ConfigService component.
        final Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED, Uri.parse("content://x"));
        boot.addCategory("c").putExtra("extra", "value").setPackage("com.other");
        new SystemIntentReceiver().onReceive(host.app, boot);
        final Intent copy = shadowOf(host.app).getNextStartedService();
        assertEquals(Intent.ACTION_BOOT_COMPLETED, copy.getAction());
        assertEquals(ConfigService.class.getName(), copy.getComponent().getClassName());
        assertNull(copy.getData());
        assertNull(copy.getCategories());
        assertNull(copy.getExtras());

        new SystemIntentReceiver().onReceive(host.app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(Intent.ACTION_MY_PACKAGE_REPLACED, shadowOf(host.app).getNextStartedService().getAction());
        // Neither NEW_CONFIG_FILE nor an intent without an action starts a service from this
        // receiver; only the two system actions above do.
        new SystemIntentReceiver().onReceive(host.app, new Intent("com.ralvenex.myco.oemconfig.action.NEW_CONFIG_FILE"));
        new SystemIntentReceiver().onReceive(host.app, new Intent());
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void aDroppedFileIsAppliedAfterAHundredMillisecondsAndDeleted() throws Exception {
        final File file = new File(host.app.getExternalFilesDir("Configuration"), "dropped.xml");
        // The document holds one apn_settings array with a single bundle whose string apn is
        // "internet".
        Files.write(file.toPath(), ("<configuration><apn_settings><bundle_array-parameter id=\"a\"><bundle-parameter>"
              + "<string-parameter id=\"apn\"><value>internet</value></string-parameter></bundle-parameter>"
              + "</bundle_array-parameter></apn_settings></configuration>").getBytes());
        final Intent intent = new Intent("com.ralvenex.myco.oemconfig.action.NEW_CONFIG_FILE");
        intent.putExtra("configuration_file_path", file.getAbsolutePath());
        host.broadcast(intent);
        // At 50 ms the file is still there, and by 110 ms it is gone and stored, so it is applied
        // somewhere after 50 ms.
        host.advance(50);
        assertTrue(file.exists());
        host.advance(60);
        assertFalse(file.exists());
        assertTrue(stored(UserHandle.myUserId()).containsKey("apn_settings"));
    }

    @Test
    public void aQrConfigurationIsAppliedAndStored() {
        final Intent intent = new Intent("com.ralvenex.myco.oemconfig.action.UPDATE_CONFIGURATION");
        intent.putExtra("configuration", suite("qr"));
        host.broadcast(intent);
        host.advance(0);
        assertEquals("qr", stored(UserHandle.myUserId()).getBundle(APP).getString("server"));
        // Exactly one SET_PARAMETERS broadcast goes out for the one configured package.
        assertEquals(1, OtherApps.sentParameters(host.app).size());
    }

    @Test
    public void changedRestrictionsAreAppliedWhileTheServiceRuns() {
        // Boot comes first so the service is already running when the restrictions-changed
        // broadcast arrives.
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        otherApps.managedConfiguration = suite("managed");
        host.broadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        host.advance(0);
        assertEquals("managed", stored(UserHandle.myUserId()).getBundle(APP).getString("server"));
        assertEquals(1, OtherApps.sentParameters(host.app).size());
    }

    @Test
    public void creatingTheServiceRunsTheConfigWorker() throws Exception {
        // The managed configuration is set before boot, so the worker run on service creation
        // finds "worker".
        otherApps.managedConfiguration = suite("worker");
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        final List<WorkInfo> work = host.awaitWork("ConfigWorker");
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
        assertEquals("worker", stored(UserHandle.myUserId()).getBundle(APP).getString("server"));
    }

    @Test
    public void aForwardedSuiteIsAppliedAgainstTheOriginUsersSuiteAndStored() {
        // User 10 already stores the same suite that is forwarded first, so that send changes
        // nothing and no SET_PARAMETERS goes out.
        ConfigStore.save(host.app, 10, suite("same"));
        final Intent intent = new Intent("com.ralvenex.myco.oemconfig.action.FORWARD_RESTRICTIONS_CHANGED");
        intent.setClass(host.app, ConfigService.class);
        intent.putExtra("com.ralvenex.myco.oemconfig.extra.FORWARDED_ORIGIN", 10);
        intent.putExtra("com.ralvenex.myco.oemconfig.extra.FORWARDED_RESTRICTIONS", suite("same"));
        host.start(intent);
        host.advance(0);
        assertTrue("unchanged against user 10's suite", OtherApps.sentParameters(host.app).isEmpty());
        // putExtra replaces the earlier suite on the same intent, which is then started again with
        // "new".
        intent.putExtra("com.ralvenex.myco.oemconfig.extra.FORWARDED_RESTRICTIONS", suite("new"));
        host.start(intent);
        host.advance(0);
        assertEquals(1, OtherApps.sentParameters(host.app).size());
        assertEquals("new", stored(10).getBundle(APP).getString("server"));
        // The forwarded suite is stored under the origin user 10 only; the current user still has
        // nothing stored.
        assertNull(stored(UserHandle.myUserId()));
    }
}
