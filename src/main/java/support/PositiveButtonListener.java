/*
 * Reacts to a dialog button by opening this app's details screen in the system settings, then
 * running the callback, whichever dialog or button index it gets.
 */
package support;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens the app's details in the settings, where a denied permission can be granted. */
public final class PositiveButtonListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final Runnable callback;

    public PositiveButtonListener(Activity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A package URI built from the activity's own package name picks the app whose details
        // open.
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
              Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
        callback.run();
    }
}
