/*
 * WiFi access point record that prints its identifier as BSSID along with an RSSI set after
 * construction.
 */
package com.ralvenex.myco.location;

import android.os.Bundle;

public final class WifiAccessPoint extends AccessPointRecord {
    /**
     * Set by the result receiver, which uses -127 when the bundle has no RSSI.
     */
    public int rssi;

    public WifiAccessPoint(Bundle bundle) {
        super(bundle);
    }

    @Override // com.ralvenex.myco.location.LocationRecord
    public final String toString() {
        StringBuilder sb = new StringBuilder("WifiAccessPoint BSSID=");
        sb.append(this.identifier);
        sb.append(" RSSI=");
        sb.append(this.rssi);
        sb.append(super.toString());
        return sb.toString();
    }
}
