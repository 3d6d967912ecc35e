/*
 * Tests the frame g through its public calls, each test on a fresh Page whose host is a recording
 * Host. Module calls must reach the modules, page life must be forwarded to the host in a set
 * order, and named listeners must receive their events. destroy must end modules' work, and the
 * view helpers must report geometry and relations. Listener answers all go to one events list, and
 * the clock is moved by hand wherever timing matters.
 */
package com.uzmap.pkg.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.uzmap.pkg.Page;
import com.uzmap.pkg.uzcore.a_2;
import com.uzmap.pkg.uzcore.uzmodule.b.e;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    private static final String BLE = "com.selmevel.ble.BleController";

    /** A host window that writes down what its frame tells it. */
    static class Host extends com.uzmap.pkg.uzcore.d.g {
        /**
         * Every overridden callback appends one line, so the list keeps the exact order of the
         * calls.
         */
        final List<String> told = new ArrayList<String>();

        Host(Activity activity) {
            super(activity, "root");
        }

        @Override
        public void a(String frameName, int type, int progress, String title, String url) {
            told.add(frameName + " " + type + " " + progress + " " + title + " " + url);
        }

        @Override
        public void a(a_2 frame, String url, Bitmap favicon, boolean reset) {
            told.add("start " + url);
        }

        @Override
        public void b(a_2 frame, int progress) {
            told.add("progress " + progress);
        }

        @Override
        public void a(a_2 frame, String url, boolean canGoBack) {
            told.add("finish " + url + " " + canGoBack);
        }

        @Override
        public void a(a_2 frame, String url) {
            told.add("error " + url);
        }
    }

    /**
     * Host::new fits Page's makeHost function, which is why page.host can be cast back to Host.
     */
    private final Page page = new Page(Host::new);
    private final g frame = page.frame;
    private final List<String> events = new ArrayList<String>();

    /**
     * Listeners made here answer into events, so a test reads everything its listeners received
     * from that one list.
     */
    private e listener(String args) throws Exception {
        return new e(Page.context(args, events));
    }

    /**
     * Moves the shadow system clock, which the scroll-to-bottom tests use to space their hits.
     */
    private static void later(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void moduleCallsReachTheModuleOfThisFrame() throws Exception {
        assertEquals(Arrays.asList("{\"status\":true}"), page.call(BLE, "init", "{}"));
        page.call(BLE, "scan", "{}");
        assertEquals(Arrays.asList("{\"status\":true}"), page.call(BLE, "isScanning", "{}"));
        assertTrue(frame.g(BLE).contains("\"requestBlePermission\""));
    }

    @Test
    public void pageLifeReachesTheHost() throws Exception {
        Host host = (Host) page.host;
        frame.d("http://host/a.html");
        page.call(BLE, "init", "{}");
        page.call(BLE, "scan", "{}");
        frame.a("file://a.html", null, false);
        assertFalse(frame.c());
        // Starting a new page load is expected to end the scan begun before it.
        assertEquals(Arrays.asList("{\"status\":false}"), page.call(BLE, "isScanning", "{}"));
        frame.h("Home");
        frame.b(100);
        assertTrue(frame.c());
        frame.f("file://b.html");
        frame.e("data");
        // the finish event carries the frame's URL, not its title
        String main = "http://host/a.html";
        // a(url, null, false) gives start, then type 0. b(100) gives progress, type 1, finish and
        // type 2, so reaching 100 also finishes. f(url) gives error, then type 3 with progress -1.
        // e(data) gives only type 4, with the text as url.
        assertEquals(Arrays.asList("start file://a.html", main + " 0 0 null file://a.html",
                "progress 100", main + " 1 100 null null", "finish " + main + " true", main + " 2 100 null " + main,
                "error file://b.html", main + " 3 -1 file://b.html null", main + " 4 0 null data"), host.told);
    }

    @Test
    public void eventsReachTheirListeners() throws Exception {
        // A listener is found by its name, so once it is removed with b the same event reports
        // that nobody took it.
        e battery = listener("{\"name\":\"battery\"}");
        frame.a(battery);
        assertTrue(frame.a("battery", 5));
        frame.b(battery);
        assertFalse(frame.a("battery", 6));
        frame.a(listener("{}"));
        // A listener with no name is not matched, not even by an empty event name.
        assertFalse(frame.a("", 7));

        // An event sent before any listener exists is expected to be held and delivered, without a
        // value, when a viewappear listener registers.
        frame.a("viewappear", (Object) null);
        frame.a(listener("{\"name\":\"viewappear\"}"));

        frame.a(listener("{\"name\":\"scrolltobottom\",\"extra\":{\"threshold\":10}}"));
        later(300);
        frame.onOverScrolled(0, 10, false, true);
        // The second overscroll comes without any clock movement, inside the 260 ms window, so
        // only one scrolltobottom event results.
        frame.onOverScrolled(0, 10, false, true);
        assertEquals(Arrays.asList("{\"name\":\"battery\",\"value\":5}", "{\"name\":\"viewappear\"}",
                "{\"name\":\"scrolltobottom\"}"), events);
    }

    @Test
    public void destroyCleansItsModulesAndEndsTheFrame() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        page.call("com.dorrobex.moduleDemo.APIModuleDemo", "initManager", "{}");
        page.call("com.dorrobex.moduleDemo.APIModuleDemo", "scan", "{}");
        // The APIModuleDemo scan leaves one callback on the adapter. destroy must detach the frame
        // from its container, remove that callback, make B true, and leave a() empty where h had
        // set a title.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        frame.h("Home");
        frame.destroy();
        assertNull(frame.getParent());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(frame.B());
        assertEquals("", frame.a());
    }

    @Test
    public void viewCalls() {
        View content = new View(page.activity);
        frame.a(content, true);
        assertSame(frame, content.getParent());
        // a(3, 4) and b(10, 20) are both expected to set scrollY to their second argument rather
        // than add to it.
        frame.a(3, 4);
        assertEquals(4, frame.getScrollY());
        frame.b(10, 20);
        assertEquals(20, frame.getScrollY());
        int[] ran = {0};
        // The runnable posted with a 100 ms delay runs once the clock has moved 100 ms and the
        // main looper is idled.
        frame.a(() -> ran[0]++, 100);
        later(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ran[0]);

        page.container.setTag("box");
        // An empty tag gives the container, a tag with a leading # finds nothing, and the bare tag
        // finds the container.
        assertSame(page.container, frame.i(""));
        assertNull(frame.i("#box"));
        assertSame(page.container, frame.i("box"));
        assertEquals(page.container.getBottom(), frame.c(Gravity.BOTTOM));
        assertTrue(frame.getWidth() > 0);
        // l and m come out as half the frame's width and height, and j and k as half the decor
        // view's, matching the two pixels per dp of this setup.
        assertEquals(frame.getWidth(), frame.l() * 2);
        assertEquals(frame.getHeight(), frame.m() * 2);

        frame.h("Home");
        frame.d("main");
        assertEquals("Home", frame.a());
        assertEquals("main", frame.E());
        assertTrue(frame.s() && !frame.p());
        g popup = new g(3, page.activity, page.host);
        assertTrue(popup.r() && popup.p() && !popup.q());

        assertEquals("root", frame.t());
        View decor = page.activity.getWindow().getDecorView();
        assertEquals(decor.getWidth(), frame.j() * 2);
        assertEquals(decor.getHeight(), frame.k() * 2);
        // The frame is expected to hand back the host's own objects rather than new ones.
        assertSame(page.host.u(), frame.x());
        assertSame(page.host.z(), frame.u());
        assertSame(page.host.u().l(), frame.getWidgetInfo());
    }

    @Test
    public void scrollToBottomRules() throws Exception {
        frame.a(listener("{\"name\":\"scrolltobottom\",\"extra\":{\"threshold\":10}}"));
        // a second hit within 260 ms of the last one is dropped, and still counts as the last one
        later(300);
        // Hits land at 0, 200, 400 and 661 ms. The second and third each come 200 ms after the one
        // before, so both are dropped. The fourth comes 261 ms after the third, which gives two
        // events.
        frame.A();
        later(200);
        frame.A();
        later(200);
        frame.A();
        later(261);
        frame.A();
        assertEquals(2, events.size());
        // the threshold is in dp: 10 dp are 20 px here, so a bottom 15 px short is near enough
        later(300);
        // At -100 - height the bottom is 100 px away and no event fires. At -15 - height it is 15
        // px away, inside 20 px, which gives the third event.
        frame.onOverScrolled(0, -100 - frame.getHeight(), false, false);
        frame.onOverScrolled(0, -15 - frame.getHeight(), false, false);
        assertEquals(3, events.size());
    }
}
