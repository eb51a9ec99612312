package com.ralvenex.myco.appconfiguration;

import java.util.function.Function;

/**
 * Throws ClassCastException when obj is not an instance of targetClass, whatever the mode.
 */
public final class ParcelableCaster<T> implements Function<Object, T> {

    public final int mode;

    public final Class<T> targetClass;

    public ParcelableCaster(Class<T> targetClass, int mode) {
        this.mode = mode;
        this.targetClass = targetClass;
    }

    @Override // java.util.function.Function
    public final T apply(Object obj) {
        return this.targetClass.cast(obj);
    }
}
