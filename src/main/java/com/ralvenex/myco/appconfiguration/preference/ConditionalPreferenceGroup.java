/*
 * A preference group that hides itself when the device lacks the system feature named by the
 * requiredFeature attribute in its XML. With no attribute set, or no value for it, the group stays
 * visible.
 */
package com.ralvenex.myco.appconfiguration.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.PreferenceGroup;

public class ConditionalPreferenceGroup extends PreferenceGroup {

    public static final int[] ATTRS = {android.R.attr.requiredFeature};

    public ConditionalPreferenceGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        boolean featureAvailable = true;
        if (attributeSet != null) {
            // Index 0 is requiredFeature because ATTRS has one entry. The array is recycled before
            // the package manager lookup because only the string is needed.
            TypedArray obtainAttributes = context.getResources().obtainAttributes(attributeSet, ATTRS);
            String string = obtainAttributes.getString(0);
            obtainAttributes.recycle();
            if (string != null) {
                featureAvailable = getContext().getPackageManager().hasSystemFeature(string);
            }
        }
        // Without the required feature the group is hidden.
        if (!featureAvailable) {
            setVisible(false);
        }
    }
}
