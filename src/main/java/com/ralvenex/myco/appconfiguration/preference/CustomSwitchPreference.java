/*
 * A SwitchPreference built from XML. It reads the maxLines attribute during construction and
 * recycles the attribute array; all switching behaviour comes from the base class.
 */
package com.ralvenex.myco.appconfiguration.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

public class CustomSwitchPreference extends SwitchPreference {

    public static final int[] ATTRS = {android.R.attr.maxLines};

    public CustomSwitchPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (attributeSet != null) {
            // This runs only when the preference is inflated with attributes; a null set skips the
            // lookup.
            TypedArray obtainAttributes = context.getResources().obtainAttributes(attributeSet, ATTRS);
            obtainAttributes.getInt(0, 0);
            obtainAttributes.recycle();
        }
    }
}
