/*
 * Location record that adds a string identifier, read from the bundle's ID extra, to the shared
 * fields.
 */
package com.ralvenex.myco.location;

import android.os.Bundle;

public abstract class AccessPointRecord extends LocationRecord {
    public final String identifier;

    public AccessPointRecord(Bundle bundle) {
        super(bundle);
        this.identifier = bundle.getString("com.ralvenex.myco.location.extra.ID");
    }
}
