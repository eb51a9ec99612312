/*
 * Asks the user for the runtime permissions given in the extra_permission_to_check string array.
 * onCreate takes one of two paths: an explanatory dialog when every permission needs a rationale
 * and extra_show_rationale is set, or a direct system request. Before a direct request,
 * POST_NOTIFICATIONS is dropped below API 33 and the request code is 42.
 * onRequestPermissionsResult logs the grant results, sets resultReceived and finishes. onStop
 * reads that flag and backs out only when no result has come back.
 */
package com.ralvenex.myco.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ralvenex.myco.oemconfig.TargetRunnable;

import java.util.Arrays;
import java.util.HashSet;

import permission.PermissionCompatApi31;
import permission.PermissionCompatApi32;

import app.remoteconfig.AppLog;
import support.CancelListener;
import support.NegativeButtonListener;
import support.PositiveButtonListener;

import util.ListenerRegistry;

/**
 * Displays a dialog asking the user to enable a certain permission. By default, there is an intent you can use:
 *
 * <pre>
 * Intent intent = new Intent(<b>context</b>, PermissionRequestDialogActivity.class);
 * intent.putExtra("extra_permission_to_check", new String[] { <b>permission</b> })
 * intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 * startActivity(intent);
 * </pre>
 */
public class PermissionRequestDialogActivity extends AppCompatActivity {
    /**
     * Read from extra_show_rationale, defaulting to false. When every permission needs a
     * rationale, false closes the activity and true shows the dialog.
     */
    public boolean showRationale;

    /**
     * Assigned only on the rationale path, so it stays null when permissions are requested
     * directly.
     */
    public AlertDialog dialog;

    /**
     * Set before finish in onRequestPermissionsResult, so that onStop skips its onBackPressed call
     * once a result has arrived.
     */
    public boolean resultReceived = false;

    // *****************************************************************************************************************
    // AppCompatActivity overrides
    // *****************************************************************************************************************

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        AppLog.info("PermissionRequestDialogActivity - onCreate()");
        super.onCreate(savedInstanceState);

        showRationale = getIntent().getBooleanExtra("extra_show_rationale", false);

        final String[] permissions = getIntent().getStringArrayExtra("extra_permission_to_check");
        // Without the extra there is nothing to ask for, so the activity closes at once.
        if (null == permissions) {
            onBackPressed();
        }
        else {
            // checks permissions

            boolean allNeedRationale = true;
            // The flag starts true and is the first operand, so once any permission fails the test
            // it stays false. An empty array leaves it true. Example: on API 31 with [CAMERA,
            // POST_NOTIFICATIONS], the second entry turns the flag false and the request path is
            // taken.
            for (final String permission : permissions)
            {
                // Below API 33, POST_NOTIFICATIONS always counts as not needing a rationale. The
                // rationale check uses the API 32 helper from 32 up, the API 31 helper on exactly
                // 31, and ActivityCompat below that.
                if (allNeedRationale
                        && (Build.VERSION.SDK_INT >= 33 || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission))
                        && (Build.VERSION.SDK_INT >= 32 ? PermissionCompatApi32.shouldShowRationale(this, permission) : Build.VERSION.SDK_INT == 31 ? PermissionCompatApi31.shouldShowRationale(this, permission) : ActivityCompat.shouldShowRequestPermissionRationale(this, permission)))
                {
                    allNeedRationale = true;
                }
                else
                {
                    allNeedRationale = false;
                }
            }

            if (allNeedRationale) {
                if (!showRationale) {
                    onBackPressed();
                }
                else {

                    // The positive, negative and cancel listeners all share this one callback, and
                    // the positive listener also receives this activity.
                    final TargetRunnable callback = new TargetRunnable(11, this);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.title_permission);
                    builder.setMessage(getString(R.string.permission_request_settings_text) +
                            "\n\n" +
                            getString(R.string.permission_request_allow_text));
                    final PositiveButtonListener positiveListener = new PositiveButtonListener(this, callback);
                    builder.setPositiveButton(R.string.allow_permission, positiveListener);
                    final NegativeButtonListener negativeListener = new NegativeButtonListener(callback);
                    builder.setNegativeButton(R.string.cancel_button_caption, negativeListener);
                    builder.setOnCancelListener(new CancelListener(callback));
                    dialog = builder.create();
                    dialog.show();
                }
            }
            else {

                // Holds the indexes of the entries to leave out, not their names, so a name
                // repeated at several positions is dropped at each of them.
                final HashSet dropSet = new HashSet();

                //stop app in case of empty permission.
                for (int i = 0; i < permissions.length; ++i) {
                    // An empty or null entry stops the request with an IllegalArgumentException
                    // whose message lists the whole array.
                    if (TextUtils.isEmpty(permissions[i])) {
                        throw new IllegalArgumentException(ListenerRegistry.concat(new StringBuilder().append("Permission request for permissions "), Arrays.toString(permissions), " must not contain null or empty values"));
                    }

                    if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS"))
                    {
                        dropSet.add(i);
                    }
                }
                // With nothing dropped, the original array is requested as it is; otherwise a
                // shorter array is filled. Example: [CAMERA, POST_NOTIFICATIONS] on API 31 gives j
                // = 1 and a one-slot array holding CAMERA.
                int j = dropSet.size();
                String[] retPermissions = j > 0 ? new String[permissions.length - j] : permissions;
                if (j > 0)
                {
                    // When every entry was dropped there is nothing to request and the activity
                    // closes.
                    if (j == permissions.length)
                    {
                        onBackPressed();
                        return;
                    }

                    int k = 0;

                    // Copies the kept entries in their original order, with k tracking the next
                    // free slot.
                    for (int i = 0; i < permissions.length; ++i) {
                        if (!dropSet.contains(i)) {
                            retPermissions[k] = permissions[i];
                            ++k;
                        }
                    }
                }


                //requesting Runtime permissions
                ActivityCompat.requestPermissions(this, retPermissions, 42);

            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        AppLog.info("PermissionRequestDialogActivity - onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final Context context = getApplicationContext();
        try {
            ((AscomApplicationWithoutConfig) context).getClass();
        } catch (ClassCastException e) {
            AppLog.errorWithThrowable(e, "PermissionHandler can only be fetched from an AscomApplicationWithoutConfig");
        }

        // Only request code 42 from onCreate with a non-empty result array is examined; anything
        // else falls to the denied branch.
        if (requestCode == 42 && grantResults.length > 0) {
            // Each result is logged until the first one that isn't granted, where the loop stops;
            // nothing beyond logging depends on the outcome.
            for (int grantResult : grantResults) {
                AppLog.info("Result is %s", grantResult);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
        } else {
            AppLog.info("no response is interpreted as denied");
        }

        resultReceived = true;
        finish();
    }

    @Override
    public final void onStop() {
        AppLog.info("PermissionRequestDialogActivity - onStop");
        // When no result has come back, stopping the activity also backs out of it, before the
        // superclass onStop runs.
        if (!resultReceived) {
            final Context context = getApplicationContext();
            try {
                ((AscomApplicationWithoutConfig) context).getClass();
            } catch (ClassCastException e) {
                AppLog.errorWithThrowable(e, "PermissionHandler can only be fetched from an AscomApplicationWithoutConfig");
            }
            onBackPressed();
        }
        super.onStop();
    }
}
