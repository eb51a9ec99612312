/*
 * Infrared location record. The result receiver sets its zone and lost fields after construction,
 * and its text form prints the ID as four uppercase hex digits.
 */
package com.ralvenex.myco.location;

import android.os.Bundle;

import java.util.Locale;

public final class IrLocation extends SpecialLocationRecord {
    public boolean lost;
    public int zone;

    public IrLocation(Bundle bundle) {
        super(bundle);
    }

    @Override // com.ralvenex.myco.location.SpecialLocationRecord, com.ralvenex.myco.location.LocationRecord
    public final String toString() {
        StringBuilder sb = new StringBuilder("IrLocation ID=");
        sb.append(String.format(Locale.US, "0x%04X", this.locationId));
        sb.append(" Zone=");
        String str = "no";
        sb.append(this.zone > 0 ? "yes" : "no");
        boolean hasZone = this.zone > 0;
        boolean isLost = this.lost;
        if (hasZone) {
            sb.append(" Timeout=");
            // A lost record always prints Timeout=0. For example, zone 30 not lost gives "Zone=yes
            // Timeout=30 Lost=no", and zone 30 lost gives "Zone=yes Timeout=0 Lost=yes".
            sb.append(!isLost ? this.zone : 0);
        }
        sb.append(" Lost=");
        if (isLost) {
            str = "yes";
        }
        sb.append(str);
        sb.append(super.toString());
        return sb.toString();
    }
}
