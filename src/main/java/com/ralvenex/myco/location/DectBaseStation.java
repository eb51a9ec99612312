/*
 * DECT base station record that prints its identifier as PARI ahead of the shared sequence,
 * last-seen and timestamp fields.
 */
package com.ralvenex.myco.location;

import android.os.Bundle;

public final class DectBaseStation extends AccessPointRecord {
    public DectBaseStation(Bundle bundle) {
        super(bundle);
    }

    @Override // com.ralvenex.myco.location.LocationRecord
    public final String toString() {
        return "DectBaseStation PARI=" + this.identifier + super.toString();
    }
}
