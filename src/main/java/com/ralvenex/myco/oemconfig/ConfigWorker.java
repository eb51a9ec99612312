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
    public final RestrictionsApplier callbackWaiter;

    public ConfigWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.callbackWaiter = new RestrictionsApplier(getApplicationContext());
    }

    @Override
    public final Result doWork() {
        AppLog.debug("%s: doWork, systemUser: " + getApplicationContext().getSystemService(UserManager.class).isSystemUser(), "ConfigWorker");
        CountDownLatch latch = this.callbackWaiter.applyCurrentRestrictions();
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
