/*
 * Represents one profile setting as a string key with an optional integer value, and parcels it.
 * Only the keys screensaver, device_unattended, volume and presence carry an integer in the
 * parcel. Reading any other key leaves the value null, and writing one fails. toString formats
 * known values through ValueFormatter and marks the rest as unknown.
 */
package com.ralvenex.myco.profile;

import util.ListenerRegistry;

import parcel.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

import formatter.ValueFormatter;
import parceling.ParcelSection;

public final class ProfileSetting implements Parcelable, Serializable {

    // Setting keys that carry an integer value
    private static final String SETTING_SCREEN_SAVER = "screensaver";
    private static final String SETTING_DEVICE_UNATTENDED = "device_unattended";
    private static final String SETTING_VOLUME = "volume";
    private static final String SETTING_PRESENCE = "presence";

    public final String key;
    public final Integer value;

    public ProfileSetting(Parcel in) {
        final ParcelSection pp = new ParcelSection(in, true);

        final String k = in.readString();
        // A null key is read as an empty string, which matches none of the value keys, so its
        // value stays null.
        key = k == null ? "" : k;
        // The int is read only for the four value keys, which keeps the parcel aligned with
        // writeToParcel.
        value = switch (key) {
            case SETTING_VOLUME,
                    SETTING_PRESENCE,
                    SETTING_SCREEN_SAVER,
                    SETTING_DEVICE_UNATTENDED -> in.readInt();
            default -> null;
        };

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
        } else if (other == null || other.getClass() != ProfileSetting.class) {
            result = false;
        } else {
            final var that = (ProfileSetting) other;
            result = key.equals(that.key) && Objects.equals(value, that.value);
        }

        return result;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public final String toString() {
        // A null value, as read for a key such as brightness, takes the unknown branch instead of
        // the formatter.
        final String result = value != null
                ? (key + '=' + new ValueFormatter(new ProfileSettingSupplier(this, 0), 4, new ProfileSettingSupplier(this, 1)))
                : ListenerRegistry.concat(key, "=(unknown)");
        return result;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        final ParcelSection pp = new ParcelSection(out, false);

        out.writeString(key);
        // The key is already written at this point. A null value then throws NullPointerException,
        // even for an unknown key, and a non-null value with an unknown key throws
        // IllegalArgumentException.
        Objects.requireNonNull(value);

        switch (key) {
            case SETTING_SCREEN_SAVER:
            case SETTING_DEVICE_UNATTENDED:
            case SETTING_VOLUME:
            case SETTING_PRESENCE:
                out.writeInt(value);
                break;
            default:
                throw new IllegalArgumentException("Unknown key: " + key);
        }

        pp.finish();
    }

    public static final Creator<ProfileSetting> CREATOR = new ParcelableCreator(9);
}
