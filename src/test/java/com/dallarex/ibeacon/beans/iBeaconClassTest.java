/*
 * Runs the shared iBeaconClass parser on records from Page.iBeaconRecord and on hand-made byte
 * arrays, checking the decoded values and each kind of record that must give null.
 */
package com.dallarex.ibeacon.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothDevice;

import com.uzmap.pkg.Page;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class iBeaconClassTest {
    private final BluetoothDevice device = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
    private final iBeaconClass parser = iBeaconClass.getInstance();

    @Test
    public void majorAndMinorAreUnsignedBigEndian() {
        // 0xFFFE has its top bit set, so it comes back as 65534 only if the parser reads bytes as
        // unsigned. The address must match the shadow device's.
        iBeaconClass.iBeacon beacon = parser.formToiBeacon(device, -60, Page.iBeaconRecord(0xFFFE, 0x0102));
        assertEquals(0xFFFE, beacon.major);
        assertEquals(0x0102, beacon.minor);
        assertEquals("AA:BB:CC:DD:EE:01", beacon.deviceAddress);
    }

    @Test
    public void recordsWithoutAnIBeaconFrameGiveNull() {
        byte[] record = Page.iBeaconRecord(1, 2);
        // A flags structure followed by a zero length: the walk stops at the zero and finds no
        // frame.
        assertNull(parser.formToiBeacon(device, -60, new byte[] {2, 1, 6, 0, 0}));
        // Cut to 20 bytes, the frame at pos 3 would need index 29, so it is skipped, and the next
        // pos of 30 ends the walk.
        assertNull(parser.formToiBeacon(device, -60, Arrays.copyOf(record, 20)));
        // Index 6 is the second company id byte, which is 0x00 in a real frame, so 0x4D there must
        // be rejected.
        record[6] = 0x4D;
        assertNull(parser.formToiBeacon(device, -60, record));
        // the marker bytes inside another structure's data are not a frame
        byte[] hidden = new byte[32];
        // The record is one structure of length 31 and type 0x16 whose data start with the frame's
        // bytes. The walk checks pos 0, jumps to 32 and never looks at pos 2.
        hidden[0] = 31;
        hidden[1] = 0x16;
        System.arraycopy(Page.iBeaconRecord(1, 2), 3, hidden, 2, 27);
        assertNull(parser.formToiBeacon(device, -60, hidden));
    }
}
