/*
 * Runs one set of tests against two BLE module classes named by string, so both must give the same
 * JSON for the same calls through a Page frame. Scanned devices are simulated by calling every LE
 * scan callback on the default adapter. The activities the modules start for Bluetooth and
 * permission requests are driven with results by hand. TurningOnAdapter lets one test keep the
 * adapter off after a request to enable it.
 */
package com.selmevel.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;

import com.uzmap.pkg.Page;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The two BLE modules, each called through a frame.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BleModulesTest {
    /**
     * Each row is one module class name, and {0} places that name in the test's display name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> modules() {
        return Arrays.asList(new Object[][] {{"com.selmevel.ble.BleController"}, {"com.dallarex.ibeacon.BleCntroller"}});
    }

    private static final String OK = "{\"status\":true}";

    private final String module;
    private final Page page = new Page();

    public BleModulesTest(String module) {
        this.module = module;
    }

    private List<String> call(String method) throws Exception {
        return page.call(module, method, "{}");
    }

    /**
     * Delivers the record to every registered LE callback, so it only reaches a module whose scan
     * is running.
     */
    private void advertise(String address, byte[] record) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, record);
        }
    }

    @Test
    public void scanAndList() throws Exception {
        assertEquals(Arrays.asList(OK), call("init"));
        assertEquals(Arrays.asList(OK), call("scan"));
        advertise("AA:BB:CC:DD:EE:01", Page.iBeaconRecord(0x8001, 2));
        advertise("AA:BB:CC:DD:EE:01", Page.iBeaconRecord(3, 4));
        advertise("AA:BB:CC:DD:EE:02", new byte[] {2, 1, 6});
        // The first advertisement from an address is kept, so EE:01's later 3, 4 does not replace
        // 32769, 2, and 0x8001 shows that major is read unsigned. A device without a frame is
        // listed with empty strings for major and minor. uuid is the address with its colons
        // removed.
        assertEquals(Arrays.asList("{\"status\":true,\"data\":["
                + "{\"rssi\":-60,\"deviceAddress\":\"AA:BB:CC:DD:EE:01\",\"major\":32769,\"minor\":2,\"uuid\":\"AABBCCDDEE01\"},"
                + "{\"rssi\":-60,\"deviceAddress\":\"AA:BB:CC:DD:EE:02\",\"major\":\"\",\"minor\":\"\",\"uuid\":\"AABBCCDDEE02\"}]}"),
                call("getBleList"));
        assertEquals(Arrays.asList(OK), call("isScanning"));

        // stopScan removes the adapter callback and also empties the list, which getBleList then
        // shows as [].
        assertEquals(Arrays.asList(OK), call("stopScan"));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertEquals(Arrays.asList("{\"status\":false}"), call("isScanning"));
        assertEquals(Arrays.asList("{\"status\":true,\"data\":[]}"), call("getBleList"));

        // After clean and a new scan, EE:01 is listed again with the values from its newest
        // advertisement.
        assertEquals(Arrays.asList(OK), call("clean"));
        call("scan");
        advertise("AA:BB:CC:DD:EE:01", Page.iBeaconRecord(5, 6));
        assertTrue(call("getBleList").get(0).contains("\"major\":5,\"minor\":6"));
    }

    /** An adapter that is asked to turn on and is not on yet when enable() returns. */
    @Implements(BluetoothAdapter.class)
    public static class TurningOnAdapter extends ShadowBluetoothAdapter {
        /**
         * enable reports success without changing the adapter state, so a module that asks for
         * Bluetooth to turn on still finds it off.
         */
        @Implementation
        protected boolean enable() {
            return true;
        }
    }

    @Test
    @Config(shadows = TurningOnAdapter.class)
    public void scanFailsWhileBluetoothIsOff() throws Exception {
        // Bluetooth is off and BLE scanning is not always available, so scan must answer false and
        // isScanning must stay false.
        BluetoothAdapter.getDefaultAdapter().disable();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        call("init");
        assertEquals(Arrays.asList("{\"status\":false}"), call("scan"));
        assertEquals(Arrays.asList("{\"status\":false}"), call("isScanning"));
    }

    @Test
    public void openBluetoothAnswersTheActivityResult() throws Exception {
        // openBluetooth starts ACTION_REQUEST_ENABLE for a result and answers only when that
        // result arrives: RESULT_OK gives true and RESULT_CANCELED gives false.
        ShadowActivity activity = shadowOf(page.activity);
        List<String> answers = call("openBluetooth");
        Intent request = activity.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        activity.receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(OK), answers);

        answers = call("openBluetooth");
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("{\"status\":false}"), answers);
    }

    @Test
    public void requestBlePermissionAnswersThroughAuthActivity() throws Exception {
        // denied runs from -1 to 0. At -1 every permission is granted; at 0 the first requested
        // permission is denied.
        for (int denied = -1; denied < 1; denied++) {
            List<String> answers = call("requestBlePermission");
            Intent intent = shadowOf(page.activity).getNextStartedActivity();
            // requestBlePermission starts AuthActivity instead of asking by itself, so the test
            // builds that activity from the started intent and answers its permission request.
            AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
            assertEquals(Color.TRANSPARENT, auth.getWindow().getStatusBarColor());
            String[] asked = shadowOf(auth).getLastRequestedPermission().requestedPermissions;
            assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)));
            // The results start at 0, which is PERMISSION_GRANTED, and a -1 (PERMISSION_DENIED)
            // entry denies that single permission.
            int[] results = new int[asked.length];
            if (denied >= 0) {
                results[denied] = -1;
            }
            auth.onRequestPermissionsResult(10000, asked, results);
            // A denial answers false, with the denied permission's name in msg. Full consent
            // answers true with an empty msg, and in both cases AuthActivity finishes.
            assertEquals(Arrays.asList(denied < 0 ? "{\"status\":true,\"msg\":\"\"}"
                    : "{\"status\":false,\"msg\":\"" + asked[denied] + "\"}"), answers);
            assertTrue(auth.isFinishing());
        }
    }
}
