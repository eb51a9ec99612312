/*
 * Opens the system picker for an openable XML document and copies the chosen content into a fixed
 * temporary file in the cache directory. It then applies that file with a RestrictionsApplier. A
 * toast reports success or failure unless the user cancelled, and the activity finishes in every
 * case.
 */
package com.ralvenex.myco.oemconfig;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ralvenex.myco.appconfiguration.RestrictionsApplier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.remoteconfig.AppLog;

import configlog.ConfigLogger;

public class FilePickerActivity extends Activity {
    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        File configFile = null;
        // 123 matches the request code used in onCreate.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            Uri data = intent != null ? intent.getData() : null;
            if (data != null) {
                // Any earlier copy is deleted first so each import starts from an empty file. If
                // creation fails, tempFile becomes null and no copy is attempted.
                File tempFile = new File(getCacheDir(), "temporary_file.xml");
                try {
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    if (!tempFile.createNewFile()) {
                        tempFile = null;
                    }
                } catch (IOException | SecurityException e) {
                    tempFile = null;
                }
                if (tempFile != null) {
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                        try {
                            InputStream openInputStream = getContentResolver().openInputStream(data);
                            try {
                                if (openInputStream != null) {
                                    byte[] buffer = new byte[8192];
                                    while (true) {
                                        int read = openInputStream.read(buffer);
                                        // read returns -1 at end of stream. With an 8192-byte
                                        // buffer it never returns 0 before that, so the loop ends
                                        // only at the end.
                                        if (read <= 0) {
                                            break;
                                        } else {
                                            fileOutputStream.write(buffer, 0, read);
                                        }
                                    }
                                } else {
                                    // A null stream leaves tempFile null, so configFile ends up
                                    // null and the failure path runs.
                                    tempFile = null;
                                }
                                fileOutputStream.flush();
                            } catch (Throwable copyError) {
                                if (openInputStream != null) {
                                    try {
                                        openInputStream.close();
                                    } catch (Throwable closeError) {
                                        copyError.addSuppressed(closeError);
                                    }
                                }
                                throw copyError;
                            }
                            if (openInputStream != null) {
                                openInputStream.close();
                            }
                            fileOutputStream.close();
                            // Reached only when copying and both closes succeeded.
                            configFile = tempFile;
                        } catch (Throwable streamError) {
                            try {
                                fileOutputStream.close();
                            } catch (Throwable closeError) {
                                streamError.addSuppressed(closeError);
                            }
                            throw streamError;
                        }
                    } catch (Exception e) {
                        // Any copy failure is logged and the partial temporary file removed.
                        // configFile stays null, so the failure toast follows.
                        AppLog.errorWithThrowable(e, "Error copying file to temporary location");
                        if (tempFile != null && tempFile.exists() && !tempFile.delete()) {
                            AppLog.info("Could not delete temporary file.");
                        }
                    }
                }
                // Success requires both a completed copy and a true result from applyConfigFile.
                // The early return skips the failure message below.
                if (configFile != null && new RestrictionsApplier(this).applyConfigFile(configFile)) {
                    Toast.makeText(this, R.string.file_import_restriction_preparation_successful, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
        }
        // A cancelled picker finishes silently. Every other outcome that reaches here, including a
        // missing Uri or a failed apply, logs and shows the failure toast.
        if (resultCode != RESULT_CANCELED) {
            ConfigLogger.getInstance(getApplicationContext()).log(Log.VERBOSE, "Could not apply configuration from selected file");
            Toast.makeText(this, R.string.file_import_restriction_preparation_failed, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("text/xml");
        intent.addCategory("android.intent.category.OPENABLE");
        try {
            startActivityForResult(intent, 123);
        } catch (ActivityNotFoundException e) {
            // With no activity able to pick content, the activity closes without a message.
            finish();
        }
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
    }
}
