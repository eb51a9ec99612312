/*
 * Reacts to each broadcast it receives by sending empty message 4 to ConfigService's handler, so
 * the work runs on that handler's thread rather than in onReceive.
 */
package com.ralvenex.myco.oemconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** ConfigService's receiver of APPLICATION_RESTRICTIONS_CHANGED: it queues message 4. */
public final class RestrictionsChangedReceiver extends BroadcastReceiver {
    public final int kind;
    public final ConfigService service;

    public RestrictionsChangedReceiver(int kind, ConfigService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.handler.sendEmptyMessage(4);
    }
}
