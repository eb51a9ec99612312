package com.ralvenex.myco.oemconfig;

import android.app.Service;

import app.remoteconfig.AppLog;

/** Logs how the states of an app tag were delivered, then stops that start of the service. */
public final class ProxyResultCallback {
    public final Service service;
    public final String tag;
    public final int startId;
    public final int mode;

    public ProxyResultCallback(Service service, String tag, int startId, int mode) {
        this.service = service;
        this.tag = tag;
        this.startId = startId;
        this.mode = mode;
    }

    /** @param agents the number of EMM agents the states were handed to */
    public void onResult(int agents) {
        if (agents == 0) {
            AppLog.warn("No EMM agent takes the app states of %s", tag);
        } else {
            // Mode 0 is reported as immediate, any other mode as an update.
            AppLog.info("App states of %s sent %s to %d agent(s)", tag, mode == 0 ? "immediately" : "as an update", agents);
        }
        // stopSelf(startId) stops the service only if this is its latest start, so a newer start
        // keeps it running.
        service.stopSelf(startId);
    }
}
