/*
 * Base of every location record: reads the sequence number, last-seen time and timestamp from a
 * bundle once, in the constructor.
 */
package com.ralvenex.myco.location;

import android.os.Bundle;

import java.util.Date;

public abstract class LocationRecord {
    public final long lastSeenTime;
    public final int sequenceNumber;
    public final Date timestamp;

    public LocationRecord(Bundle bundle) {
        // A missing last-seen extra becomes Long.MAX_VALUE, while a missing timestamp or sequence
        // number becomes 0, so an absent timestamp is the epoch.
        this.lastSeenTime = bundle.getLong("com.ralvenex.myco.location.extra.LAST_SEEN_TIME", Long.MAX_VALUE);
        this.timestamp = new Date(bundle.getLong("com.ralvenex.myco.location.extra.TIMESTAMP", 0L));
        this.sequenceNumber = bundle.getInt("com.ralvenex.myco.location.extra.SEQUENCE_NUMBER", 0);
    }

    @Override
    public String toString() {
        // Begins with a space so subclasses can append it directly after their own fields.
        return " SeqNr=" + this.sequenceNumber + " Last=" + this.lastSeenTime + " Timestamp=" + this.timestamp.getTime();
    }
}
