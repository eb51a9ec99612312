package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvenex.myco.oemconfig.ConfigService;

/** ConfigService's receiver of APPLICATION_RESTRICTIONS_CHANGED: it queues message 4. */
public final class z_2 extends BroadcastReceiver {
    public final int kind;
    public final ConfigService service;

    public z_2(int kind, ConfigService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.handler.sendEmptyMessage(4);
    }
}
