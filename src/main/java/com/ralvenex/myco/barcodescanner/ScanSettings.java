/*
 * Carries scanner settings between processes as a Parcelable whose Parcel constructor and
 * writeToParcel share one field order, and renders them in toString as a multi-line report. The
 * report labels each line through ReportAppender in mode 0 and resolves each set bit of
 * symbologyMask to a Symbology through Symbology.symbologyById.
 */
package com.ralvenex.myco.barcodescanner;

import parcel.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Scanner settings that can be passed between processes.
 */
public final class ScanSettings implements Parcelable {

    // region fields

    public final long symbologyMask;
    /**
     * Determines whether to turn the LED on when scanning.
     */
    public final boolean led;
    public final boolean viewfinder;

    /**
     * Determines whether scanning starts automatically; always treated as true
     * when there is no viewfinder.
     */
    public final boolean automaticStart;
    /**
     * Written as a single byte, so only values from -128 to 127 survive a round trip; the report
     * names 0 to 3.
     */
    public final int picklistMode;
    /**
     * The scan timeout, in tenths of a second.
     */
    public final int timeout;
    /**
     * Used to map the advanced properties for each scanner.
     */
    public final SparseIntArray advanced;

    public final int successfulFeedbackMode;
    /**
     * The feedback mode for an unsuccessful scan.
     */
    public final int unsuccessfulFeedbackMode;

    // endregion

    public ScanSettings(Parcel in) {
        // Reads must follow the exact order and widths of writeToParcel, since a Parcel carries no
        // field tags.
        symbologyMask = in.readLong();
        led = in.readByte() == 1;
        viewfinder = in.readByte() == 1;
        automaticStart = in.readByte() == 1;
        picklistMode = in.readByte();
        timeout = in.readInt();
        // A length of -1 marks a null advanced table; zero gives an empty one.
        int advancedLen = in.readInt();
        SparseIntArray newAdvanced;
        if (advancedLen < 0) {
            newAdvanced = null;
        } else {
            newAdvanced = new SparseIntArray(advancedLen);
            for (int i = 0; i < advancedLen; i++) {
                // Java evaluates arguments left to right, so the key is read before its value;
                // keys arrive in the ascending keyAt order, which suits append.
                newAdvanced.append(in.readInt(), in.readInt());
            }
        }
        this.advanced = newAdvanced;

        // Feedback modes are read only if any parcel bytes remain; otherwise both stay 0, which
        // reports as AUDIBLE_AND_VISUAL.
        int feedbackModesAvail = in.dataAvail();
        if (feedbackModesAvail > 0) {
            this.successfulFeedbackMode = in.readInt();         // Success feedback mode
            this.unsuccessfulFeedbackMode = in.readInt();
        } else {
            this.successfulFeedbackMode = 0;
            this.unsuccessfulFeedbackMode = 0;
        }
    }

    public static final Parcelable.Creator<ScanSettings> CREATOR = new ParcelableCreator(5);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(symbologyMask);
        out.writeByte((byte) (led ? 1 : 0));
        out.writeByte((byte) (viewfinder ? 1 : 0));
        out.writeByte((byte) (automaticStart ? 1 : 0));
        out.writeByte((byte) picklistMode);
        out.writeInt(timeout);
        int advancedLen;
        if (advanced != null) {
            advancedLen = advanced.size();
        } else {
            advancedLen = -1;
        }
        out.writeInt(advancedLen);
        for (int i = 0; i < advancedLen; i++) {
            out.writeInt(advanced.keyAt(i));
            out.writeInt(advanced.valueAt(i));
        }
        out.writeInt(successfulFeedbackMode);
        out.writeInt(unsuccessfulFeedbackMode);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("ScanSettings {");
        ReportAppender appender = new ReportAppender(result, 0);

        appender.accept("Symbologies");
        result.append("[");
        // Each set bit of the mask, up to the highest one, is a symbology id
        ArrayList<Symbology> enabledSymbologies = new ArrayList<>();
        // Shifting the highest set bit right once per pass visits bits 0 through that bit: for
        // mask 0x12, highestOneBit is 16, so five passes check bits 0 to 4 and add UPC_E (bit 1)
        // and EAN_13 (bit 4); ids without a constant, such as 40, become UNKNOWN.
        long remainingBits = Long.highestOneBit(symbologyMask);
        int bit = 0;
        while (remainingBits != 0L) {
            if ((1L << bit & symbologyMask) != 0L) {
                enabledSymbologies.add(Symbology.symbologyById.getOrDefault(bit, Symbology.UNKNOWN));
            }
            remainingBits >>>= 1;
            bit++;
        }
        for (Symbology symbology : enabledSymbologies) {
            result.append("\n    ").append(symbology);
        }
        result.append("\n  ]");
        appender.accept("LED");
        result.append(led ? "yes" : "no");
        appender.accept("Viewfinder");
        result.append(viewfinder ? "yes" : "no");
        appender.accept("Automatic start");
        // With no viewfinder, automatic start reports yes whatever the stored flag.
        result.append(!viewfinder || automaticStart ? "yes" : "no");
        appender.accept("Picklist mode");
        // Without a viewfinder the picklist mode reports OFF regardless of the stored value.
        switch (!viewfinder ? 0 : picklistMode) {
            case 0:
                result.append("OFF");
                break;
            case 1:
                result.append("CROSSHAIR");
                break;
            case 2:
                result.append("SQUARE");
                break;
            case 3:
                result.append("LINE");
                break;
            default:
                result.append("Unknown - ").append(picklistMode);
                break;
        }
        appender.accept("Timeout");
        // Timeout is in tenths of a second and the pattern has no required integer digit: 25
        // prints 2.50 but 5 prints .50.
        result.append(new DecimalFormat("#.00").format(timeout / 10.0f));
        appender.accept("Advanced");
        SparseIntArray advancedProps = advanced;
        // Each advanced property prints as P<key>=<value> on its own line, in ascending key order;
        // a null table prints -.
        if (advancedProps != null) {
            for (int i = 0; i < advancedProps.size(); i++) {
                result.append("\n    P").append(advancedProps.keyAt(i)).append("=").append(advancedProps.valueAt(i));
            }
        } else {
            result.append("-");
        }
        appender.accept("Successful feedback mode");
        result.append(feedbackModeName(successfulFeedbackMode));
        appender.accept("Unsuccessful feedback mode");
        result.append(feedbackModeName(unsuccessfulFeedbackMode));
        result.append("\n}");
        return result.toString();
    }

    /**
     * Maps a feedback mode to its report name; values outside 0 to 3 print with their number.
     */
    public static String feedbackModeName(int feedbackMode) {
        switch (feedbackMode) {
            case 0:
                return "AUDIBLE_AND_VISUAL";
            case 1:
                return "AUDIBLE_ONLY";
            case 2:
                return "VISUAL_ONLY";
            case 3:
                return "NO_FEEDBACK";
            default:
                return "Unknown - " + feedbackMode;
        }
    }
}
