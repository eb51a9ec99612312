package com.ralvenex.myco.oemconfig;

import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;

import com.ralvenex.myco.application.RemoteConfigurationService;
import com.ralvenex.myco.appconfiguration.ConfigStore;
import com.ralvenex.myco.appconfiguration.RestrictionsApplier;

import support.RemoteServiceConnection;

/**
 * Mode 10 binds each package named in the array to its remote configuration service; mode 13
 * applies a QR configuration bundle against the stored suite of this user, then stores it.
 */
public final class ConfigurationTask implements Runnable {
    public final Context context;
    public final int mode;
    public final Object value;

    public ConfigurationTask(Context context, int mode, Object value) {
        this.context = context;
        this.mode = mode;
        this.value = value;
    }

    @Override
    public void run() {
        // Any mode other than 10 takes the apply path, so value must then be a Bundle and context
        // a ConfigService.
        if (mode == 10) {
            for (String packageName : (String[]) value) {
                RemoteConfigurationService.bindToService(context, packageName,
                      new RemoteServiceConnection(packageName));
            }
        } else {
            final RestrictionsApplier restrictionsApplier = ((ConfigService) context).restrictionsApplier;
            // Suites are stored per user of this process.
            final int user = UserHandle.myUserId();
            final Bundle bundle = (Bundle) value;
            // The previous suite is loaded before the new one is saved; it is null when none was
            // stored yet.
            restrictionsApplier.applyConfiguration(bundle, ConfigStore.load(context, user));
            ConfigStore.save(context, user, bundle);
        }
    }
}
