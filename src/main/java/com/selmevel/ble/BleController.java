/*
 * Exposes Bluetooth LE scanning to the web layer: jsmethod_scan starts a legacy LE scan whose
 * callback records each new device address once, and jsmethod_getBleList returns what was
 * collected. The callback writes bleMap, keyed by MAC address, and bleItems, one JSON object per
 * address; jsmethod_clean empties both, jsmethod_stopScan only bleItems. jsmethod_openBluetooth
 * waits for the system enable dialog and is answered in onActivityResult, while
 * jsmethod_requestBlePermission hands its context to AuthActivity through Temp. Every reply goes
 * through handleCallback as {status, data}.
 */
package com.selmevel.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.dallarex.ibeacon.beans.iBeaconClass;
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

public class BleController extends UZModule {
    /**
     * Taken from the system BluetoothManager when the module is built; jsmethod_init fetches it
     * again.
     */
    private BluetoothAdapter bluetoothAdapter =
            ((BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    /**
     * Holds what startLeScan returned, and false again after stopScan.
     */
    private Boolean isScanning = false;

    private iBeaconClass beaconParser = iBeaconClass.getInstance();

    private static final int REQUEST_ENABLE_BT = 4097;

    /**
     * Pending callback for the enable dialog; set by jsmethod_openBluetooth and cleared in
     * onActivityResult.
     */
    private UZModuleContext openContext;
    /**
     * Concurrent collections let the scan callback add entries while jsmethod_getBleList and
     * jsmethod_clean read or empty them. bleMap serves as the set of addresses already seen;
     * bleItems keeps discovery order.
     */
    private List<JSONObject> bleItems = new CopyOnWriteArrayList<JSONObject>();
    private Map<String,BluetoothDevice> bleMap = new ConcurrentHashMap<String,BluetoothDevice>();

    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if (device == null){
                        return;
                    }
                    try {
                        String address = device.getAddress();
                        // Only the first advertisement from an address is recorded, so rssi and
                        // the beacon fields reflect that first sighting.
                        if(bleMap.get(address)!=null){
                            return;
                        }
                        JSONObject bleItem = new JSONObject();

                        bleItem.put("rssi",rssi);
                        iBeaconClass.iBeacon bc = beaconParser.formToiBeacon(device,rssi,scanRecord);
                        // Defaults for a device whose record is not parsed: its own address and
                        // empty major and minor; a non-null parse result overwrites all three.
                        bleItem.put("deviceAddress",device.getAddress());
                        bleItem.put("major","");
                        bleItem.put("minor","");
                        if(bc!=null){
                            bleItem.put("deviceAddress",bc.deviceAddress);
                            bleItem.put("major",bc.major);
                            bleItem.put("minor",bc.minor);
                        }
                        bleItem.put("deviceName",device.getName());
                        // The address without separators, e.g. AA:BB:CC:DD:EE:FF becomes
                        // AABBCCDDEEFF.
                        bleItem.put("uuid",address.replaceAll(":",""));
                        bleMap.put(address,device);
                        bleItems.add(bleItem);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

            };

    public BleController(UZWebView webView) {
        super(webView);
    }
    public void jsmethod_init(UZModuleContext moduleContext){
        BluetoothManager bluetoothManager =
                (BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        bluetoothAdapter.enable();
        beaconParser = iBeaconClass.getInstance();
        // Replaces the field callback with one of the same logic that also prints parsed beacons.
        // stopLeScan stops only the scan started with the same callback instance, so calling init
        // between scan and stopScan leaves stopScan passing a different instance.
        leScanCallback= new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi,
                                 byte[] scanRecord) {
                if (device == null){
                    return;
                }
                try {
                    String address = device.getAddress();
                    if(bleMap.get(address)!=null){
                        return;
                    }
                    JSONObject bleItem = new JSONObject();

                    bleItem.put("rssi",rssi);
                    iBeaconClass.iBeacon bc = beaconParser.formToiBeacon(device,rssi,scanRecord);
                    bleItem.put("deviceAddress",device.getAddress());
                    bleItem.put("major","");
                    bleItem.put("minor","");
                    if(bc!=null){
                        System.out.println(bc);
                        System.out.println(">>>>>>>>>>>>>>");
                        bleItem.put("deviceAddress",bc.deviceAddress);
                        bleItem.put("major",bc.major);
                        bleItem.put("minor",bc.minor);
                    }
                    bleItem.put("deviceName",device.getName());
                    bleItem.put("uuid",address.replaceAll(":",""));
                    bleMap.put(address,device);
                    bleItems.add(bleItem);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return;
            }

        };
        // Replies with status true and no data.
        handleCallback(moduleContext,true,null);
    }
    public void jsmethod_clean(UZModuleContext moduleContext){
        // Emptying bleMap too lets devices seen before be recorded again on the next scan.
        bleItems.clear();
        bleMap.clear();
        handleCallback(moduleContext,true,null);
    }
    public void jsmethod_isScanning(UZModuleContext moduleContext){
        handleCallback(moduleContext,isScanning,null);
    }
    public void jsmethod_getBleList(UZModuleContext moduleContext){
        System.out.println(bleItems);
        System.out.println(">>>>>>>>>>");
        // data is a JSONArray built from the items present at this moment.
        handleCallback(moduleContext,true,new JSONArray(bleItems));
    }
    public void jsmethod_scan(UZModuleContext moduleContext){
        bluetoothAdapter.enable();
        // If startLeScan returns false, both isScanning and the reply's status are false.
        isScanning = bluetoothAdapter.startLeScan(leScanCallback);
        handleCallback(moduleContext,isScanning,null);
    }

    public void jsmethod_stopScan(UZModuleContext moduleContext) {
        bluetoothAdapter.stopLeScan(leScanCallback);
        isScanning = false;
        // bleMap is kept, so addresses found in an earlier scan are skipped by the callback on the
        // next scan until jsmethod_clean runs.
        bleItems.clear();
        handleCallback(moduleContext,true,null);
    }

    public void jsmethod_openBluetooth(UZModuleContext moduleContext) {
        // Only the latest request's context is kept; a second call before the result overwrites
        // the first, which then gets no reply.
        openContext = moduleContext;
        openBluetooth();
    }
    public void openBluetooth(){
        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The system enable dialog reports back through onActivityResult with REQUEST_ENABLE_BT.
        startActivityForResult(enableBTIntent,REQUEST_ENABLE_BT);
    }
    public void jsmethod_requestBlePermission(UZModuleContext context){
            Intent intent = new Intent(context(),AuthActivity.class);
            // Stored before the activity starts, since AuthActivity reads it from Temp when the
            // permission result arrives.
            Temp.getInstance().setContext(context);
            startActivity(intent);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go only to super.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                if (openContext != null) {
                    handleCallback(openContext, true, null);
                }
            }
            else {
                if (openContext != null) {
                    handleCallback(openContext, false, null);
                }
            }
            // Cleared after replying so a later result cannot answer the same context again.
            openContext = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void handleCallback(UZModuleContext moduleContext,Boolean status,Object data) {
        // Example: status true with null data gives {"status":true}; the data key is added only
        // when data is non-null.
        JSONObject res = new JSONObject();
        try {
            res.put("status",status);
            if(data!=null){
                res.put("data",data);
            }
            moduleContext.success(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
