/*
 * Applies device configuration from several sources on one background Handler thread.
 * onStartCommand turns intents into messages: 1 on boot or package replacement, 2 for a new
 * configuration file after a 100 ms delay, and 5 for forwarded restrictions. It posts a
 * ConfigurationTask for direct updates. onHandleMessage processes messages one at a time. Below
 * API 30, message 1 starts a FileWatcher on the external "Configuration" directory; from API 30 it
 * only makes sure that directory exists. onCreate also registers for restriction-change broadcasts
 * and enqueues ConfigWorker, and onDestroy undoes all of this.
 */
package com.ralvenex.myco.oemconfig;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ralvenex.myco.appconfiguration.ConfigStore;
import com.ralvenex.myco.appconfiguration.RestrictionsApplier;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import app.remoteconfig.AppLog;

import support.MessageService;

import configlog.ConfigLogger;

public class ConfigService extends MessageService {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Non-null while a watcher is running; message 1 is then ignored.
     */
    public FileWatcher fileObserver;
    public Handler handler;
    public ConfigLogger logger;
    /**
     * Files queued for message 2, keyed by file name; a later file with the same name replaces the
     * entry.
     */
    public ConcurrentHashMap<String, File> pendingFiles;
    public RestrictionsApplier restrictionsApplier;
    public final RestrictionsChangedReceiver restrictionsReceiver = new RestrictionsChangedReceiver(3, this);

    /**
     * Returns false for null. An existing directory is kept, an existing non-directory is deleted
     * and recreated as a directory, and a missing path is created with its parents. A
     * SecurityException is logged.
     */
    public static boolean createDirectory(File file) {
        boolean created = file != null;
        if (created) {
            try {
                if (file.exists()) {
                    if (!file.isDirectory()) {
                        created = file.delete() && file.mkdir();
                    }
                } else {
                    created = file.mkdirs();
                }
            } catch (SecurityException e) {
                AppLog.errorWithThrowable(e, "Could not create configuration directory.");
            }
        }
        return created;
    }

    @Override // support.MessageService
    public final boolean onHandleMessage(Message message) {
        AppLog.debug("onHandleMessage: %d", message.what);
        int what = message.what;
        if (what != 1) {
            if (what != 2) {
                if (what != 3) {
                    if (what != 4) {
                        if (what != 5) {
                            // Unknown message codes return false so they are reported as
                            // unhandled.
                            return false;
                        }
                        Object obj = message.obj;
                        if (obj == null) {
                            AppLog.warn("Attempted to forward empty restrictions list, aborting");
                        } else {
                            RestrictionsApplier restrictionsApplier = this.restrictionsApplier;
                            // Message 5 carries the origin in arg1. The stored configuration for
                            // that origin is loaded before the new bundle is saved, so
                            // applyConfiguration sees the previous state.
                            int origin = message.arg1;
                            Bundle bundle = (Bundle) obj;
                            Context context = restrictionsApplier.context;
                            restrictionsApplier.applyConfiguration(bundle, ConfigStore.load(context, origin));
                            ConfigStore.save(context, origin, bundle);
                        }
                    } else {
                        this.restrictionsApplier.applyCurrentRestrictions();
                    }
                } else {
                    this.logger.log(Log.VERBOSE, "Config directory was removed or moved. New configuration files will not be detected until device is rebooted.");
                    // Clearing the field lets a later message 1 start a new watcher.
                    this.fileObserver = null;
                }
            } else {
                // Message 2 carries the File queued by onStartCommand; its pending entry is
                // removed before the file is applied.
                File file = (File) message.obj;
                this.pendingFiles.remove(file.getName());
                this.restrictionsApplier.applyConfigFile(file);
            }
            return true;
        }
        // Below API 30 a file watcher is started once; at API 30 and above only the directory is
        // prepared.
        if (Build.VERSION.SDK_INT < 30) {
            if (this.fileObserver == null) {
                File externalFilesDir = getExternalFilesDir("Configuration");
                if (createDirectory(externalFilesDir)) {
                    AppLog.debug("Starting file observer, observing: %s", externalFilesDir);
                    FileWatcher fileWatcher = new FileWatcher(externalFilesDir, new FileWatchListener(this), new TargetRunnable(13, this));
                    this.fileObserver = fileWatcher;
                    fileWatcher.startWatching();
                } else {
                    this.logger.log(Log.VERBOSE, "Failed to create configuration directory (%s). New configuration files will not be automatically applied.", externalFilesDir);
                }
            } else {
                AppLog.warn("FileObserver already running, start message ignored");
            }
        } else {
            File externalFilesDir = getExternalFilesDir("Configuration");
            if (!createDirectory(externalFilesDir)) {
                this.logger.log(Log.VERBOSE, "Failed to create configuration directory (%s). New configuration files will not be automatically applied.", externalFilesDir);
            }
        }
        return true;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        this.logger = ConfigLogger.getInstance(getApplicationContext());
        String packageName = getPackageName();
        // The thread is named after the package and runs at background priority.
        HandlerThread handlerThread = new HandlerThread(packageName, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // The service itself is the Handler.Callback, so onHandleMessage and posted tasks run in
        // order on this thread.
        this.handler = new Handler(handlerThread.getLooper(), this);
        this.restrictionsApplier = new RestrictionsApplier(this);
        this.pendingFiles = new ConcurrentHashMap<>();
        IntentFilter intentFilter = new IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED");
        registerReceiver(restrictionsReceiver, intentFilter);
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(ConfigWorker.class);
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        OneTimeWorkRequest workRequest = requestBuilder.build();
        // schedule the ConfigWorker
        workManager.enqueueUniqueWork("ConfigWorker", ExistingWorkPolicy.APPEND, workRequest);
    }

    @Override // android.app.Service
    public final void onDestroy() {
        RestrictionsChangedReceiver receiver = this.restrictionsReceiver;
        if (receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored here.
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // the receiver was not registered
            }
        }
        Handler handler = this.handler;
        if (handler != null) {
            Looper looper = handler.getLooper();
            // Dropping pending messages discards delayed file messages too. join waits until the
            // thread has fully stopped before the handler is cleared.
            handler.removeCallbacksAndMessages(null);
            try {
                looper.quit();
                looper.getThread().join();
            } catch (InterruptedException e) {
                // interrupted while waiting for the handler thread to finish
            }
        }
        this.handler = null;
        if (this.fileObserver != null) {
            this.fileObserver.stopWatching();
        }
        this.fileObserver = null;
        super.onDestroy();
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent. Its null action matches no branch, so nothing
        // is queued.
        String action = intent != null ? intent.getAction() : null;
        AppLog.info("ConfigService started with action: %s", action);
        if (!"android.intent.action.BOOT_COMPLETED".equals(action) && !"android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
            if ("com.ralvenex.myco.oemconfig.action.FORWARD_RESTRICTIONS_CHANGED".equals(action)) {
                Bundle bundleExtra = intent.getBundleExtra("com.ralvenex.myco.oemconfig.extra.FORWARDED_RESTRICTIONS");
                // A missing origin defaults to 0. A missing bundle still sends message 5, which
                // then logs and aborts.
                this.handler.obtainMessage(5, intent.getIntExtra("com.ralvenex.myco.oemconfig.extra.FORWARDED_ORIGIN", 0), 0, bundleExtra).sendToTarget();
            } else if ("com.ralvenex.myco.oemconfig.action.NEW_CONFIG_FILE".equals(action)) {
                String stringExtra = intent.getStringExtra("configuration_file_path");
                if (stringExtra != null) {
                    File file = new File(stringExtra);
                    // The 100 ms delay normally lets the pendingFiles entry below be added before
                    // the handler removes it.
                    this.handler.sendMessageDelayed(this.handler.obtainMessage(2, file), 100L);
                    this.pendingFiles.put(file.getName(), file);
                }
            } else if ("com.ralvenex.myco.oemconfig.action.UPDATE_CONFIGURATION".equals(action)) {
                Bundle configurationBundle = intent.getBundleExtra("configuration");
                if (configurationBundle != null) {
                    // Posted to the same handler, so it runs in order with queued messages.
                    this.handler.post(new ConfigurationTask(this, 13, configurationBundle));
                }
            }
        } else {
            this.handler.sendEmptyMessage(1);
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }
}
