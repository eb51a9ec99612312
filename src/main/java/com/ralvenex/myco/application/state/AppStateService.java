package com.ralvenex.myco.application.state;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvenex.myco.appconfiguration.ParcelableCaster;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import app.remoteconfig.AppLog;

/**
 * Service receiving app states through intents and passing them on to {@link #setStates}.
 */
public abstract class AppStateService extends Service {

    /**
     * This method is not used
     * @param intent not used
     * @return always null, binding is not supported.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent comes from a service restart; there is nothing to do and the service does
        // not ask to be restarted.
        if (intent != null) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                AppLog.debug("Empty action");
            } else {
                if ("com.ralvenex.myco.application.state.action.SET_STATES".equals(action)) {
                    try {
                        // reading the value initializes AppStateConstants
                        final int defaultId = AppStateConstants.DEFAULT_ID;
                        final String appTag = intent.getStringExtra("com.ralvenex.myco.application.state.extra.APP_TAG");
                        // Missing app tag or states throw and land in the catch below, so one bad
                        // intent is only logged.
                        Objects.requireNonNull(appTag, "App tag is mandatory");
                        final Parcelable[] stateSet = intent.getParcelableArrayExtra("com.ralvenex.myco.application.state.extra.STATES");
                        Objects.requireNonNull(stateSet, "com.ralvenex.myco.application.state.extra.STATES is mandatory");

                        setStates(appTag,
                                Arrays.stream(stateSet)
                                        .map(new ParcelableCaster<>(AscomAppState.class, 1))
                                        .collect(Collectors.toList()),
                                intent.getBooleanExtra("com.ralvenex.myco.application.state.extra.SEND_IMMEDIATE", true),
                                startId);
                    } catch (Throwable th) {
                        AppLog.errorWithThrowable(th, "Can't process intent.");
                    }
                }
            }
        }
        // Not sticky: killed work is not redelivered, so callers must resend states.
        return START_NOT_STICKY;
    }

    /**
     * Sets states received for an application.
     *
     * @param appTag Tag of the application
     * @param states States to be set.
     * @param sendImmediate if true, service to broadcast state immediately.
     * @param startId start id of the command delivering the states.
     */
    public abstract void setStates(final String appTag, final Collection<AscomAppState> states, final boolean sendImmediate, final int startId);
}
