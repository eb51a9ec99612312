package com.ralvenex.myco.barcodescanner;

import parcel.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The immutable result from a successful scan.
 */
public final class ScanResult implements Parcelable  {

// region fields

    /**
     * The symbology type that was scanned to produce the result.
     */
    public final Symbology symbology;

    public final String text;

    /**
     * The raw data segments that were scanned to produce this result.
     */
    public final ArrayList<byte[]> dataSegments;

// endregion



// region Factories

    public static final Parcelable.Creator<ScanResult> CREATOR = new ParcelableCreator(4);
    /**
     * Fields are read in the same order writeToParcel writes them: symbology, segments, text.
     */
    public ScanResult(android.os.Parcel in) {
        symbology = Symbology.CREATOR.createFromParcel(in);
        dataSegments = new ArrayList<byte[]>();
        // Each segment is a byte array; an empty list stays empty rather than null.
        in.readList(dataSegments, byte[].class.getClassLoader());
        text = in.readString();
    }
// endregion 

// region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        symbology.writeToParcel(dest, flags);
        dest.writeList(dataSegments);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }
// endregion 

// region Object

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // Produces e.g. "(QR Code) [3] : abc"; the segment count appears only when there are two
        // or more segments.
        str.append('(').append(symbology.label).append(')');
        if (dataSegments.size() > 1) {
            str.append(" [").append(dataSegments.size()).append(']');
        }
        if (text != null) {
            str.append(" : ").append(text);
        }
        return str.toString();
    }

// endregion

}
