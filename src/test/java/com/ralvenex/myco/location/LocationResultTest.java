/*
 * Robolectric test of the location result receiver: a result sent with code 1 reaches
 * onLocationsReceived as a list of locations built from the bundles, while code 2 delivers
 * nothing. A Wi-Fi entry with no RSSI extra comes back with an RSSI of -127.
 */
package com.ralvenex.myco.location;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationResultTest {
    @Test
    public void aLocationResultIsDeliveredAndAMissingRssiIsTheWeakest() {
        final List<LocationList> received = new ArrayList<>();
        final LocationResultReceiver receiver = new LocationResultReceiver() {
            @Override
            protected void onLocationsReceived(LocationList locationList) {
                received.add(locationList);
            }
        };
        final Bundle wifi = new Bundle();
        // Type 3 makes the entry a WifiAccessPoint, as the cast below requires.
        wifi.putInt("com.ralvenex.myco.location.extra.LOCATION_TYPE", 3);
        wifi.putString("com.ralvenex.myco.location.extra.ID", "aa:bb");
        final Bundle result = new Bundle();
        result.putParcelableArrayList("com.ralvenex.myco.location.extra.LOCATION_LIST", new ArrayList<>(List.of(wifi)));
        // Code 2 is sent first, then 1; only one callback may follow.
        receiver.send(2, result);
        receiver.send(1, result);
        assertEquals(1, received.size());
        assertEquals(-127, ((WifiAccessPoint) received.get(0).get(0)).rssi);
    }
}
