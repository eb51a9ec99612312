package parceling;

import android.os.Parcel;

/**
 * A length-prefixed section of a parcel. The writer reserves an int for the length and fills it in
 * on finish; the reader reads the length and on finish moves to the end of the section, so it
 * skips whatever a newer writer added.
 */
public final class ParcelSection {
    public final Parcel parcel;
    public final boolean reading;
    public final int start;
    public final int end;

    public ParcelSection(Parcel parcel, boolean reading) {
        this.parcel = parcel;
        this.reading = reading;
        if (reading) {
            final int length = parcel.readInt();
            this.start = parcel.dataPosition();
            // The end is fixed before the body is read, so finish can skip bytes this reader does
            // not know.
            this.end = start + length;
        } else {
            this.start = parcel.dataPosition();
            this.end = -1;
            // Placeholder for the length, overwritten by finish.
            parcel.writeInt(0);
        }
    }

    public void finish() {
        if (reading) {
            parcel.setDataPosition(end);
        } else {
            final int position = parcel.dataPosition();
            parcel.setDataPosition(start);
            // The 4-byte length int itself is not counted: start 100 and position 116 give a body
            // of 12.
            parcel.writeInt(position - start - 4);
            // Restores the position so writing goes on after the section.
            parcel.setDataPosition(position);
        }
    }
}
