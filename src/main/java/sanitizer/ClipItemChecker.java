package sanitizer;

import android.content.ClipData;

import java.util.function.Consumer;

/** Checks the members of a clip item that exist from API 31. */
public final class ClipItemChecker {
    public static void checkOtherMembers(int position, ClipData.Item item, Consumer<String> penalty) {
        // Any one of the three members set reports the item once; the item itself is not changed
        // here.
        if (item.getHtmlText() != null || item.getTextLinks() != null || item.getIntent() != null) {
            penalty.accept("ClipData item at position " + position
                  + " contains htmlText, textLinks or intent: " + item);
        }
    }
}
