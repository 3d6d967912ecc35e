/*
 * Exposes Bluetooth beacon scanning to the script side of a web view, and each jsmethod_ call
 * answers through its module context with a JSON string. initManager must succeed first: it checks
 * the adapter, tears down any earlier manager, binds a new one and resets both lists. Scan
 * callbacks add unseen beacons to xBlist and rebuild mList, which getPeripheral serializes on
 * request. unbindService and onClean stop the scan, disconnect and unbind the service.
 */
package com.dorrobex.moduleDemo;

import android.bluetooth.BluetoothAdapter;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.xbeaconLibrary.XBeacon;
import com.xbeaconLibrary.XBeaconManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIModuleDemo extends UZModule {

	private XBeaconManager manager;
	private ArrayList<XBeacon> xBlist;
	private ArrayList<JSONObject> mList;
	
    public APIModuleDemo(UZWebView webView) {
        super(webView);
    }
    
    /**
     * Answers unsupported, poweredOff or poweredOn, but if binding the service fails no callback
     * is sent at all.
     */
    public void jsmethod_initManager(UZModuleContext moduleContext) throws JSONException{
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			JSONObject jo = new JSONObject();
			jo.put("status", "unsupported");
			moduleContext.success(jo.toString(), false, true);
		} else if (!mBluetoothAdapter.isEnabled()) {
			JSONObject jo = new JSONObject();
			jo.put("status", "poweredOff");
			moduleContext.success(jo.toString(), false, true);
		} else {
			if(initManager()){
				JSONObject jo = new JSONObject();
				jo.put("status", "poweredOn");
				moduleContext.success(jo.toString(), false, true);
			}
		}
	}
	
	/**
	 * Relies on initManager having set manager and the lists; the status is true once startScan
	 * has been called, whatever the scan later finds.
	 */
	public void jsmethod_scan(UZModuleContext moduleContext){
		manager_StartScan();
		JSONObject jo = new JSONObject();
		try {
			jo.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(jo.toString(), false, true);
	}
	
	public void jsmethod_getPeripheral(UZModuleContext moduleContext){
		// The array is stored as a string inside "data", so the caller parses twice, e.g.
		// {"data":"[{\"uUid\":\"...\",\"major\":\"1\",\"minor\":\"2\"}]"}.
		JSONArray ja = new JSONArray(mList);
		JSONObject jo = new JSONObject();
		try {
			jo.put("data", ja.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String mString=jo.toString();
		System.out.println("mList.toString->"+mString);
		moduleContext.success(mString, false, true);
	}
	
	public void jsmethod_stopScan(UZModuleContext moduleContext){
		if (manager != null) {
			manager.stopScan();
		}
	}
	
	public void jsmethod_unbindService(UZModuleContext moduleContext){
		if (manager != null) {
			manager.stopScan();
			manager.disconnectDevice();
			manager.unbindService(activity());
			// Clearing manager makes repeated calls no-ops, but scan then needs initManager again,
			// and isScanning answers false.
			manager = null;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(jo.toString(), false, true);
	}
	
	public void jsmethod_isScanning(UZModuleContext moduleContext){
		JSONObject jo = new JSONObject();
		try {
			jo.put("status", manager != null && manager.isScan());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(jo.toString(), false, true);
	}
	
	private boolean initManager(){
		// Fresh lists here mean beacons found before a re-init no longer appear in getPeripheral.
		xBlist = new ArrayList<XBeacon>();
		mList = new ArrayList<JSONObject>();
		if (manager != null) {
			manager.stopScan();// 停止扫描
			manager.disconnectDevice();//断开设备连接
			manager.unbindService(activity());
			manager = null;
		}
		manager = XBeaconManager.get(activity());
		return manager.bindService(activity());
	}

	private void manager_StartScan(){
		manager.startScan(xBeacon -> {
			// Duplicates are judged by XBeacon equality, and a repeat sighting is skipped, so
			// mList keeps the major and minor from the first sighting.
			if (!xBlist.contains(xBeacon)) {
				xBlist.add(xBeacon);
				// rebuild the peripheral list from all known beacons
				mList.clear();
				for (int i = 0; i < xBlist.size(); i++) {
					XBeacon xBeacon2 = xBlist.get(i);
					Map<String,String> info = new HashMap<String,String>();
					info.put("uUid", xBeacon2.getAddress());
					// Appending "" stores major and minor as strings, so every value in a
					// peripheral entry is a string.
					info.put("major", xBeacon2.getMajor()+"");
					info.put("minor", xBeacon2.getMinor()+"");
					JSONObject jObject = new JSONObject(info);
					mList.add(jObject);						
				}
			}		
		}, "xBeacon");
	}
	
    @Override
    protected void onClean() {
        // Same teardown as unbindService, but no callback is sent.
        if (manager != null) {
			manager.stopScan();// 停止扫描
			manager.disconnectDevice();// 断开设备连接
			manager.unbindService(activity());
		}
        manager = null;
    }
}
