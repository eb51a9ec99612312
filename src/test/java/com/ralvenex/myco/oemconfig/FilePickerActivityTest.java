/*
 * Drives FilePickerActivity through one pick. Creating the activity must request text/xml content
 * with GET_CONTENT. The test then registers a document under a content Uri, returns that Uri as
 * the activity result and reads the latest toast, which reports whether the document was applied.
 * A cancelled pick leaves no toast, and the activity must be finishing in all three cases.
 */
package com.ralvenex.myco.oemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.UserHandle;

import com.ralvenex.myco.appconfiguration.ConfigStore;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {
    static String pick(String document, int resultCode) {
        final Activity activity = Robolectric.buildActivity(FilePickerActivity.class).create().get();
        // The request is already pending right after create(), so the activity asks for a document
        // while it is being created.
        final Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("text/xml", request.getType());
        final Uri uri = Uri.parse("content://documents/config.xml");
        // Serves the document's bytes to the activity when it opens this Uri through its content
        // resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(document.getBytes()));
        shadowOf(activity).receiveResult(request, resultCode, new Intent().setData(uri));
        // The activity finishes whatever the result code and whether or not the document applies.
        assertTrue(activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aPickedDocumentIsAppliedAndTheOutcomeShown() {
        assertEquals("Configuration file applied.", pick("<configuration><apn_settings><bundle_array-parameter id=\"a\">"
              + "<bundle-parameter><string-parameter id=\"apn\"><value>x</value></string-parameter></bundle-parameter>"
              + "</bundle_array-parameter></apn_settings></configuration>", Activity.RESULT_OK));
        // The applied document is stored for the current user under its top element, apn_settings.
        assertTrue(ConfigStore.load(org.robolectric.RuntimeEnvironment.getApplication(), UserHandle.myUserId())
              .containsKey("apn_settings"));
    }

    @Test
    public void aDocumentThatDoesNotParseShowsTheFailure() {
        // A root element other than configuration leads to the failure toast.
        assertEquals("Configuration file could not be applied.", pick("<settings/>", Activity.RESULT_OK));
    }

    @Test
    public void aCancelledPickShowsNothing() {
        // A cancelled result shows no toast at all, so the latest toast text is null.
        assertNull(pick("<settings/>", Activity.RESULT_CANCELED));
    }
}
