/*
 * Reads a Parcelable by key with the class-typed getParcelable, which needs API 33.
 */
package compat;

import android.os.Bundle;
import android.os.Parcelable;

/** Typed bundle reads of API 33. */
public final class BundleHelper {
    public static Parcelable getParcelable(Bundle bundle, String key) {
        return bundle.getParcelable(key, Parcelable.class);
    }
}
