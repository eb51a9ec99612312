package sanitizer;

import java.util.function.Consumer;

import app.remoteconfig.AppLog;

/** Takes the reasons why parts of an intent are not copied, and logs them. */
public final class PenaltyConsumer implements Consumer<String> {
    @Override
    public void accept(String reason) {
        // Each reason is logged as a warning; nothing is thrown.
        AppLog.warn(reason);
    }
}
