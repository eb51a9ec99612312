/*
 * A PreferenceCategory created from XML attributes; it adds no behaviour to the base category.
 */
package com.ralvenex.myco.appconfiguration.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

public class MultiLinePreferenceCategory extends PreferenceCategory {
    public MultiLinePreferenceCategory(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
