/*
 * Groups a profile receiver interface, source-only annotations and a ResultReceiver for profile
 * results. The receiver reads result code 1 as carrying a Profile in its bundle and logs any code
 * other than 0 or 1 as unknown. Every path ends in the catch, which logs the exception and
 * returns.
 */
package com.ralvenex.myco.profile;

import bundles.BundleReader;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ProfileSubscriptionManager {

    public interface ProfileReceiver {}

    @TargetApi(33)
    public static final class ActiveProfileResultReceiver extends ResultReceiver {

        @Override
        public final void onReceiveResult(int resultCode, Bundle data) {
            try {
                // Every branch throws, so each result ends in the catch below
                if (resultCode == 0) {
                    throw null;
                }
                if (resultCode == 1) {
                    // Profile's class loader is set on the bundle so the parcelled Profile can be
                    // rebuilt from it.
                    data.setClassLoader(Profile.class.getClassLoader());
                    Profile profile = (Profile) BundleReader.getParcelable(data);
                    throw null;
                }
                Log.w("Profile", "Received unknown result code: " + resultCode);
                throw null;
            } catch (Exception e) {
                Log.e("Profile", "Uncaught exception in ProfileReceiver", e);
                return;
            }
        }

        protected ActiveProfileResultReceiver() {
            // No Handler is given, so results are delivered on whichever thread calls send.
            super(null);
        }

        /**
         * SOURCE retention means these annotations are dropped at compile time and cannot be seen
         * at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface GetProfileResult {}
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProfileState {}
}
