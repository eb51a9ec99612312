package util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners that the app builds from the class names in its manifest, and joins text.
 */
public final class ListenerRegistry {
    /**
     * Copy-on-write, so iterating while another thread registers sees a fixed snapshot without
     * locking.
     */
    public static final List<Object> listeners = new CopyOnWriteArrayList<>();

    public static void register(Object listener) {
        listeners.add(listener);
    }

    /**
     * Appends to the given builder, so the builder keeps the joined text as well.
     */
    public static String concat(StringBuilder builder, String text, String suffix) {
        return builder.append(text).append(suffix).toString();
    }

    public static String concat(String text, String suffix) {
        return text + suffix;
    }
}
