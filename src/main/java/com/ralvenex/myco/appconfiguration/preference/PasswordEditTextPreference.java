/*
 * An EditTextPreference created from XML attributes; it adds no behaviour to the base text
 * preference.
 */
package com.ralvenex.myco.appconfiguration.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

public class PasswordEditTextPreference extends EditTextPreference {
    public PasswordEditTextPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
