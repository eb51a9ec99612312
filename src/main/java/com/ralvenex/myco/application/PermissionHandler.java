package com.ralvenex.myco.application;

import android.content.Context;
import android.content.pm.PackageManager;

import annotation.ApiDependent;

/**
 * This is the class to put in manifest as "com.ralvenex.myco.application.APP_PERMISSION_HELPER".
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PermissionHandler implements PackageManager.OnPermissionsChangedListener {
    public final Context context;

    /**
     * The application builds the helper named in its manifest with its application context.
     */
    public PermissionHandler(final Context context) {
        this.context = context;
    }

    /**
     * @see PackageManager.OnPermissionsChangedListener#onPermissionsChanged(int)
     */
    @ApiDependent
    @Override
    public void onPermissionsChanged(final int uid) {
        // A uid of 0 makes this throw a NullPointerException; any other uid does nothing.
        if (uid == 0) {
            throw null;
        }
    }
}
