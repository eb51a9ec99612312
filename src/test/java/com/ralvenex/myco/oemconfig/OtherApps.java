package com.ralvenex.myco.oemconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stands in for the other apps of the device: the restrictions their manifests declare, the
 * managed configuration of this app, and their answers to SET_PARAMETERS.
 */
public final class OtherApps extends RestrictionsManager {
    /**
     * Restrictions that each package's manifest declares; a package missing from the map counts as
     * not installed.
     */
    public final Map<String, List<RestrictionEntry>> manifests = new HashMap<>();
    /**
     * Null stands for no managed configuration.
     */
    public Bundle managedConfiguration;

    public OtherApps(Context context) {
        super(context, null);
    }

    /**
     * Replaces the restrictions service on the app's base context, so that getSystemService
     * returns this object.
     */
    public static OtherApps install(Application app) {
        final OtherApps apps = new OtherApps(app);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.RESTRICTIONS_SERVICE, apps);
        return apps;
    }

    /** Each call gives new entries, as Android parses the manifest each time. */
    @Override
    public List<RestrictionEntry> getManifestRestrictions(String packageName) {
        // An unknown package throws, so calls for packages the test has not declared fail loudly.
        if (!manifests.containsKey(packageName)) {
            throw new IllegalArgumentException("No such package " + packageName);
        }
        // A parcel round trip gives new entries each call, so the code under test can change them
        // without touching the map.
        final Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(manifests.get(packageName));
        parcel.setDataPosition(0);
        final List<RestrictionEntry> copy = parcel.createTypedArrayList(RestrictionEntry.CREATOR);
        parcel.recycle();
        return copy;
    }

    /** A new bundle each call, as Android reads the configuration each time. */
    @Override
    public Bundle getApplicationRestrictions() {
        // Deep copy, so changes made by the code under test never reach the test's bundle.
        return managedConfiguration == null ? null : managedConfiguration.deepCopy();
    }

    /** The SET_PARAMETERS broadcasts sent so far. */
    public static List<Intent> sentParameters(Application app) {
        // In the order they were sent, and across the whole test.
        final List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.ralvenex.myco.appconfiguration.SET_PARAMETERS".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** The package's answer to a SET_PARAMETERS broadcast. */
    public static void answer(Intent setParameters, int resultCode) {
        final Bundle extra = setParameters.getBundleExtra("bundle_extra");
        // The broadcast must carry bundle_extra with a result_callback; the given code is sent
        // back with an empty bundle.
        extra.getParcelable("result_callback", ResultReceiver.class).send(resultCode, new Bundle());
    }

    public static RestrictionEntry entry(int type, String key) {
        return new RestrictionEntry(type, key);
    }
}
