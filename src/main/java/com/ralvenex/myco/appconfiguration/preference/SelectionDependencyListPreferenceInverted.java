/*
 * Reverses its parent's rule: dependents are disabled while the value equals listSelector and
 * enabled otherwise. The parent's setValue calls this override when notifying dependents.
 */
package com.ralvenex.myco.appconfiguration.preference;

import android.content.Context;
import android.util.AttributeSet;

public class SelectionDependencyListPreferenceInverted extends SelectionDependencyListPreference {
    public SelectionDependencyListPreferenceInverted(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean shouldDisableDependents() {
        return !super.shouldDisableDependents();
    }
}
