package androidx.activity;

import android.app.Activity;

import com.ralvenex.myco.oemconfig.ConfigService;

/**
 * Mode 11 closes the activity; mode 13 tells ConfigService that its configuration folder is gone
 * (message 3).
 */
public final class d_2 implements Runnable {
    public final int mode;
    public final Object target;

    public d_2(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        if (mode == 11) {
            ((Activity) target).finish();
        } else {
            ((ConfigService) target).handler.sendEmptyMessage(3);
        }
    }
}
