package bundles;

import android.os.Bundle;

import com.ralvenex.myco.profile.Profile;

/** Reads the profile of a profile result with the typed read of API 33. */
public final class BundleReader {
    public static final String PROFILE_KEY = "com.ralvenex.myco.profile.extra.PROFILE";

    /**
     * Needs API 33 or later; the bundle must not be null.
     */
    public static Profile getParcelable(Bundle bundle) {
        return bundle.getParcelable(PROFILE_KEY, Profile.class);
    }
}
