/*
 * Writes each formatted message to logcat under AppLog's tag and appends it as one line to
 * configuration.log in the app's external Configuration folder. One instance is shared per
 * application context.
 */
package configlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import app.remoteconfig.AppLog;

/**
 * The configuration log: each line goes to logcat and is appended to configuration.log in the
 * Configuration folder, where the configuration files it reports on arrive.
 */
public final class ConfigLogger {
    public static ConfigLogger instance;

    public final Context context;

    public ConfigLogger(Context context) {
        this.context = context;
    }

    public static synchronized ConfigLogger getInstance(Context context) {
        final Context appContext = context.getApplicationContext();
        // The cached instance is replaced whenever its context is not this application context.
        if (instance == null || instance.context != appContext) {
            instance = new ConfigLogger(appContext);
        }
        return instance;
    }

    public synchronized void log(int priority, String format, Object... args) {
        final String message = AppLog.formatMessage(format, args);
        Log.println(priority, AppLog.tag, message);
        final File folder = context.getExternalFilesDir("Configuration");
        // When external storage is unavailable, the folder is null and the message goes only to
        // logcat.
        if (folder == null) {
            return;
        }
        // The second argument opens the file in append mode.
        try (Writer writer = new FileWriter(new File(folder, "configuration.log"), true)) {
            writer.write(message + "\n");
        } catch (IOException e) {
            AppLog.errorWithThrowable(e, "Could not write to the configuration log");
        }
    }
}
