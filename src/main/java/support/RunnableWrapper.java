/*
 * Delegates run to the wrapped runnable as is; the mode passed in is kept as a public field.
 */
package support;

/** Runs the runnable that it wraps. */
public final class RunnableWrapper implements Runnable {
    public final int mode;
    public final Runnable runnable;

    public RunnableWrapper(int mode, Runnable runnable) {
        this.mode = mode;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
