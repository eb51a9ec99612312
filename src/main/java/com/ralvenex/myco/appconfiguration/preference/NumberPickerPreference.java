/*
 * A dialog preference for an integer. Its minimum comes from the min attribute, and its XML
 * default is read as an int, 0 when absent. The nested SavedState carries one int after the base
 * state through a parcel, and SavedStateCreator rebuilds it from that parcel.
 */
package com.ralvenex.myco.appconfiguration.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

public class NumberPickerPreference extends DialogPreference {

    public static final int[] ATTRS = {android.R.attr.max, android.R.attr.min};

    /**
     * Stays 0 unless min is set, because the attribute read falls back to the current value.
     */
    public int minValue;

    public NumberPickerPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getContext().getString(android.R.string.ok);
        getContext().getString(android.R.string.cancel);
        if (attributeSet == null) {
            return;
        }
        TypedArray obtainAttributes = context.getResources().obtainAttributes(attributeSet, ATTRS);
        // Index 1 is min because ATTRS lists max first and min second.
        this.minValue = obtainAttributes.getInt(1, this.minValue);
        obtainAttributes.getInt(0, Integer.MAX_VALUE);
        obtainAttributes.recycle();
    }

    @Override
    public final Object onGetDefaultValue(TypedArray typedArray, int i) {
        return Integer.valueOf(typedArray.getInt(i, 0));
    }

    public static class SavedState extends Preference.BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        public final int value;

        /**
         * Reads the int after the base state, in the same order writeToParcel writes it; changing
         * one order without the other misreads the value.
         */
        public SavedState(Parcel parcel) {
            super(parcel);
            this.value = parcel.readInt();
        }

        @Override
        public final void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeInt(this.value);
        }
    }
}
