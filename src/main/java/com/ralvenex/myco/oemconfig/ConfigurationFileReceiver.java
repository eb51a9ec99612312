/*
 * Redirects NEW_CONFIG_FILE broadcasts to ConfigService by retargeting the same intent, so its
 * file path extra reaches onStartCommand; other actions are ignored.
 */
package com.ralvenex.myco.oemconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConfigurationFileReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if ("com.ralvenex.myco.oemconfig.action.NEW_CONFIG_FILE".equals(intent.getAction())) {
            intent.setClass(context, ConfigService.class);
            context.startService(intent);
        }
    }
}
