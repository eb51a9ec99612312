/*
 * Bound service that, when created, reads a listener class name from the app's manifest meta-data,
 * instantiates that class through its public no-argument constructor, casts it to
 * SupervisionListener and registers it with ListenerRegistry. It then creates the
 * SupervisionBinder that onBind hands to clients, and drops that binder in onDestroy.
 */
package com.ralvenex.myco.supervision;

import util.ListenerRegistry;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SupervisionMonitorService extends Service
{
    /**
     * Null before onCreate and after onDestroy, so onBind returns null outside that window.
     */
    public SupervisionBinder binder;

    ////////////////////////////////////////////////////////////////////////////
    // Android Service lifecycle overrides
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();

        // instantiate and register the client's listener class via reflection

        String listenerClassName = "";
        try
        {

            ApplicationInfo appInfo =
                getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            if( appInfo != null )
            {
                if( appInfo.metaData != null )
                {
                    listenerClassName = appInfo.metaData.getString("com.ralvenex.myco.supervision.SUPERVISION_LISTENER");

                    // An empty or missing name only logs, and no listener is registered.
                    if( TextUtils.isEmpty(listenerClassName) )
                        Log.i("MonitorService", "No com.ralvenex.myco.supervision.SUPERVISION_LISTENER" +
                              " meta-data defined in manifest. "                  +
                              "Client will NOT receive supervision callbacks.");
                    else
                    {
                        Class<?> monitorClass = Class.forName(listenerClassName);
                        Constructor<?> constructor = monitorClass.getConstructor();
                        Object listener = constructor.newInstance();
                        // The cast throws ClassCastException for a class that does not implement
                        // SupervisionListener, and the catch logs it instead of registering it.
                        ListenerRegistry.register(SupervisionListener.class.cast(listener));
                    }
                }
            }
        }
        catch( InstantiationException | InvocationTargetException |
               NoSuchMethodException | PackageManager.NameNotFoundException |
               IllegalAccessException | ClassNotFoundException | ClassCastException thr )
        {
            // After any listed failure the service keeps running without a listener; the name is
            // empty if the package lookup failed.
            Log.e("MonitorService", "Failed to instantiate class \"" + listenerClassName + "\"\n\n" + thr.getMessage()); 
        }

        // Placed after the try so the binder exists even when listener setup fails.
        binder = new SupervisionBinder(this);
    }

    @Override
    public final void onDestroy()
    {
        binder = null;
        super.onDestroy();
    }
}
