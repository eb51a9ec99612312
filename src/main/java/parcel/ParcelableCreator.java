/*
 * One Parcelable.Creator serves seven types, chosen by mode: createFromParcel builds the matching
 * object from the parcel, and newArray makes an array of that type. Any other mode makes both
 * methods throw IllegalStateException.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvenex.myco.barcodescanner.ScanResult;
import com.ralvenex.myco.barcodescanner.ScanSettings;
import com.ralvenex.myco.barcodescanner.Symbology;
import com.ralvenex.myco.profile.Profile;
import com.ralvenex.myco.profile.ProfileAction;
import com.ralvenex.myco.profile.ProfileSetting;
import com.ralvenex.myco.telephony.contacts.CallDetails;

/**
 * The creator of the parcelable data types; the mode picks the type: 4 ScanResult, 5
 * ScanSettings, 6 Symbology, 7 Profile, 8 ProfileAction, 9 ProfileSetting, 11 CallDetails.
 */
public final class ParcelableCreator implements Parcelable.Creator {
    public final int mode;

    public ParcelableCreator(int mode) {
        this.mode = mode;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (mode) {
            case 4:
                // The parcel is passed straight to the type's constructor, which does the reading.
                return new ScanResult(parcel);
            case 5:
                return new ScanSettings(parcel);
            case 6:
                // A Symbology is read as an int id and looked up in the id table; an id that is
                // not in the table yields UNKNOWN rather than failing.
                return Symbology.symbologyById.getOrDefault(parcel.readInt(), Symbology.UNKNOWN);
            case 7:
                return new Profile(parcel);
            case 8:
                return new ProfileAction(parcel);
            case 9:
                return new ProfileSetting(parcel);
            case 11:
                return new CallDetails(parcel);
            default:
                throw new IllegalStateException("Unknown parcelable mode " + mode);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // newArray has to follow the same mode mapping as createFromParcel, because Parcel uses it
        // to make arrays of the type this creator builds. Mode 6 returns a Symbology array to hold
        // the values from the id table.
        switch (mode) {
            case 4:
                return new ScanResult[size];
            case 5:
                return new ScanSettings[size];
            case 6:
                return new Symbology[size];
            case 7:
                return new Profile[size];
            case 8:
                return new ProfileAction[size];
            case 9:
                return new ProfileSetting[size];
            case 11:
                return new CallDetails[size];
            default:
                throw new IllegalStateException("Unknown parcelable mode " + mode);
        }
    }
}
