/*
 * Turns attach and detach broadcasts into listener registration. On attach it reads a class name
 * from the app's manifest meta-data, builds that class through its public no-argument constructor
 * and registers the instance with ListenerRegistry. It keeps the instance in a static field so a
 * later detach can remove it. Only the most recent instance is kept, so each attach replaces the
 * reference that detach will use.
 */
package com.ralvenex.myco.pullcord;

import util.ListenerRegistry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PullCordReceiver extends BroadcastReceiver
{
    /** The listener registered on the last attach, or null. */
    private static Object listener;

    public static void instantiateListener(Context context)
    {
        // instantiate and register the client's listener class via reflection

        String listenerClassName = "";

        try
        {
            ApplicationInfo appInfo =
                context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), 
                                       PackageManager.GET_META_DATA);

            // With no meta-data bundle, nothing is logged and no listener is created.
            if((appInfo != null) && (appInfo.metaData != null))
            {
                listenerClassName = appInfo.metaData.getString("com.ralvenex.myco.pullcord.PULLCORD_LISTENER");
                if(TextUtils.isEmpty(listenerClassName))
                {
                    Log.i("PullCord", "No com.ralvenex.myco.pullcord.PULLCORD_LISTENER meta-data defined in manifest. " +
                                      "Client will NOT receive pull-cord callbacks.");
                    return;
                }

                Class<?> pullcordClass = Class.forName(listenerClassName);
                Constructor<?> constructor = pullcordClass.getConstructor();
                // newInstance runs before the assignment, so if it throws, the field keeps the
                // instance from the previous attach.
                listener = constructor.newInstance();
                ListenerRegistry.register(listener);
            }
        }
        catch( InstantiationException    | InvocationTargetException |
               NoSuchMethodException     | PackageManager.NameNotFoundException |
               IllegalAccessException    | ClassNotFoundException |
               ClassCastException                                         thr )
        {
            // Every listed failure ends here with only a log line; listenerClassName is still
            // empty if the package lookup itself failed.
            Log.e("PullCord", "Failed to instantiate class \"" + listenerClassName  + "\"\n\n" + thr.getMessage()); 
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // A null intent yields a null action, which matches neither string, so the broadcast is
        // ignored.
        String action = (intent != null) ? intent.getAction() : null;
        boolean attached = "com.ralvenex.myco.pullcord.action.ATTACHED".equals(action);
        boolean detached = "com.ralvenex.myco.pullcord.action.DETACHED".equals(action);

        // Attach registers a new listener instance; detach unregisters it again.
        if (attached)
             instantiateListener(context);
        else
        if (detached)
            ListenerRegistry.listeners.remove(listener);
    }
}
