/*
 * A parcelable app state that holds a key, an integer severity, a user-facing message and raw
 * data. It is written to and read from a Parcel in that same fixed order. CREATOR rebuilds
 * instances through the Parcel constructor. Equality and hashing both cover all four fields, so
 * they stay consistent.
 */
package com.ralvenex.myco.application.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class AscomAppState implements Parcelable {

    /**
     * Source-only retention, so the annotation marks the severity int for tools and is not kept in
     * compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Severity {
    }

    /**
     * The Parcelable machinery uses this to rebuild states, for example the array passed to
     * AppStateService.
     */
    public static final Parcelable.Creator<AscomAppState> CREATOR
            = new Parcelable.Creator<AscomAppState>() {
        @Override
        public AscomAppState createFromParcel(Parcel parcel) {
            return new AscomAppState(parcel);
        }

        @Override
        public AscomAppState[] newArray(int size) {
            return new AscomAppState[size];
        }
    };
    //appState Key
    public final String key;

    /**
     * Severity of the state
     */
    @Severity
    public final int severity;

    //user relevant data
    public final String message;

    //raw data present
    public final String data;
    public AscomAppState(Parcel parcel) {
        // The fields must be read in the same order writeToParcel writes them: key, severity,
        // message, data. Any other order mixes up the values.
        key = parcel.readString();
        //noinspection ResourceType
        severity = parcel.readInt();
        message = parcel.readString();
        data = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AscomAppState that = (AscomAppState) o;
        // The key is compared with equals directly. Message and data go through Objects.equals,
        // which treats two nulls as equal.
        return severity == that.severity
                && key.equals(that.key)
                && Objects.equals(message, that.message)
                && Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, severity, message, data);
    }

    @Override
    public String toString() {
        return "AscomAppState{ " +
                "mKey=" + '\'' + key + '\'' +
                ", mSeverity=" + severity +
                ", mMessage=" + '\'' + message + '\'' +
                ", mData=" + '\'' + data + '\'' +
                "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the one the Parcel constructor reads back.
        parcel.writeString(key);
        //noinspection ResourceType
        parcel.writeInt(severity);
        parcel.writeString(message);
        parcel.writeString(data);
    }

    public static final class Builder {
    }
}
