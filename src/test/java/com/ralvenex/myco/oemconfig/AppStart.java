/*
 * Runs the app end to end under Robolectric and prints what happens instead of asserting anything.
 * A ServiceHost delivers boot first. Then each file named in the config.files system property is
 * copied into the app's Configuration folder and announced with NEW_CONFIG_FILE. The console gets
 * the app's log, whether each copy was applied, the ConfigWorker outcome and configuration.log.
 */
package com.ralvenex.myco.oemconfig;

import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: the app starts from its manifest in Robolectric, gets
 * BOOT_COMPLETED, then a copy of each configuration file named in -Dconfig.files through
 * NEW_CONFIG_FILE, and its log is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Sends Log output from both the app and this test to the console, so the run's story can
        // be read there.
        ShadowLog.stream = System.out;
        final ServiceHost host = new ServiceHost();
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The 100 ms advance lets delayed handler messages from the boot start run before any file
        // arrives.
        host.advance(100);
        final File folder = host.app.getExternalFilesDir("Configuration");
        // The property is trimmed and then split on runs of whitespace, so an unset or blank
        // property gives the single name "", which is skipped below.
        for (String name : System.getProperty("config.files", "").trim().split("\\s+")) {
            if (name.isEmpty()) {
                continue;
            }
            // Only the last path component is kept, so "conf/a.xml" lands as Configuration/a.xml,
            // and a later name with the same last part replaces the earlier copy.
            final File copy = new File(folder, new File(name).getName());
            Files.copy(new File(name).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Log.i("AppStart", "Delivering " + name);
            final Intent intent = new Intent("com.ralvenex.myco.oemconfig.action.NEW_CONFIG_FILE");
            intent.putExtra("configuration_file_path", copy.getAbsolutePath());
            host.broadcast(intent);
            // 200 ms is well past the 50 to 110 ms window in which ConfigServiceTest sees a
            // dropped file applied and deleted.
            host.advance(200);
            Log.i("AppStart", copy.getName() + (copy.exists() ? " was not applied" : " was applied and deleted"));
        }
        Log.i("AppStart", "ConfigWorker: " + host.awaitWork("ConfigWorker"));
        System.out.println("---- configuration.log ----");
        final File log = new File(folder, "configuration.log");
        if (log.exists()) {
            System.out.print(new String(Files.readAllBytes(log.toPath())));
        }
    }
}
