package com.ralvenex.myco.oemconfig;

import android.os.FileObserver;

import java.io.File;

/**
 * Watches the configuration folder: each file written or moved into it goes to the listener, and
 * the runnable runs when the folder itself is deleted or moved.
 */
public final class FileWatcher extends FileObserver {
    public final File folder;
    public final FileWatchListener listener;
    public final Runnable folderGone;

    public FileWatcher(File folder, FileWatchListener listener, Runnable folderGone) {
        // The path form of the constructor, since the watcher runs below API 30, down to API 26.
        super(folder.getAbsolutePath(), CLOSE_WRITE | MOVED_TO | DELETE_SELF | MOVE_SELF);
        this.folder = folder;
        this.listener = listener;
        this.folderGone = folderGone;
    }

    /**
     * Runs on the observer's own thread, not the main thread.
     */
    @Override
    public void onEvent(int event, String path) {
        // Once the folder is deleted or moved the watch no longer applies, so it stops before the
        // runnable runs.
        if ((event & (DELETE_SELF | MOVE_SELF)) != 0) {
            stopWatching();
            folderGone.run();
        } else if (path != null) {
            listener.onNewFile(new File(folder, path));
        }
    }
}
