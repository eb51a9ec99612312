/*
 * Inserts one row into the telephony carriers table for each APN bundle. Each bundle entry becomes
 * a column value: integers as they are, booleans as 1 or 0, anything else as its string form. A
 * failing insert is logged and the remaining bundles are still tried.
 */
package com.ralvenex.myco.appconfiguration;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Telephony;

import app.remoteconfig.AppLog;

/**
 * Writes the APN settings of a configuration: each APN bundle becomes a row of the carriers table,
 * its parameters the columns of the same name.
 */
public final class ApnConfigurator {

    public static void apply(Context context, Parcelable[] apnConfigurations) {
        for (Parcelable configuration : apnConfigurations) {
            // Every element must be a Bundle; any other Parcelable throws ClassCastException and
            // stops the loop.
            final Bundle apn = (Bundle) configuration;
            final ContentValues values = new ContentValues();
            for (String key : apn.keySet()) {
                final Object value = apn.get(key);
                if (value instanceof Integer) {
                    values.put(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else {
                    values.put(key, value == null ? null : String.valueOf(value));
                }
            }
            try {
                context.getContentResolver().insert(Telephony.Carriers.CONTENT_URI, values);
                AppLog.info("Added APN %s", values.getAsString(Telephony.Carriers.NAME));
            } catch (SecurityException | IllegalArgumentException e) {
                // Only SecurityException and IllegalArgumentException are caught here.
                AppLog.errorWithThrowable(e, "Could not add APN %s", values.getAsString(Telephony.Carriers.NAME));
            }
        }
    }
}
