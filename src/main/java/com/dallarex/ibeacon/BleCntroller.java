/*
 * Exposes Bluetooth LE scanning to a script-driven web view, with each jsmethod_ method answering
 * its script caller through a JSON result. Calling init enables the adapter and installs a scan
 * callback; scan then starts an LE scan whose callback turns each newly seen device into a JSON
 * record, filling major and minor when the record parses as an iBeacon. The records build up in
 * bleItems, with bleMap keyed by address so each device is added once, until clean or stopScan
 * empties both. getBleList returns the list collected so far. Most methods answer at once via
 * handleCallback, but openBluetooth answers later from onActivityResult through the stored
 * openContext.
 */
package com.dallarex.ibeacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.dallarex.ibeacon.beans.iBeaconClass;
import com.selmevel.ble.AuthActivity;
import com.selmevel.ble.Temp;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleCntroller extends UZModule {

    /**
     * Request code that lets onActivityResult recognise the answer to the enable-Bluetooth dialog.
     */
    private static final int REQUEST_ENABLE_BT = 0x1001;
    /**
     * Default callback used when scan runs before init; init replaces it with an identical one,
     * and stopScan must pass the same instance that scan registered.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (device != null) {
                try {
                    String address = device.getAddress();
                    // Only the first report for an address is kept, so later reports with a newer
                    // rssi are dropped until the maps are cleared.
                    if (bleMap.get(address) != null) {
                        return;
                    }else{
                        JSONObject bleItem = new JSONObject();
                        bleItem.put("rssi", rssi);
                        iBeaconClass.iBeacon iBeacon = iBeaconHelper.formToiBeacon(device,rssi,scanRecord);
                        bleItem.put("deviceAddress", device.getAddress());
                        // Empty strings stand in for major and minor when the scan record does not
                        // yield an iBeacon.
                        bleItem.put("major", "");
                        bleItem.put("minor", "");

                        if (iBeacon !=null) {
                            bleItem.put("deviceAddress", iBeacon.deviceAddress);
                            bleItem.put("major", iBeacon.major);
                            bleItem.put("minor", iBeacon.minor);
                        }

                        bleItem.put("deviceName", device.getName());
                        // The uuid field is the address with its colons removed, e.g.
                        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
                        bleItem.put("uuid", address.replaceAll(":", ""));
                        bleMap.put(address,device);
                        bleItems.add(bleItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private Boolean isScanning = false;
    private UZModuleContext openContext;

    /**
     * Concurrent collections, because Android delivers scan results on a Bluetooth thread while
     * the script methods read and clear these from another.
     */
    private List<JSONObject> bleItems = new CopyOnWriteArrayList<JSONObject>(); // ble item  total data
    private Map<String, BluetoothDevice> bleMap = new ConcurrentHashMap<String, BluetoothDevice>(); // ble hashmap
    /**
     * Runs after the super constructor, so context() is already available here.
     */
    private BluetoothAdapter bluetoothAdapter = ((BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter(); // ble 对象

    private iBeaconClass iBeaconHelper = iBeaconClass.getInstance();
    public BleCntroller(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_init(final UZModuleContext moduleContext) {
        bluetoothAdapter = ((BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter(); // ble 对象
        // Init reports success even if enabling the adapter fails or has not finished.
        bluetoothAdapter.enable();
        iBeaconHelper = iBeaconClass.getInstance();

        // Same logic as the field callback, rebuilt against the current bleMap, bleItems and
        // iBeaconHelper.
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                if (device != null) {
                    try {
                        String address = device.getAddress();
                        // Every reported device is stored in bleMap, so this check is what keeps
                        // bleItems free of duplicate addresses.
                        if (bleMap.get(address) != null) {
                            return;
                        }else{
                            JSONObject bleItem = new JSONObject();
                            bleItem.put("rssi", rssi);
                            iBeaconClass.iBeacon iBeacon = iBeaconHelper.formToiBeacon(device,rssi,scanRecord);
                            bleItem.put("deviceAddress", device.getAddress());
                            bleItem.put("major", "");
                            bleItem.put("minor", "");

                            if (iBeacon !=null) {
                                bleItem.put("deviceAddress", iBeacon.deviceAddress);
                                bleItem.put("major", iBeacon.major);
                                bleItem.put("minor", iBeacon.minor);
                            }

                            bleItem.put("deviceName", device.getName());
                            bleItem.put("uuid", address.replaceAll(":", ""));
                            bleMap.put(address,device);
                            bleItems.add(bleItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        handleCallback(moduleContext, true, null);
    }

    public void jsmethod_clean(final UZModuleContext uzModuleContext) {
        bleItems.clear();
        bleMap.clear();
        handleCallback(uzModuleContext, true, null);
    }

    public void jsmethod_isScanning(final UZModuleContext uzModuleContext) {
        handleCallback(uzModuleContext, isScanning, null);
    }

    public void jsmethod_getBleList(final UZModuleContext uzModuleContext) {
        System.out.println(bleItems);
        System.out.println(">>>>>>>>>>");
        // The array is built from the records present at this moment; devices found later need
        // another call.
        handleCallback(uzModuleContext, true, new JSONArray(bleItems));
    }

    public void jsmethod_scan(final UZModuleContext uzModuleContext) {
        // The flag takes the scan start's answer, which is false while Bluetooth is not yet on,
        // and is reported back as the status.
        bluetoothAdapter.enable();
        isScanning = bluetoothAdapter.startLeScan(leScanCallback);
        handleCallback(uzModuleContext, isScanning, null);
    }

    public void jsmethod_stopScan(final UZModuleContext uzModuleContext) {
        // Clearing here means a getBleList after stopScan returns an empty array, not the last
        // scan's results.
        bluetoothAdapter.stopLeScan(leScanCallback);
        isScanning = false;
        bleItems.clear();
        bleMap.clear();
        handleCallback(uzModuleContext, true, null);
    }

    public void jsmethod_openBluetooth(final UZModuleContext uzModuleContext) {
        // Kept so onActivityResult can answer this caller; a second call before the result
        // replaces the first, which then never gets an answer.
        this.openContext = uzModuleContext;
        openBluetooth();
    }

    public void openBluetooth() {

        Intent openIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        startActivityForResult(openIntent, REQUEST_ENABLE_BT);

    }

    public void jsmethod_requestBlePermission(final UZModuleContext uzModuleContext){
        Intent apiIntent = new Intent(context(), AuthActivity.class);
        // This method sends no callback itself; the context is handed to the shared Temp instance
        // before AuthActivity starts.
        Temp.getInstance().setContext(uzModuleContext);
        startActivity(apiIntent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Other request codes fall through to super only.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                // If the dialog was not started through jsmethod_openBluetooth, there is no caller
                // to answer.
                if (openContext != null) {
                    handleCallback(openContext, true, null);
                }
            } else {
                if (openContext != null) {
                    handleCallback(openContext, false, null);
                }
            }
            // Cleared so a later result cannot answer a caller that was already served.
            openContext = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds {"status": status, "data": data}, leaving out data when it is null; for example
     * isScanning yields {"status": false} before any scan. If building the object throws, the
     * exception is only printed and the caller gets no answer.
     */
    public void handleCallback(UZModuleContext uzModuleContext, Boolean status, Object data) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            if (data != null) {
                ret.put("data", data);
            }
            uzModuleContext.success(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
