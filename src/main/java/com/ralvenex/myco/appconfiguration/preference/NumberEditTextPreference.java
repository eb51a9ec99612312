/*
 * A text preference for whole numbers that replaces unacceptable input with a default from XML
 * whenever text is set. Construction reads a zero-allowed flag at index 0 and the default string
 * at index 1. It then passes the strings at indexes 3 and 2 through parseIntOrDefault.
 */
package com.ralvenex.myco.appconfiguration.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.EditTextPreference;

public class NumberEditTextPreference extends EditTextPreference {

    public static final int[] ATTRS = {2130968626, 2130968987, 2130969345, 2130969357};
    /**
     * Empty when the XML gives no default. It stays null when the preference is built without
     * attributes, and setText then stores null for rejected input.
     */
    public String defaultValue;
    public boolean zeroAllowed;

    public NumberEditTextPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (attributeSet != null) {
            TypedArray obtainAttributes = context.getResources().obtainAttributes(attributeSet, ATTRS);
            // When the attribute is absent, zero is not allowed, so "0" is replaced.
            this.zeroAllowed = obtainAttributes.getBoolean(0, false);
            String string = obtainAttributes.getString(1);
            if (string == null) {
                string = "";
            }
            this.defaultValue = string;
            parseIntOrDefault(obtainAttributes.getString(3));
            parseIntOrDefault(obtainAttributes.getString(2));
            obtainAttributes.recycle();
        }
    }

    /**
     * Returns -1 for null or unparsable text and logs the unparsable case. For example, "42" gives
     * 42, while "4x" logs and gives -1.
     */
    public static int parseIntOrDefault(String str) {
        try {
            if (str != null) {
                return Integer.parseInt(str);
            }
            return -1;
        } catch (NumberFormatException e) {
            Log.e("NumberEditTextPreference", e.getMessage() + " Could not parse String to Integer for the specified value: " + str);
            return -1;
        }
    }

    @Override
    public final void setText(String str) {
        // Null or empty text, "0" when zero is not allowed, non-integers, and any value of 65535
        // or more are all replaced by defaultValue. For example, with default "5060", "70000" and
        // "abc" store "5060", while "-3" and "8080" are kept.
        if (TextUtils.isEmpty(str)) {
            str = this.defaultValue;
        } else if ("0".equals(str) && !this.zeroAllowed) {
            str = this.defaultValue;
        } else {
            try {
                if (65535 <= Integer.parseInt(str)) {
                    str = this.defaultValue;
                }
            } catch (NumberFormatException unused) {
                str = this.defaultValue;
            }
        }
        super.setText(str);
    }
}
