package com.xbeaconLibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.dallarex.ibeacon.beans.iBeaconClass;

/**
 * Stand-in for the xBeacon SDK's manager: an LE scan through Android's BluetoothAdapter, in which
 * advertisements from devices of the given name that carry an iBeacon frame become XBeacons.
 */
public class XBeaconManager {
    private static XBeaconManager instance;
    private BluetoothAdapter adapter;
    private BluetoothAdapter.LeScanCallback scanCallback;

    public interface ScanListener {
        void onScan(XBeacon beacon);
    }

    public static XBeaconManager get(Context context) {
        if (instance == null) {
            instance = new XBeaconManager();
        }
        return instance;
    }

    /**
     * True when the Bluetooth adapter is there and on.
     */
    public boolean bindService(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void unbindService(Context context) {
        stopScan();
        adapter = null;
    }

    public void startScan(final ScanListener listener, final String name) {
        stopScan();
        scanCallback = (device, rssi, scanRecord) -> {
            iBeaconClass.iBeacon beacon = iBeaconClass.getInstance().formToiBeacon(device, rssi, scanRecord);
            if (beacon != null && name.equals(device.getName())) {
                listener.onScan(new XBeacon(beacon.deviceAddress, beacon.major, beacon.minor));
            }
        };
        adapter.startLeScan(scanCallback);
    }

    public void stopScan() {
        if (scanCallback != null) {
            adapter.stopLeScan(scanCallback);
            scanCallback = null;
        }
    }

    public boolean isScan() {
        return scanCallback != null;
    }

    /**
     * This stand-in never connects to a beacon, so there is nothing to close.
     */
    public void disconnectDevice() {
    }
}
