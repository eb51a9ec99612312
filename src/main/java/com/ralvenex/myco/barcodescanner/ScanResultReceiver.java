/*
 * Handles a scan outcome delivered through ResultReceiver by branching on the result code: 1 reads
 * a ScanResult parcelable from "SCAN_RESULT", 2 reads the int "SCAN_FAIL_REASON" with 0 as
 * default, 0 and 3 take their own branches, and any other code is only logged as unknown. The
 * whole handler sits in one try block, so an exception from any branch is logged instead of
 * propagating out of onReceiveResult.
 */
package com.ralvenex.myco.barcodescanner;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * A {@link ResultReceiver} that receives the result of a scan event.
 */
class ScanResultReceiver extends ResultReceiver {
    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        try {
            if (resultCode == 0) {
                throw null;
            } else if (resultCode == 1) {
                // Scan succeeded
                resultData.setClassLoader(ScanResult.class.getClassLoader());
                ScanResult scanResult = resultData.getParcelable("SCAN_RESULT");
                if (scanResult != null) {
                    throw null;
                } else {
                    Log.w("BarcodeScanner", "No result, scan failed.");
                    throw null;
                }
            } else if (resultCode == 2) {
                // Scan error
                int scanFailReason = resultData.getInt("SCAN_FAIL_REASON", 0);
                throw null;
            } else if (resultCode == 3) {
                throw null;
            } else {
                Log.w("BarcodeScanner", "Unknown result code: " + resultCode);
            }
        } catch (Exception e) {
            Log.e("BarcodeScanner", "Uncaught exception in handler.", e);
        }
    }

    protected ScanResultReceiver() {
        super(null);
    }
}
