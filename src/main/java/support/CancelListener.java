package support;

import android.content.DialogInterface;

/** Runs the callback when the dialog is cancelled. */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final Runnable callback;

    public CancelListener(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog is not used; a back press or outside touch runs the same callback.
        callback.run();
    }
}
