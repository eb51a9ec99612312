/*
 * Holds a named profile made of settings plus actions to run on activation and deactivation, and
 * moves it through a Parcel. The parcel constructor reads the name, settings, activate actions and
 * deactivate actions in exactly the order writeToParcel writes them. Both wrap their fields in a
 * ParcelSection that is finished after the last field, so a new field must be added to both
 * methods in the same position.
 */
package com.ralvenex.myco.profile;

import com.ralvenex.myco.barcodescanner.ReportAppender;

import parcel.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import parceling.ParcelSection;

public final class Profile implements Parcelable, Serializable {

    public final String name;
    public final List<ProfileSetting> settings;
    public final List<ProfileAction> activateActions;
    public final List<ProfileAction> deactivateActions;

    /**
     * Missing values are normalised on read: a null name becomes an empty string and a null list
     * becomes an empty one. Every list is wrapped as unmodifiable, so it cannot be changed through
     * these fields.
     */
    public Profile(Parcel in) {
        final ParcelSection pp = new ParcelSection(in, true);

        final String n = in.readString();
        name = n == null ? "" : n;
        final List<ProfileSetting> s = in.createTypedArrayList(ProfileSetting.CREATOR);
        settings = Collections.unmodifiableList(s == null ? Collections.emptyList() : s);
        final List<ProfileAction> as = in.createTypedArrayList(ProfileAction.CREATOR);
        activateActions = Collections.unmodifiableList((as == null ? Collections.emptyList() : as));
        final List<ProfileAction> das = in.createTypedArrayList(ProfileAction.CREATOR);
        deactivateActions = Collections.unmodifiableList(das == null ? Collections.emptyList() : das);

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
        } else if (other == null || other.getClass() != Profile.class) {
            result = false;
        } else {
            final var that = (Profile)other;
            result = name.equals(that.name)
                    && activateActions.equals(that.activateActions)
                    && deactivateActions.equals(that.deactivateActions)
                    && settings.equals(that.settings) ;
        }

        return result;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(name, activateActions, deactivateActions, settings);
    }

    @Override
    public final String toString() {
        // A profile named Office with no settings and no actions yields profile "Office", then on
        // activate, then on deactivate, each on its own line, because forEach appends nothing for
        // an empty list.
        final String lineSep = "\n";
        final StringBuilder sb = new StringBuilder();
        sb.append("profile \"").append(name).append('"').append(lineSep);
        settings.forEach(new ReportAppender(sb, 1));
        sb.append("on activate").append(lineSep);
        activateActions.forEach(new ReportAppender(sb, 2));
        sb.append("on deactivate").append(lineSep);
        deactivateActions.forEach(new ReportAppender(sb, 3));
        return sb.toString();
    }

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        final ParcelSection p = new ParcelSection(out, false);

        out.writeString(name);
        out.writeTypedList(settings);
        out.writeTypedList(activateActions);
        out.writeTypedList(deactivateActions);

        p.finish();
    }

    public static final Creator<Profile> CREATOR = new ParcelableCreator(7);
}
