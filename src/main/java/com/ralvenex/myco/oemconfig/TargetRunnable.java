package com.ralvenex.myco.oemconfig;

import android.app.Activity;

/**
 * Mode 11 closes the activity; mode 13 tells ConfigService that its configuration folder is gone
 * (message 3).
 */
public final class TargetRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public TargetRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        // Any mode other than 11 takes target as a ConfigService.
        if (mode == 11) {
            ((Activity) target).finish();
        } else {
            ((ConfigService) target).handler.sendEmptyMessage(3);
        }
    }
}
