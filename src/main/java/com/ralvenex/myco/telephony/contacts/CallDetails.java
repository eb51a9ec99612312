/*
 * Parcelable holding a subscription id, a contact Uri and a phone account handle, written and read
 * back in that fixed order.
 */
package com.ralvenex.myco.telephony.contacts;

import parcel.ParcelableCreator;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.telecom.PhoneAccountHandle;

public final class CallDetails implements Parcelable
{
    public final int                 subscriptionId;
    public final Uri                 contactUri;
    public final PhoneAccountHandle  phoneAccount;

    /**
     * Reads must follow writeToParcel's order exactly, because parcel entries carry no names.
     */
    public CallDetails(Parcel parcel)
    {
        subscriptionId = parcel.readInt();

        contactUri = Uri.CREATOR.createFromParcel(parcel);

        phoneAccount = PhoneAccountHandle.CREATOR.createFromParcel(parcel);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(subscriptionId);

        // Neither object field may be null here, since each one writes itself directly.
        contactUri.writeToParcel(parcel, flags);

        phoneAccount.writeToParcel(parcel, flags);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances.
     */
    public static final Parcelable.Creator<CallDetails> CREATOR = new ParcelableCreator(11);
}
