/*
 * Robolectric tests of parcelable data types used by the scanner, profile, location and telephony
 * code. Values are read from hand-written parcels laid out field by field, written back through
 * writeToParcel, read again, and compared by field or through their toString reports. Profile
 * types use length-prefixed sections, and one test appends trailing data inside a section to check
 * that the reader stops exactly at its end. Location records are built from bundles, and two
 * result receivers are driven through send.
 */
package com.ralvenex.myco.barcodescanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.telecom.PhoneAccountHandle;

import com.ralvenex.myco.location.DectBaseStation;
import com.ralvenex.myco.location.DectLocation;
import com.ralvenex.myco.location.IrLocation;
import com.ralvenex.myco.location.WifiAccessPoint;
import com.ralvenex.myco.profile.Profile;
import com.ralvenex.myco.profile.ProfileAction;
import com.ralvenex.myco.profile.ProfileSetting;
import com.ralvenex.myco.telephony.contacts.CallDetails;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTypesTest {
    /**
     * Rewinds before reading, so a parcel that was just written is read from its start.
     */
    static <T> T read(Parcel parcel, Parcelable.Creator<T> creator) {
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /**
     * Writes with flags 0 and reads back through the creator; a field missing on either side
     * shifts every later read.
     */
    static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        final Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        return read(parcel, creator);
    }

    /** Writes a length-prefixed section as a writer of the data types lays it out. */
    static Parcel section(Parcel parcel, Consumer<Parcel> body) {
        final int start = parcel.dataPosition();
        parcel.writeInt(0);
        body.accept(parcel);
        final int end = parcel.dataPosition();
        parcel.setDataPosition(start);
        parcel.writeInt(end - start - 4);
        parcel.setDataPosition(end);
        return parcel;
    }

    static ScanSettings settings(boolean advanced) {
        final Parcel parcel = Parcel.obtain();
        // Symbology ids pick bits of the mask, and bit 0 is set as well; the assertion below
        // expects the QR Code and Code 128 bits at 36 and 8, and the report lists bit 0 as UPC-A.
        parcel.writeLong(1L << Symbology.QRCODE.id | 1L << Symbology.CODE_128.id | 1L);
        parcel.writeByte((byte) 1);
        parcel.writeByte((byte) 1);
        parcel.writeByte((byte) 0);
        parcel.writeByte((byte) 1);
        // 25 is reported below as a timeout of 2.50, so the value is read as tenths of a second.
        parcel.writeInt(25);
        // A count of advanced parameter pairs; -1 gives no advanced map, which reads back as null.
        parcel.writeInt(advanced ? 2 : -1);
        if (advanced) {
            parcel.writeInt(7);
            parcel.writeInt(70);
            parcel.writeInt(9);
            parcel.writeInt(90);
        }
        // The last two ints are the feedback modes: 2 reports as VISUAL_ONLY for success, and 3 is
        // read as the unsuccessful mode.
        parcel.writeInt(2);
        parcel.writeInt(3);
        return read(parcel, ScanSettings.CREATOR);
    }

    @Test
    public void scanSettingsAndResultsRoundTripAndReport() {
        final ScanSettings settings = roundTrip(settings(true), ScanSettings.CREATOR);
        assertEquals(1L << 36 | 1L << 8 | 1L, settings.symbologyMask);
        assertEquals(90, settings.advanced.get(9));
        assertEquals(3, settings.unsuccessfulFeedbackMode);
        assertNull(roundTrip(settings(false), ScanSettings.CREATOR).advanced);
        final String report = settings.toString();
        // Symbologies print one per line in ascending bit order.
        assertTrue(report, report.contains("Symbologies: [\n    UPC-A\n    Code 128\n    QR Code\n  ]"));
        assertTrue(report, report.contains("Picklist mode: CROSSHAIR"));
        assertTrue(report, report.contains("Timeout: 2.50"));
        // Advanced parameters print as P followed by key, then =value, one per line in key order.
        assertTrue(report, report.contains("Advanced: \n    P7=70\n    P9=90"));
        assertTrue(report, report.contains("Successful feedback mode: VISUAL_ONLY"));

        final Parcel parcel = Parcel.obtain();
        Symbology.QRCODE.writeToParcel(parcel, 0);
        // Data segments go in as a list of byte arrays, and the reader must keep them in order.
        parcel.writeList(java.util.Arrays.asList(new byte[]{1}, new byte[]{2, 3}));
        parcel.writeString("abc");
        final ScanResult result = roundTrip(read(parcel, ScanResult.CREATOR), ScanResult.CREATOR);
        assertEquals(Symbology.QRCODE, result.symbology);
        assertArrayEquals(new byte[]{2, 3}, result.dataSegments.get(1));
        assertEquals("(QR Code) [2] : abc", result.toString());

        // A component name and its settings are paired by the same index suffix, here .0.
        final Bundle map = new Bundle();
        map.putString("COMPONENT.0", "scanner");
        map.putParcelable("SETTINGS.0", settings);
        final Parcel marshalled = Parcel.obtain();
        map.writeToParcel(marshalled, 0);
        marshalled.setDataPosition(0);
        final java.util.List<Map<String, ScanSettings>> received = new java.util.ArrayList<>();
        final ConfigurationResultReceiver receiver = new ConfigurationResultReceiver() {
            @Override
            protected void onConfigurationReceived(Map<String, ScanSettings> settingsMap) {
                received.add(settingsMap);
            }
        };
        // Code 1 with the bundle delivers the parsed map; code 0 with a null bundle still calls
        // back, with an empty map.
        receiver.send(1, marshalled.readBundle(getClass().getClassLoader()));
        receiver.send(0, null);
        assertEquals(settings.toString(), received.get(0).get("scanner").toString());
        assertTrue(received.get(1).isEmpty());
    }

    @Test
    public void profilesRoundTripThroughTheirSectionsAndSkipNewerData() {
        // A setting is a name and an int value, reported as volume=5.
        final ProfileSetting volume = read(section(Parcel.obtain(), p -> {
            p.writeString("volume");
            p.writeInt(5);
        }), ProfileSetting.CREATOR);
        final ProfileAction setVolume = read(section(Parcel.obtain(), p -> {
            // Action 1 with argument 3 reports as SET_VOLUME to 3.
            p.writeInt(1);
            p.writeInt(3);
        }), ProfileAction.CREATOR);
        final Parcel newer = section(Parcel.obtain(), p -> {
            // The reader must jump to the section end past the trailing string, so the 42 written
            // after the section is the next int read; the leading 0 reports as LOGOUT.
            p.writeInt(0);
            p.writeString("added by a newer writer");
        });
        newer.writeInt(42);
        final ProfileAction logout = read(newer, ProfileAction.CREATOR);
        // Reading 42 shows the reader left the position exactly at the section end.
        assertEquals(42, newer.readInt());
        final Profile profile = read(section(Parcel.obtain(), p -> {
            p.writeString("Night");
            p.writeTypedList(java.util.List.of(volume));
            p.writeTypedList(java.util.List.of(setVolume, logout));
            // A null list for the deactivate actions still prints an empty "on deactivate"
            // heading.
            p.writeTypedList(null);
        }), Profile.CREATOR);

        // Equality after a round trip requires Profile to compare contents, nested lists included.
        assertEquals(profile, roundTrip(profile, Profile.CREATOR));
        assertEquals("profile \"Night\"\n  volume=5\non activate\n  SET_VOLUME to 3\n  LOGOUT\non deactivate\n",
              profile.toString());
    }

    @Test
    public void locationRecordsReadTheirBundles() {
        final Bundle bundle = new Bundle();
        // One bundle feeds all four location types, each reading only the extras it uses.
        bundle.putLong("com.ralvenex.myco.location.extra.LAST_SEEN_TIME", 100);
        bundle.putLong("com.ralvenex.myco.location.extra.TIMESTAMP", 200);
        bundle.putInt("com.ralvenex.myco.location.extra.SEQUENCE_NUMBER", 7);
        bundle.putInt("com.ralvenex.myco.location.extra.LOCATION_ID", 0xAB);
        bundle.putBoolean("com.ralvenex.myco.location.extra.SPECIAL_LOCATION", true);
        bundle.putString("com.ralvenex.myco.location.extra.ID", "aa:bb");
        final IrLocation ir = new IrLocation(bundle);
        ir.zone = 3;
        // The IR report shows the id as four hex digits, while the DECT report prints the same
        // 0xAB in decimal as 171.
        assertEquals("IrLocation ID=0x00AB Zone=yes Timeout=3 Lost=no SpecialLocation=yes SeqNr=7 Last=100 Timestamp=200",
              ir.toString());
        assertEquals("DectLocation ID=171 SpecialLocation=yes SeqNr=7 Last=100 Timestamp=200",
              new DectLocation(bundle).toString());
        final WifiAccessPoint wifi = new WifiAccessPoint(bundle);
        wifi.rssi = -60;
        assertEquals("WifiAccessPoint BSSID=aa:bb RSSI=-60 SeqNr=7 Last=100 Timestamp=200", wifi.toString());
        assertEquals("DectBaseStation PARI=aa:bb SeqNr=7 Last=100 Timestamp=200", new DectBaseStation(new Bundle(bundle)).toString());
        // An empty bundle yields Long.MAX_VALUE as the last-seen time.
        assertEquals(Long.MAX_VALUE, new DectBaseStation(new Bundle()).lastSeenTime);
    }

    @Test
    public void callDetailsRoundTrip() {
        final Parcel parcel = Parcel.obtain();
        // Subscription id first, then the contact URI and the phone account handle in their own
        // parcel formats, in the order CallDetails reads them.
        parcel.writeInt(2);
        Uri.parse("content://contacts/1").writeToParcel(parcel, 0);
        new PhoneAccountHandle(new ComponentName("com.example", "Sip"), "account").writeToParcel(parcel, 0);
        final CallDetails details = roundTrip(read(parcel, CallDetails.CREATOR), CallDetails.CREATOR);
        assertEquals(2, details.subscriptionId);
        assertEquals("content://contacts/1", details.contactUri.toString());
        assertEquals("account", details.phoneAccount.getId());
    }
}
