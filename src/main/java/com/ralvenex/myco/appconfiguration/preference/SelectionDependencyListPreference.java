/*
 * A list preference whose dependents stay enabled only while its value equals the listSelector
 * string from XML. It notifies them whenever its value changes.
 */
package com.ralvenex.myco.appconfiguration.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class SelectionDependencyListPreference extends ListPreference {

    public static final int[] ATTRS = {android.R.attr.listSelector};

    /**
     * Null when the attribute is absent or the preference is built without attributes; dependents
     * are then enabled only while the value is also null.
     */
    public String listSelector;

    public SelectionDependencyListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (attributeSet != null) {
            TypedArray obtainAttributes = context.getResources().obtainAttributes(attributeSet, ATTRS);
            this.listSelector = obtainAttributes.getString(0);
            obtainAttributes.recycle();
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        // Example: with listSelector "on", the value "on" returns false, so dependents stay
        // enabled, while "off" disables them.
        return !TextUtils.equals(getValue(), this.listSelector);
    }

    @Override
    public final void setValue(String str) {
        // The old value is captured before super.setValue, so the change test compares against it.
        // notifyDependencyChange is called only when the value actually changed.
        String previous = getValue();
        super.setValue(str);
        if (!TextUtils.equals(str, previous)) {
            notifyDependencyChange(shouldDisableDependents());
        }
    }
}
