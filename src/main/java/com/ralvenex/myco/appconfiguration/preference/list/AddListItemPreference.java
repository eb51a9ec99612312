/*
 * A preference whose constructor reads android:gravity from its XML attributes, defaulting to
 * bottom, and whose persistence flag can't be changed through setPersistent.
 */
package com.ralvenex.myco.appconfiguration.preference.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.preference.Preference;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AddListItemPreference extends Preference {
    // A single-entry array, so index 0 in the obtained TypedArray refers to android:gravity.
    public static final int[] GRAVITY_ATTRS = { android.R.attr.gravity };

    public AddListItemPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (null != attrs) {
            final TypedArray a = context.getResources().obtainAttributes(attrs, GRAVITY_ATTRS);
            // the gravity value is read but not used
            a.getInt(0, Gravity.BOTTOM);
            // Recycling has to come after the read, because the TypedArray can't be used once it
            // is recycled.
            a.recycle();
        }
    }

    // The empty final body makes every setPersistent call a no-op, and subclasses can't override
    // it.
    @SuppressWarnings("EmptyMethod")
    @Override
    public final void setPersistent(final boolean persistent) {
    }

}
