package support;

import android.content.DialogInterface;

/** Runs the callback when the dialog's negative button is pressed. */
public final class NegativeButtonListener implements DialogInterface.OnClickListener {
    public final Runnable callback;

    public NegativeButtonListener(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the button index are not used; the callback runs for every click.
        callback.run();
    }
}
