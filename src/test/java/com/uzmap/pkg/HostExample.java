/*
 * Prints the answers of a few module calls made through a frame built on the launcher activity,
 * and asserts nothing. It creates the host, container and frame in the same order Page uses. It
 * calls f on the frame only after the container is the content view, and only then sends module
 * calls.
 */
package com.uzmap.pkg;

import com.uzmap.pkg.a.g;
import com.uzmap.pkg.uzcore.d.h;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the engine's part of the host. It opens the launcher activity, puts a frame in a
 * container on it, and calls modules the way a page's script does, printing each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        com.uzmap.pkg.uzcore.d.g host = new com.uzmap.pkg.uzcore.d.g(activity, "root");
        h container = new h(activity);
        g frame = new g(0, activity, host);
        container.addView(frame);
        activity.setContentView(container);
        frame.f();
        call(frame, "com.selmevel.ble.BleController", "init");
        call(frame, "com.selmevel.ble.BleController", "isScanning");
        call(frame, "com.dorrobex.baidumlocation.UzBaiduMLocation", "isGPSEnable");
        call(frame, "com.dorrobex.baidumlocation.UzBaiduMLocation", "getPermissionState");
    }

    private static void call(g frame, String module, String method) {
        // The arguments are always an empty JSON object, and each answer is printed after its
        // module and method names.
        frame.a(module, method, new UZModuleContext(new JSONObject(),
                answer -> System.out.println(module + "." + method + " -> " + answer)));
    }
}
