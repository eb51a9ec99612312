package com.ralvenex.myco.barcodescanner;

import compat.BundleHelper;

import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Result receiver for a configuration request; the result code carries the number of component
 * entries in the bundle.
 */
abstract class ConfigurationResultReceiver extends ResultReceiver {

    /**
     * Reads the component-to-settings entries from the result bundle. Entries without a
     * component name or without settings are skipped; settings are only read on API 33 and later.
     */
    public static Map<String, ScanSettings> readSettingsMap(int mapSize, Bundle extras) {
        Map<String, ScanSettings> result = new HashMap<>();
        // The class loader must be set before reading, or the ScanSettings parcelables cannot be
        // unmarshalled.
        extras.setClassLoader(ScanSettings.class.getClassLoader());
        for (int iEntry = 0; iEntry < mapSize; iEntry++) {
            // Entries are keyed by index, so keys run from "COMPONENT.0" to
            // "COMPONENT.(mapSize-1)".
            String key = extras.getString("COMPONENT." + iEntry);
            ScanSettings scanSettings;
            if (Build.VERSION.SDK_INT >= 33) {
                scanSettings = (ScanSettings) BundleHelper.getParcelable(extras, "SETTINGS." + iEntry);
            } else {
                scanSettings = null;
            }

            if (key != null && scanSettings != null) {
                result.put(key, scanSettings);
            }
        }
        return Collections.unmodifiableMap(result);
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        try {
            // A positive code is the entry count; zero or negative means no entries.
            Map<String, ScanSettings> settings;
            if (resultCode > 0) {
                settings = readSettingsMap(resultCode, resultData);
            } else {
                settings = Collections.emptyMap();
            }
            onConfigurationReceived(settings);
        } catch (Exception e) {
            Log.e("BarcodeScanner", "Uncaught exception in handler.", e);
            return;
        }
    }

    /** Receives the component-to-settings map of a result; it is empty when the result has no entries. */
    protected abstract void onConfigurationReceived(Map<String, ScanSettings> settings);

    protected ConfigurationResultReceiver() {
        // Without a handler, results are delivered on the sending thread.
        super(null);
    }
}
