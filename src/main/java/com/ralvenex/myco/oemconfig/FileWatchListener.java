package com.ralvenex.myco.oemconfig;

import android.content.Intent;

import java.io.File;

/**
 * Hands a configuration file that arrives in the watched folder to ConfigService the way
 * NEW_CONFIG_FILE does. Other files, such as the configuration log, and files already pending are
 * left alone.
 */
public final class FileWatchListener {
    public final ConfigService service;

    public FileWatchListener(ConfigService service) {
        this.service = service;
    }

    public void onNewFile(File file) {
        // Only .xml names count, so configuration.log is left alone; a name already pending is not
        // queued again.
        if (!file.getName().endsWith(".xml") || service.pendingFiles.containsKey(file.getName())) {
            return;
        }
        final Intent intent = new Intent("com.ralvenex.myco.oemconfig.action.NEW_CONFIG_FILE");
        // The explicit class sends the intent to ConfigService only.
        intent.setClass(service, ConfigService.class);
        intent.putExtra("configuration_file_path", file.getAbsolutePath());
        service.startService(intent);
    }
}
