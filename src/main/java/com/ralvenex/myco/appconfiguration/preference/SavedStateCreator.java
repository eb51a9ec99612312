/*
 * Creates NumberPickerPreference.SavedState from a parcel and makes typed arrays of it. It is
 * installed as that class's CREATOR, which the parcel framework uses to rebuild saved state.
 */
package com.ralvenex.myco.appconfiguration.preference;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        return new NumberPickerPreference.SavedState(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new NumberPickerPreference.SavedState[i];
    }
}
