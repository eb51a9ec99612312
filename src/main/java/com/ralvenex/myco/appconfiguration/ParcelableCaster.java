package com.ralvenex.myco.appconfiguration;

import android.os.Bundle;
import android.os.Parcelable;

import com.ralvenex.myco.application.state.AscomAppState;

import java.util.function.Function;

/**
 * Throws ClassCastException when obj is not an instance of targetClass. Mode 0 yields a Bundle;
 * any other mode yields an AscomAppState.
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
        switch (this.mode) {
            case 0:
                return (T) (Bundle) this.targetClass.cast((Parcelable) obj);
            default:
                return (T) (AscomAppState) this.targetClass.cast((Parcelable) obj);
        }
    }
}
