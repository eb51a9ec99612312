/*
 * A dialog preference for a time whose XML default value is returned as a string, so the default
 * is kept as text rather than turned into a number.
 */
package com.ralvenex.myco.appconfiguration.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class TimePickerPreference extends DialogPreference {
    public TimePickerPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getContext().getString(android.R.string.ok);
        getContext().getString(android.R.string.cancel);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray typedArray, int i) {
        // TypedArray.getString gives null when the attribute at index i has no value, so the
        // preference then has no default.
        return typedArray.getString(i);
    }
}
