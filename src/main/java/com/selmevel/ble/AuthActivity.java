/*
 * Asks the user for the Bluetooth and location runtime permissions as soon as it is created, then
 * reports the outcome as JSON through the UZModuleContext kept in Temp and closes itself. onCreate
 * builds the permission list by API level and requests it, and onRequestPermissionsResult turns
 * the grant array into status and msg. The context must be stored in Temp before this activity
 * starts, which BleController.jsmethod_requestBlePermission does.
 */
package com.selmevel.ble;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.selmevel.ble.Ble.R;
import com.yanzhenjie.sofia.Bar;
import com.yanzhenjie.sofia.Sofia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth2);
        // Sofia makes both the status bar and the navigation bar transparent over the
        // activity_auth2 layout.
        Bar bar = Sofia.with(this);
        bar.statusBarBackground(Color.TRANSPARENT);
        bar.navigationBarBackground(Color.TRANSPARENT);
        List<String> permissionList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 在Android 12及更高版本上，需要请求蓝牙相关权限
            permissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        } else {
            // 在Android 12以下版本，只需要请求位置权限
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // All listed permissions go in one request with code 10000; the result handler answers the
        // stored context for whatever code it receives.
        ActivityCompat.requestPermissions(this,permissionList.toArray(new String[0]), 10000);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.out.println(requestCode);
        System.out.println(permissions);
        // status starts true and only a denied entry turns it false.
        Boolean status = true;
        JSONObject result = new JSONObject();
        String msg = "";
        for (int i=0;i<grantResults.length;i++){
            // If several are denied, msg holds the last one. An empty result array leaves status
            // true and msg "".
            if(grantResults[i]==PackageManager.PERMISSION_DENIED){
                status = false;
                msg = permissions[i];
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            result.put("status",status);
            result.put("msg",msg);
            // A denial of BLUETOOTH_SCAN alone sends
            // {"status":false,"msg":"android.permission.BLUETOOTH_SCAN"}; all granted sends
            // {"status":true,"msg":""}.
            Temp.getInstance().getContext().success(result);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // In finally, so the activity closes even when building the JSON throws.
            finish();
        }
    }
}
