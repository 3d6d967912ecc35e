/*
 * Walks an advertisement record one structure at a time, where each structure is a length byte
 * followed by that many bytes. The first structure that holds a whole iBeacon frame becomes an
 * iBeacon carrying the device address, major and minor. Callers share one parser from getInstance,
 * which creates it on first use. formToiBeacon keeps nothing between calls, so a null answer for
 * one record says nothing about the next.
 */
package com.dallarex.ibeacon.beans;

import android.bluetooth.BluetoothDevice;

/**
 * Reads the iBeacon frame out of a BLE advertisement: a manufacturer-specific data structure
 * (type 0xFF) with Apple's company id 0x004C, then 0x02 0x15, a 16-byte proximity UUID, major and
 * minor as big-endian unsigned 16-bit values, and the tx power.
 */
public class iBeaconClass {
    private static iBeaconClass instance;

    public static class iBeacon {
        public String deviceAddress;
        public int major;
        public int minor;
    }

    public static iBeaconClass getInstance() {
        if (instance == null) {
            instance = new iBeaconClass();
        }
        return instance;
    }

    /**
     * Returns null when the record holds no iBeacon frame.
     */
    public iBeacon formToiBeacon(BluetoothDevice device, int rssi, byte[] scanData) {
        // pos always sits on a length byte. The loop needs pos + 1 inside the array so a type byte
        // can follow, and a null record skips the loop and gives null.
        int pos = 0;
        while (scanData != null && pos + 1 < scanData.length) {
            int len = scanData[pos] & 0xff;
            // A zero length byte ends the significant data, so trailing zero padding is never read
            // as structures.
            if (len == 0) {
                break;
            }
            // length byte, type 0xFF, 0x4C 0x00, 0x02 0x15, 16 UUID bytes, major, minor, tx power
            if (len >= 26 && pos + 26 < scanData.length && scanData[pos + 1] == (byte) 0xFF
                    && scanData[pos + 2] == 0x4C && scanData[pos + 3] == 0x00
                    && scanData[pos + 4] == 0x02 && scanData[pos + 5] == 0x15) {
                // Requiring len >= 26 and pos + 26 inside the array keeps every read below in
                // range. With the frame at pos 3, major sits at 25 and 26 and minor at 27 and 28.
                iBeacon beacon = new iBeacon();
                beacon.deviceAddress = device.getAddress();
                // Each byte is masked to 0..255 before shifting, so bytes 0xFF 0xFE give (255 <<
                // 8) | 254 = 65534 rather than a negative number.
                beacon.major = ((scanData[pos + 22] & 0xff) << 8) | (scanData[pos + 23] & 0xff);
                beacon.minor = ((scanData[pos + 24] & 0xff) << 8) | (scanData[pos + 25] & 0xff);
                return beacon;
            }
            // Jumps over the length byte and its len data bytes, so a flags structure 2, 1, 6 at 0
            // moves pos to 3. A record that ends partway through a structure simply leaves the
            // loop.
            pos += len + 1;
        }
        return null;
    }
}
