package com.ralvenex.myco.movement;

import U.ListenerRegistry;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import z0.LocalBinder;
import z0.MovementBinder;
import z0.MovementBinderAction;
import z0.MovementHandler;
import z0.MovementListener;
import z0.MovementSensor;
import z0.StateBinder;
import z0.StateBinderAction;
import z0.StringFormatter;

public class MovementDetectionService extends Service {
    public final LocalBinder localBinder = new LocalBinder();
    public MovementBinder movementBinder;
    public MovementHandler movementHandler;
    public StateBinder stateBinder;

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        intent.toString();
        String action = intent.getAction();
        String className = action != null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (MovementDetectionService.class.getName().equals(className)) {
            return this.localBinder;
        }
        if (MovementBinderAction.class.getName().equals(action)) {
            return this.movementBinder;
        }
        if (StateBinderAction.class.getName().equals(action)) {
            return this.stateBinder;
        }
        return null;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        String str = "";
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 128);
            if (applicationInfo != null) {
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    str = bundle.getString("com.ralvenex.myco.movement.MOVEMENT_LISTENER");
                    if (TextUtils.isEmpty(str)) {
                        Log.w("MovementDetectionService", StringFormatter.format("No %s meta-data defined in manifest. Client will NOT receive Man-Down/No-Movement callbacks.", "com.ralvenex.myco.movement.MOVEMENT_LISTENER"));
                    } else {
                        // instantiate the listener class named in the manifest meta-data
                        ListenerRegistry.setListener(MovementListener.class.cast(Class.forName(str).getConstructor(new Class[0]).newInstance(new Object[0])));
                    }
                }
            }
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | PackageManager.NameNotFoundException | IllegalAccessException | ClassNotFoundException | ClassCastException e) {
            Log.e("MovementDetectionService", StringFormatter.format("Failed to instantiate class \"%s\"\n\n%s", str, e.getMessage()));
        }
        MovementHandler movementHandler = new MovementHandler(this);
        this.movementHandler = movementHandler;
        HandlerThread handlerThread = new HandlerThread("MovementDetectionServiceThread", 10);
        handlerThread.start();
        movementHandler.handler = new Handler(handlerThread.getLooper(), movementHandler);
        movementHandler.wakeLock = ((PowerManager) movementHandler.context.getSystemService("power")).newWakeLock(1, "MovementDetectionService:MovementEvent");
        this.movementBinder = new MovementBinder(this.movementHandler);
        this.stateBinder = new StateBinder(this.movementHandler);
        this.movementHandler.initialize(false);
    }

    @Override // android.app.Service
    public final void onDestroy() {
        MovementHandler movementHandler = this.movementHandler;
        Handler handler = movementHandler.handler;
        if (handler == null) {
            Log.w("MovementDetectionHandler", StringFormatter.format("No handler, can't stop."));
        } else {
            Looper looper = handler.getLooper();
            movementHandler.handler.removeCallbacksAndMessages(null);
            try {
                looper.quit();
                looper.getThread().join();
                movementHandler.handler = null;
            } catch (InterruptedException e) {
                movementHandler.handler = null;
            }
            MovementSensor movementSensor = movementHandler.sensor;
            if (movementSensor != null) {
                movementSensor.stop();
                movementHandler.sensor = null;
            }
        }
        this.movementHandler = null;
        super.onDestroy();
    }
}
