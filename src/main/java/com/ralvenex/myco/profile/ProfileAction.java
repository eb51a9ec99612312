/*
 * Represents one profile action as an integer code plus an optional integer value, and parcels it.
 * Only SET_VOLUME and SET_PRESENCE carry a value, which the parcel constructor reads and
 * writeToParcel writes just for those two codes. Both methods must agree on that set, or the later
 * fields in the parcel shift. toString maps each known code to its name and shows any other code
 * as a number.
 */
package com.ralvenex.myco.profile;

import parcel.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

import formatter.ValueFormatter;
import parceling.ParcelSection;

public final class ProfileAction implements Parcelable, Serializable {

    // Action codes
    private static final int LOGOUT = 0x00;
    /**
     * SET_VOLUME and SET_PRESENCE are the two codes whose parcel form includes a value int after
     * the code.
     */
    private static final int SET_VOLUME = 0x01;
    private static final int SET_PRESENCE = 0x02;
    private static final int CLEAR_CALL_LOG = 0x03;
    private static final int CLEAR_SMS = 0x04;
    private static final int CLEAR_NOTIFICATION_HISTORY = 0x05;
    private static final int CLEAR_CLIPBOARD = 0x06;
    private static final int CLEAR_KEYBOARD_DATA = 0x07;
    private static final int CLEAR_MEDIA = 0x08;
    private static final int CLEAR_RECENTS = 0x09;

    public final int type;
    /**
     * Null for every code except SET_VOLUME and SET_PRESENCE when read from a parcel.
     */
    public final Integer value;

    public ProfileAction(Parcel in) {
        final ParcelSection pp = new ParcelSection(in, true);

        // The code is read first because it decides whether a value int follows; an unknown code
        // reads no value.
        type = in.readInt();
        // Only volume and presence actions carry a value
        value = type == SET_VOLUME || type == SET_PRESENCE ? in.readInt() : null;

        pp.finish();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(final Object other) {
        boolean result;

        if (this == other) {
            result = true;
        } else if (other == null || other.getClass() != ProfileAction.class) {
            result = false;
        } else {
            final var that = (ProfileAction)other;
            result = type == that.type && Objects.equals(value, that.value);
        }

        return result;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(type, value);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();

        if (type == SET_PRESENCE) {
            // The value is shown through ValueFormatter, fed the code and the value by two
            // suppliers. With no value, the builder appends the text null.
            sb.append("SET_PRESENCE to ").append(value != null
                    ? new ValueFormatter(new ProfileActionSupplier(this, 0), 4, new ProfileActionSupplier(this, 1))
                    : null);
        } else if (type == SET_VOLUME) {
            sb.append("SET_VOLUME to ").append(value != null
                    ? new ValueFormatter(new ProfileActionSupplier(this, 0), 4, new ProfileActionSupplier(this, 1))
                    : null);
        } else if (type == LOGOUT) {
            sb.append("LOGOUT");
        } else if (type == CLEAR_CALL_LOG) {
            sb.append("CLEAR_CALL_LOG");
        } else if (type == CLEAR_SMS) {
            sb.append("CLEAR_SMS");
        } else if (type == CLEAR_NOTIFICATION_HISTORY) {
            sb.append("CLEAR_NOTIFICATION_HISTORY");
        } else if (type == CLEAR_CLIPBOARD) {
            sb.append("CLEAR_CLIPBOARD");
        } else if (type == CLEAR_KEYBOARD_DATA) {
            sb.append("CLEAR_KEYBOARD_DATA");
        } else if (type == CLEAR_MEDIA) {
            sb.append("CLEAR_MEDIA");
        } else if (type == CLEAR_RECENTS) {
            sb.append("CLEAR_RECENTS");
        } else {
            // A code outside the known set, such as 12, prints as 12 (unknown).
            sb.append(type).append(" (unknown)");
        }

        return sb.toString();
    }

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        final ParcelSection p = new ParcelSection(out, false);

        out.writeInt(type);
        if (type == SET_VOLUME || type == SET_PRESENCE) {
            // A value-carrying action without a value fails here with NullPointerException, after
            // its code has already been written.
            Objects.requireNonNull(value);
            out.writeInt(value);
        }

        p.finish();
    }

    public static final Creator<ProfileAction> CREATOR = new ParcelableCreator(8);
}
