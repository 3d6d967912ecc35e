/*
 * Builds a launcher activity, a host, a container h and a frame g, then routes module calls
 * through the frame while collecting each call's answers in a list. Because answers that arrive
 * later land in the same list, tests use call for one-shot and long-running calls alike.
 * iBeaconRecord produces advertisement bytes for the BLE tests.
 */
package com.uzmap.pkg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.a.g;
import com.uzmap.pkg.uzcore.d.h;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Tests' rig: a frame in its container on the launcher activity, made as HostExample makes it.
 */
public class Page {
    /**
     * Built and set up before the constructor body runs, because the host, the container and the
     * frame all need it.
     */
    public final EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
    public final com.uzmap.pkg.uzcore.d.g host;
    public final h container = new h(activity);
    public final g frame;

    public Page() {
        this(activity -> new com.uzmap.pkg.uzcore.d.g(activity, "root"));
    }

    /**
     * makeHost lets a test supply its own host subclass, as FrameTest does to record what the
     * frame tells it.
     */
    public Page(Function<Activity, com.uzmap.pkg.uzcore.d.g> makeHost) {
        host = makeHost.apply(activity);
        frame = new g(0, activity, host);
        container.addView(frame);
        activity.setContentView(container);
        // Main-looper tasks queued while the views were set up run before f is called on the
        // frame.
        shadowOf(Looper.getMainLooper()).idle();
        frame.f();
    }

    /** A script call's context; its answers go to the list. */
    public static UZModuleContext context(String args, List<String> answers) throws JSONException {
        return new UZModuleContext(new JSONObject(args), answers::add);
    }

    /** Calls a module's method through the frame and gives its answers so far. */
    public List<String> call(String module, String method, String args) throws JSONException {
        // The list can be returned while the call is still pending, and any later answers are
        // appended to it through the context.
        List<String> answers = new ArrayList<String>();
        frame.a(module, method, context(args, answers));
        return answers;
    }

    /** An advertisement: a flags structure, then an iBeacon frame with this major and minor. */
    public static byte[] iBeaconRecord(int major, int minor) {
        // Layout: flags 2, 1, 6 at 0..2, then the frame from 3 with length 26, 0xFF, the company
        // id and 0x02 0x15. Zero UUID bytes fill 9..24, major and minor follow big-endian at
        // 25..28, and tx power sits at 29. The parser finds the frame at pos 3 and reads major at
        // 3 + 22 = 25.
        byte[] record = new byte[30];
        byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        // Only the low 16 bits of major and minor are kept, so 0x8001 becomes the bytes 0x80,
        // 0x01.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) -59;
        return record;
    }
}
