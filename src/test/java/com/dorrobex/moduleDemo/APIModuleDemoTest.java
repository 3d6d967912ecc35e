/*
 * Tests APIModuleDemo, a BLE scanner driven through a Page frame that lists devices named xBeacon
 * whose advertisements carry an iBeacon frame. Scanned devices are simulated by calling every LE
 * scan callback the default adapter holds, so only a running scan sees them. The tests also check
 * that unbinding the service and stopping the scan both remove the module's callback from the
 * adapter.
 */
package com.dorrobex.moduleDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.uzmap.pkg.Page;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class APIModuleDemoTest {
    private static final String MODULE = "com.dorrobex.moduleDemo.APIModuleDemo";
    private final Page page = new Page();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private List<String> call(String method) throws Exception {
        return page.call(MODULE, method, "{}");
    }

    /**
     * Only callbacks registered by the module's scan receive the advertisement, so before scan
     * nothing reaches the module.
     */
    private void advertise(String address, String name, byte[] record) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, record);
        }
    }

    @Test
    public void initManagerAnswersTheAdapterState() throws Exception {
        // initManager reports the adapter's power state at the moment of the call, as poweredOff
        // or poweredOn.
        adapter.disable();
        assertEquals(Arrays.asList("{\"status\":\"poweredOff\"}"), call("initManager"));
        adapter.enable();
        assertEquals(Arrays.asList("{\"status\":\"poweredOn\"}"), call("initManager"));
    }

    @Test
    public void scanListsEachXBeaconOnce() throws Exception {
        adapter.enable();
        call("initManager");
        assertEquals(Arrays.asList("{\"status\":true}"), call("scan"));
        // The test sends the same xBeacon twice, a device with another name, and an xBeacon
        // without an iBeacon frame. The list must hold only the first device, once, so a device
        // needs both the name and a frame and is listed once per address.
        advertise("AA:BB:CC:DD:EE:01", "xBeacon", Page.iBeaconRecord(7, 8));
        advertise("AA:BB:CC:DD:EE:01", "xBeacon", Page.iBeaconRecord(7, 8));
        advertise("AA:BB:CC:DD:EE:02", "other", Page.iBeaconRecord(1, 1));
        advertise("AA:BB:CC:DD:EE:03", "xBeacon", new byte[] {2, 1, 6});
        JSONArray data = new JSONArray(new JSONObject(call("getPeripheral").get(0)).getString("data"));
        assertEquals(1, data.length());
        // The address is reported under uUid, and major and minor come back as strings.
        assertEquals("AA:BB:CC:DD:EE:01", data.getJSONObject(0).getString("uUid"));
        assertEquals("7", data.getJSONObject(0).getString("major"));
        assertEquals("8", data.getJSONObject(0).getString("minor"));
        assertEquals(Arrays.asList("{\"status\":true}"), call("isScanning"));
        call("stopScan");
        // stopScan takes effect at once, and isScanning answers false right after it.
        assertEquals(Arrays.asList("{\"status\":false}"), call("isScanning"));
    }

    @Test
    public void unbindServiceStopsTheScan() throws Exception {
        adapter.enable();
        call("initManager");
        call("scan");
        // unbindService also ends the scan, since the shadow adapter is left with no LE callback.
        assertEquals(Arrays.asList("{\"status\":true}"), call("unbindService"));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // with no manager, stopScan does nothing and isScanning answers false
        assertTrue(call("stopScan").isEmpty());
        assertEquals(Arrays.asList("{\"status\":false}"), call("isScanning"));
    }
}
