/*
 * Passes the permission rationale question straight to the activity and returns its answer
 * unchanged, nothing added.
 */
package permission;

import android.app.Activity;

/** Permission rationale question on API 32. */
public final class PermissionCompatApi32 {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
