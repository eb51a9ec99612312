package com.ralvenex.myco.oemconfig;

import android.content.Context;
import android.os.UserManager;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralvenex.myco.appconfiguration.RestrictionsApplier;

import i0.g_2;
import i0.p_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import w0.AppLog;

public class ConfigWorker extends Worker {
    public final RestrictionsApplier callbackWaiter;

    public ConfigWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.callbackWaiter = new RestrictionsApplier(this.a);
    }

    @Override
    public final p_2 f() {
        AppLog.debug("%s: doWork, systemUser: " + this.a.getSystemService(UserManager.class).isSystemUser(), "ConfigWorker");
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
        return new p_2(g_2.c);
    }
}
