package sanitizer;

import android.content.Intent;

/** Reads the identifier of an intent, which exists from API 29. */
public final class IdentifierReader {
    public static String getIdentifier(Intent intent) {
        // Returns null when the intent carries no identifier.
        return intent.getIdentifier();
    }
}
