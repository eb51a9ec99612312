/*
 * Base for location records with a numeric location ID and a special-location flag. Both are read
 * in the constructor, and the text form appends the flag before the shared fields.
 */
package com.ralvenex.myco.location;

import android.os.Bundle;

public abstract class SpecialLocationRecord extends LocationRecord {
    public final int locationId;
    public final boolean specialLocation;

    public SpecialLocationRecord(Bundle bundle) {
        super(bundle);
        // Missing extras give locationId 0 and specialLocation false.
        this.locationId = bundle.getInt("com.ralvenex.myco.location.extra.LOCATION_ID");
        this.specialLocation = bundle.getBoolean("com.ralvenex.myco.location.extra.SPECIAL_LOCATION");
    }

    @Override // com.ralvenex.myco.location.LocationRecord
    public String toString() {
        StringBuilder sb = new StringBuilder(" SpecialLocation=");
        sb.append(this.specialLocation ? "yes" : "no");
        sb.append(super.toString());
        return sb.toString();
    }
}
