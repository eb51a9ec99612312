/*
 * Stores a parsed text value into a bundle under a fixed key: as a string when kind is 0, and as a
 * boolean for any other kind.
 */
package com.ralvenex.myco.appconfiguration;

import android.os.Bundle;

import java.util.function.Consumer;

/**
 * Lambda wrapper used to set parsed values as different object types.
 */
public final class BundleValueSetter implements Consumer<String> {

    public final int kind;
    public final Bundle bundle;
    public final String key;

    public BundleValueSetter(Bundle bundle, String key, int kind) {
        this.kind = kind;
        this.bundle = bundle;
        this.key = key;
    }


    @Override
    public void accept(String value) {
        switch (kind) {
            case 0: // string value
                bundle.putString(key, value);
                break;
            default: // boolean value
                // Only the exact lowercase strings pass, so "TRUE" or "yes" is dropped silently
                // and the key stays unset.
                if ("false".equals(value) || "true".equals(value)) {
                    bundle.putBoolean(key, Boolean.parseBoolean(value));
                }
        }
    }
}
