/*
 * A password edit preference built with null context and attributes, whose final click handler
 * always throws instead of acting.
 */
package com.ralvenex.myco.appconfiguration.preference.list;

import com.ralvenex.myco.appconfiguration.preference.PasswordEditTextPreference;

public class ListItemPasswordPreference extends PasswordEditTextPreference {

    protected ListItemPasswordPreference() {
        super(null, null);
    }

    @Override
    public final void onClick() {
        throw null;
    }
}
