package com.ralvenex.myco.appconfiguration;

import android.os.Bundle;
import android.os.Parcelable;

import com.ralvenex.myco.application.state.AscomAppState;

import java.util.function.Function;

/**
 * Throws ClassCastException when obj is not an instance of targetClass. Mode 0 yields a Bundle;
 * any other mode yields an AscomAppState.
 */
public final class ParcelableCaster implements Function {

    public final int mode;

    public final Class targetClass;

    public ParcelableCaster(Class targetClass, int mode) {
        this.mode = mode;
        this.targetClass = targetClass;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                return (Bundle) this.targetClass.cast((Parcelable) obj);
            default:
                return (AscomAppState) this.targetClass.cast((Parcelable) obj);
        }
    }
}
