/*
 * Hosts movement detection as a bound service. onCreate optionally creates a listener from a class
 * named in the manifest meta-data and registers it. It then gives a MovementDetectionHandler its
 * own background HandlerThread and a partial wake lock, and builds the no-movement and man-down
 * client binders around that handler. onBind picks one of three binders from the intent. onDestroy
 * drops pending messages, stops the thread and disconnects the handler's service connection.
 */
package com.ralvenex.myco.movement;

import util.ListenerRegistry;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import movement.EmptyBinder;
import movement.LogMessage;
import movement.ManDownClient;
import movement.ManDownClientImpl;
import movement.MovementDetectionHandler;
import movement.MovementListener;
import movement.MovementServiceConnection;
import movement.NoMovementClient;
import movement.NoMovementClientImpl;

public class MovementDetectionService extends Service {
    public final EmptyBinder localBinder = new EmptyBinder();
    public NoMovementClientImpl noMovementClient;
    public MovementDetectionHandler movementHandler;
    public ManDownClientImpl manDownClient;

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // The class name is taken only when the intent has no action. An explicit intent to this
        // class therefore gets the local binder, while intents with an action are matched by
        // interface name.
        String className = action != null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (MovementDetectionService.class.getName().equals(className)) {
            return this.localBinder;
        }
        if (NoMovementClient.class.getName().equals(action)) {
            return this.noMovementClient;
        }
        if (ManDownClient.class.getName().equals(action)) {
            return this.manDownClient;
        }
        // Any other intent gets a null binder, which refuses the bind.
        return null;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        // Used only in the failure log below; it can become null if the meta-data key is missing.
        String listenerClassName = "";
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    listenerClassName = bundle.getString("com.ralvenex.myco.movement.MOVEMENT_LISTENER");
                    if (TextUtils.isEmpty(listenerClassName)) {
                        Log.w("MovementDetectionService", LogMessage.format("No %s meta-data defined in manifest. Client will NOT receive Man-Down/No-Movement callbacks.", "com.ralvenex.myco.movement.MOVEMENT_LISTENER"));
                    } else {
                        // instantiate the listener class named in the manifest meta-data
                        ListenerRegistry.register(MovementListener.class.cast(Class.forName(listenerClassName).getConstructor().newInstance()));
                    }
                }
            }
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | PackageManager.NameNotFoundException | IllegalAccessException | ClassNotFoundException | ClassCastException e) {
            // Any reflection, cast or lookup failure is only logged, and setup continues without a
            // listener.
            Log.e("MovementDetectionService", LogMessage.format("Failed to instantiate class \"%s\"\n\n%s", listenerClassName, e.getMessage()));
        }
        // The handler must have its looper and wake lock before the client binders are built and
        // the first bind is scheduled.
        MovementDetectionHandler movementHandler = new MovementDetectionHandler(this);
        this.movementHandler = movementHandler;
        HandlerThread handlerThread = new HandlerThread("MovementDetectionServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // The handler object is passed as the Handler.Callback, so its messages are processed one
        // at a time on the background thread.
        movementHandler.handler = new Handler(handlerThread.getLooper(), movementHandler);
        movementHandler.wakeLock = ((PowerManager) movementHandler.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MovementDetectionService:MovementEvent");
        this.noMovementClient = new NoMovementClientImpl(this.movementHandler);
        this.manDownClient = new ManDownClientImpl(this.movementHandler);
        this.movementHandler.scheduleBind(false);
    }

    @Override // android.app.Service
    public final void onDestroy() {
        MovementDetectionHandler movementHandler = this.movementHandler;
        Handler handler = movementHandler.handler;
        if (handler == null) {
            Log.w("MovementDetectionHandler", LogMessage.format("No handler, can't stop."));
        } else {
            Looper looper = handler.getLooper();
            // Pending messages are removed before quitting so none run during shutdown. join then
            // blocks until the thread has exited.
            movementHandler.handler.removeCallbacksAndMessages(null);
            try {
                looper.quit();
                looper.getThread().join();
                movementHandler.handler = null;
            } catch (InterruptedException e) {
                // The handler is cleared even when the wait is interrupted.
                movementHandler.handler = null;
            }
            // Reached only when a handler was present.
            MovementServiceConnection connection = movementHandler.connection;
            if (connection != null) {
                connection.disconnect();
                movementHandler.connection = null;
            }
        }
        this.movementHandler = null;
        super.onDestroy();
    }
}
