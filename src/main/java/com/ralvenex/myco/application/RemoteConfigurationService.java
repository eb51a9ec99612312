package com.ralvenex.myco.application;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.remoteconfig.AppLog;
import support.RemoteServiceConnection;
import support.RemoteServiceHelper;

/**
 * Service that handles configuration for an application.
 */
@SuppressWarnings({"unused", "WeakerAccess", "EmptyMethod", "FieldCanBeLocal"})
public class RemoteConfigurationService extends Service {
    /**
     * A synchronized list of connections.
     */
    public final List connections = Collections.synchronizedList(new ArrayList());

    /**
     * Binds to a remote configuration service.
     *
     * @param context Context used to bind to the service.
     * @param packageName Package containing the service.
     * @param connection Connection used for handling callbacks.
     *
     * @return Returns true if the request was successfully sent to the system.
     */
    public static boolean bindToService(final Context context, final String packageName, final RemoteServiceConnection connection) {
        // BIND_AUTO_CREATE starts the target service if it is not running; the return value only
        // reports whether the system accepted the request.
        AppLog.info("Binding to remote configuration service in package %s", packageName);
        Intent bindIntent = new Intent("com.ralvenex.myco.application.RemoteConfigurationService.BIND");
        // The target component is the same class name inside the given package, so that app must
        // declare this service.
        bindIntent.setClassName(packageName, RemoteConfigurationService.class.getName());
        return context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    public RemoteConfigurationService(){
        new RemoteServiceHelper(this);
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        // Only the dedicated BIND action is accepted; any other action gets a null binder.
        if (!"com.ralvenex.myco.application.RemoteConfigurationService.BIND".equals(intent.getAction())) {
            AppLog.warn("Received request to bind with invalid action: %s", intent.getAction());
            return null;
        }

        AppLog.info("Received request to bind to remote configuration service.");

        try {
            // A NoClassDefFoundError here is swallowed so the warning below is still logged.
            getApplication();
        }
        catch (NoClassDefFoundError e) {
        }

        // Every bind that passes the action check ends here, so this service never hands out a
        // binder.
        AppLog.warn("Remote configuration access is only possible when using AscomApplication.");
        return null;
    }
}
