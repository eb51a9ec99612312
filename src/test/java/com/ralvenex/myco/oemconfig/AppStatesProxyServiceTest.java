/*
 * Checks that the proxy service forwards app states from SET_STATES intents to an EMM agent's app
 * states service. setUp registers a fake agent component that answers the APP_STATES action and
 * makes the agent's package the device owner. It binds that component to a Messenger whose
 * main-looper handler records each message's what and its state bundles. send builds the intent,
 * starts the service through ServiceHost, waits for the service's executor to finish its tasks,
 * and then idles the main looper so the Messenger's handler runs.
 */
package com.ralvenex.myco.oemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.myco.application.state.AscomAppState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStatesProxyServiceTest {
    static final ComponentName AGENT = new ComponentName("com.example.emm", "com.example.emm.AppStatesService");

    ServiceHost host;
    /**
     * One entry per message the agent gets, holding message.what; receivedStates flattens the
     * state bundles of all messages in arrival order.
     */
    final List<Integer> received = new ArrayList<>();
    final List<Bundle> receivedStates = new ArrayList<>();

    @Before
    public void setUp() {
        host = new ServiceHost();
        shadowOf(host.app.getPackageManager()).addServiceIfNotPresent(AGENT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForService(AGENT,
              new IntentFilter("androidx.enterprise.feedback.action.APP_STATES"));
        shadowOf(host.app.getSystemService(DevicePolicyManager.class))
              .setDeviceOwner(new ComponentName(AGENT.getPackageName(), "com.example.emm.Admin"));
        // The EMM agent's app states service, standing in as a bound Messenger.
        final Messenger agent = new Messenger(new Handler(Looper.getMainLooper(), message -> {
            received.add(message.what);
            // A message whose data lacks this list would make addAll throw inside the handler.
            receivedStates.addAll(message.getData().getParcelableArrayList(
                  "androidx.enterprise.feedback.APP_STATES", Bundle.class));
            return true;
        }));
        shadowOf(host.app).setComponentNameAndServiceForBindService(AGENT, agent.getBinder());
    }

    /**
     * Builds an AscomAppState by writing key, severity, message and data into a Parcel and reading
     * it back through CREATOR; the write order is the order the fields are fed to
     * createFromParcel.
     */
    static AscomAppState state(String key, int severity, String message, String data) {
        final Parcel parcel = Parcel.obtain();
        parcel.writeString(key);
        parcel.writeInt(severity);
        parcel.writeString(message);
        parcel.writeString(data);
        // Rewinds the parcel so createFromParcel starts reading at the first written field.
        parcel.setDataPosition(0);
        return AscomAppState.CREATOR.createFromParcel(parcel);
    }

    AppStatesProxyService send(String tag, Parcelable[] states, boolean immediate) throws Exception {
        final Intent intent = new Intent("com.ralvenex.myco.application.state.action.SET_STATES");
        intent.setClass(host.app, AppStatesProxyService.class);
        // A null tag or null states leaves that extra out of the intent entirely, which is how the
        // incomplete-intent test builds its cases.
        if (tag != null) {
            intent.putExtra("com.ralvenex.myco.application.state.extra.APP_TAG", tag);
        }
        if (states != null) {
            intent.putExtra("com.ralvenex.myco.application.state.extra.STATES", states);
        }
        intent.putExtra("com.ralvenex.myco.application.state.extra.SEND_IMMEDIATE", immediate);
        final AppStatesProxyService service = host.start(intent);
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) service.executorHolder.c;
        // Polls at most 100 times, 20 ms apart (about two seconds), until the completed count
        // catches up with the submitted count; on timeout it simply goes on.
        for (int i = 0; i < 100 && executor.getCompletedTaskCount() < executor.getTaskCount(); i++) {
            Thread.sleep(20);
        }
        // Delivers the messages the service posted to the agent's Messenger, whose handler runs on
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void statesReachTheAgentAsKeyedAppStates() throws Exception {
        final AppStatesProxyService service = send("tag", new Parcelable[]{
              state("wifi", 1, "no network", "ssid=x"), state("battery", 0, "ok", null)}, true);
        // An immediate send arrives as one message with what 2; the later non-immediate send adds
        // what 1, giving [2, 1].
        assertEquals(List.of(2), received);
        // The agent's key is the tag and the state key joined by a colon: "tag" and "wifi" give
        // "tag:wifi".
        assertEquals("tag:wifi", receivedStates.get(0).getString("androidx.enterprise.feedback.APP_STATE_KEY"));
        // Severity arrives one higher than sent: 1 becomes 2 here, and the battery state's 0
        // becomes 1 below.
        assertEquals(2, receivedStates.get(0).getInt("androidx.enterprise.feedback.APP_STATE_SEVERITY"));
        assertEquals("no network", receivedStates.get(0).getString("androidx.enterprise.feedback.APP_STATE_MESSAGE"));
        assertEquals("ssid=x", receivedStates.get(0).getString("androidx.enterprise.feedback.APP_STATE_DATA"));
        assertEquals(1, receivedStates.get(1).getInt("androidx.enterprise.feedback.APP_STATE_SEVERITY"));
        // ServiceHost numbers start ids from 1, so the first command stops with id 1 and the
        // second with id 2.
        assertEquals(1, shadowOf(service).getStopSelfId());

        send("tag", new Parcelable[]{state("wifi", 0, "fine", null)}, false);
        assertEquals(List.of(2, 1), received);
        assertEquals(2, shadowOf(service).getStopSelfId());
        // Both sends go through a single bound connection to the agent.
        assertEquals("one connection per agent", 1, shadowOf(host.app).getBoundServiceConnections().size());
    }

    @Test
    public void incompleteIntentsAndOverlongKeysAreOnlyLogged() throws Exception {
        // The three calls cover a missing tag, missing states and a 97-character state key, and
        // none of them may reach the agent.
        final AppStatesProxyService service = send(null, new Parcelable[]{state("wifi", 0, "m", null)}, true);
        send("tag", null, true);
        send("tag", new Parcelable[]{state("k".repeat(97), 0, "m", null)}, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
        // None of the three calls stopped the service.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
