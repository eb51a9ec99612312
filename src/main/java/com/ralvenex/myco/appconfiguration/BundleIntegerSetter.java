/*
 * Stores a parsed text value into a bundle under a fixed key as an int, or logs a debug message
 * with the parser's current position when the text is not a valid integer.
 */
package com.ralvenex.myco.appconfiguration;

import android.os.Bundle;
import android.util.Log;

import java.util.function.Consumer;

public final class BundleIntegerSetter implements Consumer<String> {

    public final ConfigParser parser;
    public final Bundle bundle;
    public final String key;

    public BundleIntegerSetter(ConfigParser parser, Bundle bundle, String key) {
        this.parser = parser;
        this.bundle = bundle;
        this.key = key;
    }


    @Override
    public void accept(String value) {
        try {
            bundle.putInt(key, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            // Nothing is stored on failure, so the key stays absent or keeps any earlier value.
            parser.logger.log(Log.DEBUG, "Value: %s for parameter: %s is not a valid integer",
                  value, parser.describePosition());
        }
    }
}
