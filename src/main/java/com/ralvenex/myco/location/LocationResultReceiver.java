/*
 * Turns a location result bundle into typed records. It checks the result code and reads a
 * parcelable list of per-location bundles. It picks a record class from each bundle's type code
 * and fills in the fields the constructors don't read. Subclasses get the finished list through
 * onLocationsReceived, which is called only on success.
 */
package com.ralvenex.myco.location;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

abstract class LocationResultReceiver extends ResultReceiver {
    /** Receives the location records of a successful result. */
    protected abstract void onLocationsReceived(LocationList locationList);

    protected LocationResultReceiver() {
        // A null handler lets onReceiveResult run on whichever thread delivers the result, so
        // subclasses must not assume the main thread.
        super(null);
    }

    @Override // android.os.ResultReceiver
    public final void onReceiveResult(int resultCode, Bundle bundle) {
        super.onReceiveResult(resultCode, bundle);
        // Only result code 1 is success; any other code logs an error and the subclass callback is
        // never called.
        if (1 != resultCode) {
            Log.e("GetLocationsRequest", "Location request failed.");
            return;
        }
        LocationList locationList = new LocationList();
        // A missing list still reaches the callback as an empty LocationList. Each element is cast
        // to Bundle, so a non-Bundle element would throw.
        ArrayList parcelableArrayList = bundle.getParcelableArrayList("com.ralvenex.myco.location.extra.LOCATION_LIST");
        if (parcelableArrayList != null) {
            Iterator it = parcelableArrayList.iterator();
            while (it.hasNext()) {
                Bundle locationBundle = (Bundle) it.next();
                // Type 1 is IR, 2 is DECT location, 3 is WiFi and 4 is DECT base station. Any
                // other value, including 0 when the extra is absent, is silently skipped.
                int locationType = locationBundle.getInt("com.ralvenex.myco.location.extra.LOCATION_TYPE");
                if (locationType != 1) {
                    if (locationType != 2) {
                        if (locationType != 3) {
                            if (locationType == 4) {
                                locationList.add(new DectBaseStation(locationBundle));
                            }
                        } else {
                            WifiAccessPoint wifiAccessPoint = new WifiAccessPoint(locationBundle);
                            // RSSI falls back to -127 when the extra is missing.
                            wifiAccessPoint.rssi = -127;
                            wifiAccessPoint.rssi = locationBundle.getInt("com.ralvenex.myco.location.extra.RSSI", wifiAccessPoint.rssi);
                            locationList.add(wifiAccessPoint);
                        }
                    } else {
                        locationList.add(new DectLocation(locationBundle));
                    }
                } else {
                    IrLocation irLocation = new IrLocation(locationBundle);
                    // The constructor does not read zone or lost, so they are set here, defaulting
                    // to 0 and false.
                    irLocation.zone = locationBundle.getInt("com.ralvenex.myco.location.extra.ZONE_LOCATION", 0);
                    irLocation.lost = locationBundle.getBoolean("com.ralvenex.myco.location.extra.IS_LOST", false);
                    locationList.add(irLocation);
                }
            }
        }
        onLocationsReceived(locationList);
    }
}
