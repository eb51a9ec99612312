package androidx.activity;

/** Runs the runnable that it wraps. */
public final class i_2 implements Runnable {
    public final int mode;
    public final Runnable runnable;

    public i_2(int mode, Runnable runnable) {
        this.mode = mode;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
