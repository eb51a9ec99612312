/*
 * An activity that checks on creation that the application context is an
 * AscomApplicationWithoutConfig and logs the ClassCastException if it isn't. In every case it then
 * logs that no permission handler is available and backs out, so no dialog is ever shown. Its
 * destruction is logged as well.
 */
package com.ralvenex.myco.application;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.remoteconfig.AppLog;

public class PermissionInfoDialogActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getApplicationContext();
        // only verifies the type of the application
        try {
            ((AscomApplicationWithoutConfig) context).getClass();
        } catch (ClassCastException e) {
            AppLog.errorWithThrowable(e, "PermissionHandler can only be fetched from an AscomApplicationWithoutConfig");
        }
        AppLog.debug("No permission handler, can not show dialog.");
        // The activity closes here whatever the type check found.
        onBackPressed();
    }

    @Override
    public final void onDestroy() {
        AppLog.info("Destroy permission info dialog");
        super.onDestroy();
    }
}
