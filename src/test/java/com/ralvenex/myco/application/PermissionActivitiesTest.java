/*
 * Robolectric tests of the activities that ask for runtime permissions. request() starts the
 * request dialog activity with the permissions and the rationale flag as extras. The tests then
 * check the system request it makes, the settings dialog shown when a rationale is due, and the
 * cases where it finishes at once: no permissions, a lone notification permission below API 33,
 * and the info dialog activity. An empty permission name makes creation throw.
 */
package com.ralvenex.myco.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivitiesTest {
    static final String CAMERA = "android.permission.CAMERA";

    /**
     * A null array leaves the permission extra out, so the activity sees it missing rather than
     * empty.
     */
    static PermissionRequestDialogActivity request(boolean showRationale, String... permissions) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionRequestDialogActivity.class);
        if (permissions != null) {
            intent.putExtra("extra_permission_to_check", permissions);
        }
        intent.putExtra("extra_show_rationale", showRationale);
        // Only create() runs, so everything checked must happen in onCreate or in calls the test
        // makes itself.
        return Robolectric.buildActivity(PermissionRequestDialogActivity.class, intent).create().get();
    }

    @Test
    public void requestsPermissionsThatNeedNoRationaleAndClosesOnTheAnswer() {
        final PermissionRequestDialogActivity activity = request(false, CAMERA);
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity is expected to use request code 42 and to finish once a result for it
        // arrives.
        assertEquals(42, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        activity.onRequestPermissionsResult(42, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheSettingsDialogWhenARationaleIsDue() {
        // Once a rationale is reported due for the camera, the activity finishes at once unless
        // extra_show_rationale is set.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue("without extra_show_rationale it only closes", request(false, CAMERA).isFinishing());

        final PermissionRequestDialogActivity activity = request(true, CAMERA);
        // dialog is the activity's own field, read directly to check its text and buttons.
        assertTrue(activity.dialog.isShowing());
        assertEquals("This app needs a permission that was denied. It can be granted in the app settings.\n\n"
              + "Open the settings to allow it?",
              ((TextView) activity.dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Cancel", activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started activity is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries the app's package as a package: URI, so it opens the detail
        // page of this app.
        assertEquals("package:com.ralvenex.myco.oemconfig", settings.getData().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAnEmptyPermissionAndClosesWithoutPermissions() {
        // The exception escapes the activity's creation, so it surfaces through request() itself.
        assertThrows(IllegalArgumentException.class, () -> request(false, CAMERA, ""));
        assertTrue(request(false, (String[]) null).isFinishing());
        // With SDK_INT set to 32, the notification permission leaves the activity nothing to ask
        // for.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        assertTrue("below API 33 a lone notification permission leaves nothing to request",
              request(false, "android.permission.POST_NOTIFICATIONS").isFinishing());
    }

    @Test
    public void theInfoDialogClosesItself() {
        // The info activity finishes during onCreate with no further input.
        assertTrue(Robolectric.buildActivity(PermissionInfoDialogActivity.class).create().get().isFinishing());
    }
}
