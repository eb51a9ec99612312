package com.ralvenex.myco.oemconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Hosts the app in Robolectric the way Android would: starts the manifest's providers, delivers
 * broadcasts, and creates and starts the services that the app starts.
 */
public final class ServiceHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, created by the first start and reused by later ones.
     */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Raised by every start, so each start gets an id one higher than the start before it.
     */
    public int startId;

    public ServiceHost() {
        // Android names the app's process after its package; WorkManager runs work only there.
        app.getApplicationInfo().processName = app.getPackageName();
        // Each test is a new start of the app: the startup and WorkManager singletons of an earlier
        // test are dropped, as a new process would not have them.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // Runs the manifest's androidx.startup initializers as at process start; it must follow
        // the clearing above, or the old singletons would be reused.
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    /** Sends a broadcast to the manifest's receivers and runs every service it starts. */
    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        run();
    }

    /** Creates and starts each service that was started, until none is left. */
    public void run() {
        // Lets the receivers run first, so the services they start are queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            start(intent);
            // A started service may start others, so the loop runs until none is left.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public <T extends Service> T start(Intent intent) {
        // The intent must name its component; the class is looked up by that name.
        final String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        try {
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // withIntent makes onStartCommand see this intent, not the one the service was created
        // with.
        controller.withIntent(intent).startCommand(0, ++startId);
        // Unchecked cast: the caller's type must match the service named in the intent.
        return (T) controller.get();
    }

    /** Waits up to ten seconds for the unique work of that name to finish, and returns its infos. */
    public List<WorkInfo> awaitWork(String name) throws Exception {
        List<WorkInfo> infos = null;
        // 200 rounds of 50 ms make ten seconds. When time runs out, the last infos are returned
        // even if unfinished, or empty if there are none.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
            if (!infos.isEmpty() && infos.stream().allMatch(info -> info.getState().isFinished())) {
                break;
            }
            Thread.sleep(50);
        }
        return infos;
    }

    /** Lets the app's clock run on, so that delayed messages of its handler threads are handled. */
    public void advance(long millis) {
        // Moves the clock first, so delayed messages are due before the loopers are idled.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Loopers of threads that have ended are skipped.
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }
}
