package com.ralvenex.myco.appconfiguration;

import android.os.IInterface;

import java.util.function.Predicate;

/**
 * Matches a listener connection whose binder is the binder of the given listener.
 */
public final class ListenerMatcher implements Predicate<Object> {

    public final int mode;

    public final IInterface listener;

    public ListenerMatcher(int mode, IInterface listener) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public boolean test(Object connection) {
        // Matches by binder identity, so a proxy and a local listener with the same binder match;
        // a null listener matches nothing.
        return connection instanceof IInterface && listener != null
              && ((IInterface) connection).asBinder() == listener.asBinder();
    }
}
