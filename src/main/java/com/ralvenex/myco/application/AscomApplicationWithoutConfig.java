package com.ralvenex.myco.application;

import util.ListenerRegistry;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.ralvenex.myco.oemconfig.ConfigurationTask;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import support.RunnableWrapper;
import support.UncaughtExceptionReporter;
import app.remoteconfig.AppLog;

/**
 * Very near a Application class that could handle some basic stuff.
 * Can, for example,
 * 1. Register a default exception handler
 * 2. Register a PermissionHelper
 * 3. Start class to get/update remote configuration
 */
public class AscomApplicationWithoutConfig extends Application
{
    public final HashMap m_UsedLocks = new HashMap();

    public static final int DEFAULT_VALUE = 0;

    public ScheduledExecutorService executor;

    /**
     * Called by the system when your application is created.
     *
     * This checks AppLog to find if it has its instance configured, if it does then it only re-created it if the
     * Context has changed.
     *
     * Next up a default exception handler is registered.
     *
     * Finally we check to see if there is a PermissionHandler - if there is then we try to read out its classname
     * and try to create the class.
     */
    @SuppressWarnings({"unused", "BooleanMethodIsAlwaysInverted"})
    @Override
    public final void onCreate()
    {
        super.onCreate();
        // AppLog is held weakly, so the instance may have been collected; a cleared or missing
        // reference counts as unconfigured.
        final Reference instanceRef = AppLog.instanceRef;
        final AppLog appLog = instanceRef != null ? (AppLog) instanceRef.get() : null;
        // A new AppLog is only built when none exists or its context differs from this
        // application's context.
        if (appLog == null || !appLog.context.equals(this.getApplicationContext()))
        {
            AppLog instance = new AppLog(this.getApplicationContext());
            AppLog.instanceRef = new WeakReference(instance);
        }

        // Installed after AppLog is ready so the reporter can log through it.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(this));

        BaseBundle metaData = null;

        try
        {
            // If the package lookup fails, metaData stays null and both the permission helper and
            // remote config steps are skipped.
            metaData = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            AppLog.errorWithThrowable(e, "Failed to get meta-data from manifest");
        }

        try
        {
            if (metaData != null)
            {
                final String helperClassName = metaData.getString("com.ralvenex.myco.application.APP_PERMISSION_HELPER");
                if (TextUtils.isEmpty(helperClassName))
                {
                    AppLog.info("No permission helper defined in manifest");
                }
                else
                {
                    AppLog.info("PermissionHelper defined in manifest: %s", helperClassName);
                    // The helper class must be public with a public constructor taking a single
                    // Context; otherwise the catch below logs and startup continues.
                    Class cls = Class.forName(helperClassName);
                    Constructor constructor = cls.getConstructor(Context.class);
                    Object obj = constructor.newInstance(this.getApplicationContext());
                    ListenerRegistry.register(obj);
                }
            }
            else
            {
                AppLog.info("No permission helper defined in manifest");
            }
        }
        catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException | ClassCastException e)
        {
            AppLog.errorWithThrowable(e, "Failed to initiate PermissionHelper");
        }
        //get remote config service from manifest
        if (metaData != null) {
            String remoteConfigServices = metaData.getString("com.ralvenex.myco.application.APP_USE_REMOTE_CONFIG", "");
            if (!TextUtils.isEmpty(remoteConfigServices)) {

                // Several service names may be listed separated by ';', for example "a;b" yields
                // two entries.
                String[] packageNames = remoteConfigServices.split(";");
                if (packageNames.length > 0) {
                    // The executor is created lazily and reused, so a second onCreate pass does
                    // not start another thread.
                    if (null == executor)
                    {
                        executor = Executors.newSingleThreadScheduledExecutor(new RemoteConfigThreadFactory(1, this));
                    }

                    final ConfigurationTask runnable = new ConfigurationTask(this, 10, packageNames);

                    executor.execute(new RunnableWrapper(12, runnable));
                }
            }

        }

    }

}
