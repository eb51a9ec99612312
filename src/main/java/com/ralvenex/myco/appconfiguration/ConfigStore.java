/*
 * Persists one configuration Bundle per user in the app's files folder as the raw bytes of a
 * marshalled Parcel, and reads it back the same way. load returns null when no file exists or the
 * file cannot be read, and save logs a failed write.
 */
package com.ralvenex.myco.appconfiguration;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import app.remoteconfig.AppLog;

/**
 * The last applied configuration suite of each user, each in a file of its own.
 */
public final class ConfigStore {

    public static File suiteFile(Context context, int user) {
        // User 10, for example, maps to a file named restrictions_10.
        return new File(context.getFilesDir(), "restrictions_" + user);
    }

    /** @return the stored suite of the user, or null if none was stored */
    public static Bundle load(Context context, int user) {
        final File file = suiteFile(context, user);
        if (!file.isFile()) {
            return null;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            final byte[] data = Files.readAllBytes(file.toPath());
            parcel.unmarshall(data, 0, data.length);
            // The position is rewound after unmarshall, since readBundle reads from the current
            // position.
            parcel.setDataPosition(0);
            return parcel.readBundle(ConfigStore.class.getClassLoader());
        } catch (IOException | RuntimeException e) {
            AppLog.errorWithThrowable(e, "Could not read the stored configuration of user %d", user);
            return null;
        } finally {
            // The pooled parcel is recycled on every path after obtain, including the null return
            // from the catch.
            parcel.recycle();
        }
    }

    public static void save(Context context, int user, Bundle suite) {
        final Parcel parcel = Parcel.obtain();
        try (FileOutputStream stream = new FileOutputStream(suiteFile(context, user))) {
            parcel.writeBundle(suite);
            stream.write(parcel.marshall());
        } catch (IOException e) {
            AppLog.errorWithThrowable(e, "Could not store the configuration of user %d", user);
        } finally {
            parcel.recycle();
        }
    }
}
