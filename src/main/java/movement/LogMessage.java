/*
 * Holds a typed log text and builds printf-style messages in the US locale. If the pattern and its
 * arguments do not match, it returns the raw pattern with the error text instead.
 */
package movement;

import java.util.IllegalFormatException;
import java.util.Locale;

public final class LogMessage {

    public final int type;
    public final String text;

    public LogMessage(int type, String text) { this.type = type; this.text = text; }


    /** Format a message. */
    public static String format(final String message, final Object... parameters) {

        if (null == message) {
            return "";
        } else {
            try {
                return String.format(Locale.US, message, parameters);
            } catch (final IllegalFormatException ife) {
                // A mismatched pattern, such as %d given a string, lands here, so the message is
                // still logged rather than thrown.
                return String.format("%s IllegalFormatException: %s", message, ife.getMessage());
            }
        }
    }


    private static final int TXT = 1;

    @Override
    public final String toString() {
        // Only type 1 (TXT) gets the angle-bracket form; every other type falls back to Object's
        // default string.
        switch (type) {
            case TXT: {
                return String.format("<%s>", text);
            }
        } return super.toString();
    }
}
