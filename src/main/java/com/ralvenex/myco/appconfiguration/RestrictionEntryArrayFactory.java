/*
 * Supplies the array constructor for Stream.toArray, so a stream of restriction entries ends as a
 * RestrictionEntry array. Every mode, including the default branch, returns an array of length i.
 */
package com.ralvenex.myco.appconfiguration;

import android.content.RestrictionEntry;

import java.util.function.IntFunction;

public final class RestrictionEntryArrayFactory implements IntFunction {

    public final int mode;

    public RestrictionEntryArrayFactory(int mode) {
        this.mode = mode;
    }

    @Override // java.util.function.IntFunction
    public final Object apply(int i) {
        switch (this.mode) {
            case 0:
            case 1:
                return new RestrictionEntry[i];
            default:
                return new RestrictionEntry[i];
        }
    }
}
