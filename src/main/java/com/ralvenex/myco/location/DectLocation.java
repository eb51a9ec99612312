/*
 * DECT location record whose text form puts the numeric location ID before the special-location
 * flag and the shared fields.
 */
package com.ralvenex.myco.location;

import android.os.Bundle;

public final class DectLocation extends SpecialLocationRecord {
    public DectLocation(Bundle bundle) {
        super(bundle);
    }

    @Override // com.ralvenex.myco.location.SpecialLocationRecord, com.ralvenex.myco.location.LocationRecord
    public final String toString() {
        return "DectLocation ID=" + this.locationId + super.toString();
    }
}
