/*
 * Lists the barcode symbologies, each with an id that doubles as its bit position in
 * ScanSettings.symbologyMask and a label that reports print. A static block indexes every constant
 * by id so a mask bit can be mapped back to a constant, and a parcel carries only the id.
 */
package com.ralvenex.myco.barcodescanner;

import parcel.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public enum Symbology implements Parcelable {

    /**
     * Declared first but with id 63, the top bit of a 64-bit mask, so ordinals run one ahead of
     * ids; ScanSettings also falls back to it for ids without a constant.
     */
    UNKNOWN(63, "Unknown"),

    UPC_A(0, "UPC-A"),

    UPC_E(1, "UPC-E"),

    UPC_E1(2, "UPC-E1"),

    EAN_8(3, "EAN-8/JAN-8"),

    EAN_13(4, "EAN-13/JAN-13"),

    BOOKLAND_EAN(5, "Bookland EAN"),

    ISSN_EAN(6, "ISSN EAN"),

    CODE_39(7, "Code 39"),

    CODE_128(8, "Code 128"),

    GS1_128(9, "GS1-128 (EAN-128)"),

    ISBT_128(10, "ISBT 128"),

    CODE_93(11, "Code 93"),

    CODE_11(12, "Code 11"),

    INTERLEAVED_2_OF_5(13, "Interleaved 2 of 5"),

    DISCRETE_2_OF_5(14, "Discrete 2 of 5"),

    CODABAR(15, "Codabar (NW-7)"),

    MSI(16, "MSI"),

    CHINESE_2_OF_5(17, "Chinese 2 of 5"),

    KOREAN_3_OF_5(18, "Korean 3 of 5"),

    MATRIX_2_OF_5(19, "Matrix 2 of 5"),

    GS1_DATABAR_14(20, "GS1 DataBar-14"),

    GS1_DATABAR_LIMITED(21, "GS1 DataBar Limited"),

    GS1_DATABAR_EXPANDED(22, "GS1 DataBar Expanded"),

    US_POSTNET(23, "US Postnet"),

    US_PLANET(24, "US Planet"),

    UK_POSTAL(25, "UK Postal"),

    JAPAN_POSTAL(26, "Japan Postal"),

    AUSTRALIA_POST(27, "Australia Post"),

    NETHERLANDS_KIX_CODE(28, "Netherlands KIX Code"),

    USPS_4CB(29, "USPS 4CB/One Code"),

    UPU_FICS_POSTAL(30, "UPU FICS Postal"),

    COMPOSITE_TLC_39(31, "Composite TLC-39"),

    PDF417(32, "PDF417"),

    MICROPDF417(33, "MicroPDF417"),

    DATA_MATRIX(34, "Data Matrix"),

    MAXICODE(35, "Maxicode"),

    QRCODE(36, "QR Code"),

    MICROQR(37, "MicroQR"),

    AZTEC(38, "Aztec"),

    HAN_XIN(39, "Han Xin");

    /**
     * Filled by the static block, which runs after all constants exist; HashMap.put lets a
     * duplicate id replace an earlier entry.
     */
    public static final HashMap<Integer, Symbology> symbologyById = new HashMap<>();
    /**
     * The symbology id; also its bit position in a symbology mask.
     */
    public final int id;
    /**
     * Human-readable name, used in reports.
     */
    public final String label;

    static {
        for (Symbology ss : values()) {
            symbologyById.put(ss.id, ss);
        }
    }

    Symbology(int id, String label) {
        this.id = id;
        this.label = label;
    }



    // region Factories

    public static final Parcelable.Creator<Symbology> CREATOR = new ParcelableCreator(6);

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Only the id is written, not the ordinal or label.
        dest.writeInt(id);
    }

    @Override
    public int describeContents() { return 0; }

    // endregion

    // region Object

    @Override
    public String toString() {
        // Returns the label, so appending a constant to a StringBuilder, as ScanSettings.toString
        // does, prints names such as "QR Code".
        return label;
    }

    // endregion 
}
