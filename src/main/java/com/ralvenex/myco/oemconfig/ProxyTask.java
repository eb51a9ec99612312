/*
 * Turns a list of LogEvent objects into state bundles and sends them in a Message to each service
 * that answers the app-states action and belongs to the device owner, a profile owner or the Play
 * Store package. The holder's a field gives the context and its b field a shared map of open
 * connections; run reuses a connection from that map or binds a new one. Last, the callback gets
 * the number of agents served. AgentConnection queues messages until it connects and leaves the
 * map when its binding dies.
 */
package com.ralvenex.myco.oemconfig;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.remoteconfig.AppLog;
import appstate.LogEvent;
import support.ValueHolder;

/**
 * Delivers keyed app states to the device's EMM agents: each app that offers a service for the
 * APP_STATES action and is the device owner, the profile owner or the Play Store gets a message
 * through that service. The connections stay open in the holder's map, one per package.
 */
public final class ProxyTask implements Runnable {
    public static final String ACTION_APP_STATES = "androidx.enterprise.feedback.action.APP_STATES";
    public static final String APP_STATES = "androidx.enterprise.feedback.APP_STATES";
    public static final String APP_STATE_KEY = "androidx.enterprise.feedback.APP_STATE_KEY";
    public static final String APP_STATE_SEVERITY = "androidx.enterprise.feedback.APP_STATE_SEVERITY";
    public static final String APP_STATE_MESSAGE = "androidx.enterprise.feedback.APP_STATE_MESSAGE";
    public static final String APP_STATE_DATA = "androidx.enterprise.feedback.APP_STATE_DATA";
    public static final int WHAT_STATE = 1;
    public static final int WHAT_IMMEDIATE_STATE = 2;

    public final ValueHolder holder;
    /**
     * Raw list; every element must be a LogEvent, or the cast in run throws.
     */
    public final List events;
    public final ProxyResultCallback callback;
    public final boolean immediate;

    public ProxyTask(ValueHolder holder, List events, ProxyResultCallback callback, boolean immediate) {
        this.holder = holder;
        this.events = events;
        this.callback = callback;
        this.immediate = immediate;
    }

    @Override
    public void run() {
        final Context context = (Context) holder.a;
        final Map<String, AgentConnection> connections = (Map<String, AgentConnection>) holder.b;
        // Built once and shared by the messages sent to every agent.
        final ArrayList<Bundle> states = new ArrayList<>();
        for (Object event : events) {
            final LogEvent state = (LogEvent) event;
            final Bundle bundle = new Bundle();
            bundle.putString(APP_STATE_KEY, state.key);
            bundle.putInt(APP_STATE_SEVERITY, state.severity);
            bundle.putString(APP_STATE_MESSAGE, state.message);
            bundle.putString(APP_STATE_DATA, state.data);
            states.add(bundle);
        }
        final DevicePolicyManager policyManager = context.getSystemService(DevicePolicyManager.class);
        final List<ResolveInfo> services =
              context.getPackageManager().queryIntentServices(new Intent(ACTION_APP_STATES), 0);
        int agents = 0;
        for (ResolveInfo service : services) {
            final String packageName = service.serviceInfo.packageName;
            // A package passes if any of the three checks holds; all others are skipped without
            // being counted.
            if (!policyManager.isDeviceOwnerApp(packageName) && !policyManager.isProfileOwnerApp(packageName)
                  && !"com.android.vending".equals(packageName)) {
                continue;
            }
            // A separate Message per agent, with what set to WHAT_IMMEDIATE_STATE when immediate
            // is true and to WHAT_STATE otherwise.
            final Message message = Message.obtain(null, immediate ? WHAT_IMMEDIATE_STATE : WHAT_STATE);
            final Bundle data = new Bundle();
            data.putParcelableArrayList(APP_STATES, states);
            message.setData(data);
            // Holding the map's lock across lookup, bind and put keeps two tasks from binding the
            // same package twice; onBindingDied takes the same lock to remove the entry.
            synchronized (connections) {
                AgentConnection connection = connections.get(packageName);
                if (connection == null) {
                    connection = new AgentConnection(context, connections, packageName);
                    final Intent intent = new Intent(ACTION_APP_STATES);
                    intent.setComponent(new ComponentName(packageName, service.serviceInfo.name));
                    // If bindService returns false, the connection is not stored, the message is
                    // dropped and the agent is not counted.
                    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        AppLog.warn("Could not bind to the app states service of %s", packageName);
                        continue;
                    }
                    connections.put(packageName, connection);
                }
                connection.send(message);
            }
            // The count includes agents whose message is still queued, so it counts hand-offs, not
            // deliveries.
            agents++;
        }
        callback.onResult(agents);
    }

    /** A connection to one agent's service; messages wait until it is connected. */
    public static final class AgentConnection implements ServiceConnection {
        public final Context context;
        public final Map<String, AgentConnection> connections;
        public final String packageName;
        public final List<Message> pending = new ArrayList<>();
        /**
         * Null until connected and again after a disconnect; send queues messages while it is
         * null.
         */
        public Messenger messenger;

        public AgentConnection(Context context, Map<String, AgentConnection> connections, String packageName) {
            this.context = context;
            this.connections = connections;
            this.packageName = packageName;
        }

        public synchronized void send(Message message) {
            if (messenger == null) {
                pending.add(message);
                return;
            }
            // A RemoteException is logged and the message is not retried.
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                AppLog.errorWithThrowable(e, "Could not send app states to %s", packageName);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            final List<Message> queued;
            // The queue is copied and cleared under the lock, then sent outside it through send,
            // which takes the lock again for each message.
            synchronized (this) {
                messenger = new Messenger(service);
                queued = new ArrayList<>(pending);
                pending.clear();
            }
            queued.forEach(this::send);
        }

        @Override
        public synchronized void onServiceDisconnected(ComponentName name) {
            // Later messages queue again until the binding reconnects.
            messenger = null;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // Removing the map entry lets the next run bind afresh; unbinding releases this dead
            // binding.
            synchronized (connections) {
                connections.remove(packageName);
            }
            context.unbindService(this);
        }
    }
}
