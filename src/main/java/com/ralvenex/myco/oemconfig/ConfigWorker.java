/*
 * WorkManager job enqueued by ConfigService. It applies the current restrictions with its own
 * RestrictionsApplier and waits up to 2 seconds for the returned latch. It always reports success;
 * a timeout or interruption is only logged.
 */
package com.ralvenex.myco.oemconfig;

import android.content.Context;
import android.os.UserManager;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralvenex.myco.appconfiguration.RestrictionsApplier;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.remoteconfig.AppLog;

public class ConfigWorker extends Worker {
    public final RestrictionsApplier restrictionsApplier;

    public ConfigWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.restrictionsApplier = new RestrictionsApplier(getApplicationContext());
    }

    @Override
    public final Result doWork() {
        // The system-user flag is concatenated into the format string, and "%s" is filled with the
        // worker name.
        AppLog.debug("%s: doWork, systemUser: " + getApplicationContext().getSystemService(UserManager.class).isSystemUser(), "ConfigWorker");
        CountDownLatch latch = this.restrictionsApplier.applyCurrentRestrictions();
        // A null latch means there is nothing to wait for.
        if (latch != null) {
            try {
                if (!latch.await(2L, TimeUnit.SECONDS)) {
                    AppLog.warn("Remote config callback failed to run in time");
                }
            } catch (InterruptedException e) {
                AppLog.logException(e);
            }
        }
        return Result.success();
    }
}
