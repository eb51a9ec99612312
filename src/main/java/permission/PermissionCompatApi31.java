/*
 * Answers whether to show a rationale before requesting a permission by asking the activity
 * directly.
 */
package permission;

import android.app.Activity;

/** Permission rationale question on API 31. */
public final class PermissionCompatApi31 {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
