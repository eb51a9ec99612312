package com.ralvenex.myco.application;

import android.os.Parcelable;

/**
 * Marker interface for parcelables.
 */
public interface ExtendedParcelable extends Parcelable {
}
