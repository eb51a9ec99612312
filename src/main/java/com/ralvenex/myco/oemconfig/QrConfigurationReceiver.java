/*
 * Redirects UPDATE_CONFIGURATION broadcasts to ConfigService by retargeting the same intent, so
 * its configuration bundle extra reaches onStartCommand. Every received intent is logged, and
 * other actions are ignored.
 */
package com.ralvenex.myco.oemconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.remoteconfig.AppLog;

public class QrConfigurationReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        AppLog.debug("Received: %s", intent);
        if ("com.ralvenex.myco.oemconfig.action.UPDATE_CONFIGURATION".equals(intent.getAction())) {
            intent.setClass(context, ConfigService.class);
            context.startService(intent);
        }
    }
}
