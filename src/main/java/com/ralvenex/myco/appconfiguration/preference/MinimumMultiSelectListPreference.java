/*
 * A multi-select list preference that reads two custom attributes during construction. It reads an
 * integer at index 0 and a text array at index 1, then turns the array element by element into
 * strings.
 */
package com.ralvenex.myco.appconfiguration.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

public class MinimumMultiSelectListPreference extends MultiSelectListPreference {

    public static final int[] ATTRS = {2130969359, 2130969428};

    public MinimumMultiSelectListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Built without attributes, the preference reads nothing and keeps the base class
        // defaults.
        if (attributeSet == null) {
            return;
        }
        TypedArray obtainAttributes = context.getResources().obtainAttributes(attributeSet, ATTRS);
        // hasValue guards each read, so an attribute left out of the XML is skipped rather than
        // read as a default.
        if (obtainAttributes.hasValue(0)) {
            obtainAttributes.getInt(0, 0);
        }
        if (obtainAttributes.hasValue(1)) {
            CharSequence[] textArray = obtainAttributes.getTextArray(1);
            // A null array is skipped. Otherwise each CharSequence becomes a String at the same
            // position; for example, two entries give a two-element array.
            if (textArray != null) {
                int length = textArray.length;
                String[] strArr = new String[length];
                for (int i = 0; i < length; i++) {
                    strArr[i] = textArray[i].toString();
                }
            }
        }
        obtainAttributes.recycle();
    }
}
