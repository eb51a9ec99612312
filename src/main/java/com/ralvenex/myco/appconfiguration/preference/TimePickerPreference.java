package com.ralvenex.myco.appconfiguration.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class TimePickerPreference extends DialogPreference {
    public TimePickerPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        b.getString(android.R.string.ok);
        b.getString(android.R.string.cancel);
    }

    @Override
    public final Object g(TypedArray typedArray, int i) {
        return typedArray.getString(i);
    }
}
