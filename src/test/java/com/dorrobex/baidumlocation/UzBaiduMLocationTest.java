/*
 * Drives the UzBaiduMLocation module through a Page frame the way a page's script would. Each test
 * feeds it simulated locations through Robolectric's shadow LocationManager and reads the JSON
 * answers its calls collect. A call returns its answer list at once and later answers are appended
 * to that list, so tests make the call first, then deliver locations, then inspect the list. Every
 * test begins with location permissions granted and privacy agreed, because location calls answer
 * nothing before agreement.
 */
package com.dorrobex.baidumlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.uzmap.pkg.Page;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class UzBaiduMLocationTest {
    private static final String MODULE = "com.dorrobex.baidumlocation.UzBaiduMLocation";
    /**
     * Location time in milliseconds, which the module is expected to report back unchanged as the
     * timestamp.
     */
    private static final long TIME = 1_700_000_000_000L;
    private final Page page = new Page();
    private final LocationManager locationManager = page.activity.getSystemService(LocationManager.class);

    @Before
    public void agreeAndGrant() throws Exception {
        // Every test starts granted and agreed. A test that needs either one refused changes it
        // itself, as getPermissionState and noLocationBeforePrivacyIsAgreed do.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        call("setAgreePrivacy", "{\"agree\":true}");
    }

    /**
     * The returned list stays live, so answers that arrive after the call, such as those caused by
     * later locations, still land in it.
     */
    private List<String> call(String method, String args) throws Exception {
        return page.call(MODULE, method, args);
    }

    /**
     * Builds a location with altitude 50 m and speed 10 m/s and hands it to the shadow
     * LocationManager. It then idles the main looper so listeners run before the caller checks the
     * answers.
     */
    private void fix(String provider, double latitude, double longitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(50);
        location.setSpeed(10);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers wrap the coordinates and their extras in a location object, which this unwraps.
     */
    private static JSONObject point(String answer) throws Exception {
        return new JSONObject(answer).getJSONObject("location");
    }

    /**
     * A tolerance of 1e-5 degrees allows for rounding in the module's coordinate conversion.
     */
    private static void assertPoint(double latitude, double longitude, String answer) throws Exception {
        assertEquals(latitude, point(answer).getDouble("latitude"), 1e-5);
        assertEquals(longitude, point(answer).getDouble("longitude"), 1e-5);
    }

    @Test
    public void isGPSEnable() throws Exception {
        // The answer follows the GPS provider's enabled flag at the moment of each call.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(Arrays.asList("{\"enable\":false}"), call("isGPSEnable", "{}"));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(Arrays.asList("{\"enable\":true}"), call("isGPSEnable", "{}"));
    }

    @Test
    public void getPermissionState() throws Exception {
        // Only the fine permission is flipped while coarse stays granted from setup, so status is
        // expected to track fine location alone.
        shadowOf(page.activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(Arrays.asList("{\"status\":false}"), call("getPermissionState", "{}"));
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(Arrays.asList("{\"status\":true}"), call("getPermissionState", "{}"));
    }

    @Test
    public void noLocationBeforePrivacyIsAgreed() throws Exception {
        // With privacy refused, neither start nor singleLocation answers even when a location
        // arrives. Agreeing afterwards lets a new singleLocation answer the next one.
        call("setAgreePrivacy", "{\"agree\":false}");
        List<String> started = call("start", "{}");
        List<String> single = call("singleLocation", "{}");
        fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, TIME);
        assertEquals(0, started.size() + single.size());
        call("setAgreePrivacy", "{\"agree\":true}");
        single = call("singleLocation", "{}");
        fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, TIME);
        assertEquals(1, single.size());
    }

    @Test
    public void singleLocationAnswersOneFix() throws Exception {
        // configManager with no settings applies the defaults. Two locations a second apart must
        // still give one answer, because a single request ends after its first location.
        call("configManager", "{}");
        List<String> answers = call("singleLocation", "{}");
        fix(LocationManager.GPS_PROVIDER, 39.9042, 116.4074, TIME);
        fix(LocationManager.GPS_PROVIDER, 39.9042, 116.4074, TIME + 1000);
        assertEquals(1, answers.size());
        JSONObject answer = new JSONObject(answers.get(0));
        assertTrue(answer.getBoolean("status"));
        // The default output is GCJ02, so a location inside China comes back shifted from its
        // WGS84 input.
        assertPoint(39.905603, 116.413642, answers.get(0));
        assertEquals(50, point(answers.get(0)).getDouble("altitude"), 1e-9);
        // Speed is set as 10 m/s and expected back as 36, which is the same speed in km/h.
        assertEquals(36, point(answers.get(0)).getDouble("speed"), 1e-4);
        assertEquals(TIME, point(answers.get(0)).getLong("timestamp"));
        assertEquals(7, answer.getInt("networkState"));
        // Reverse geocoding is expected to yield empty strings here instead of failing, and each
        // answer carries a locationID.
        assertEquals("", answer.getJSONObject("reGeo").getString("country"));
        assertTrue(answer.has("locationID"));
    }

    @Test
    public void configManagerSettingsReachTheNextCall() throws Exception {
        // Settings stay with the module until the next configManager. With battery_saving a GPS
        // location is ignored and only the network one answers, in BMK09LL coordinates.
        call("configManager", "{\"coordinateType\":\"BMK09LL\",\"accuracy\":\"battery_saving\"}");
        List<String> answers = call("singleLocation", "{}");
        fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, TIME);
        assertEquals(0, answers.size());
        fix(LocationManager.NETWORK_PROVIDER, 39.9, 116.4, TIME);
        assertPoint(39.907734, 116.412628, answers.get(0));
        assertEquals(1, new JSONObject(answers.get(0)).getInt("networkState"));

        // With device_sensors the opposite holds, and a network location gets no answer.
        call("configManager", "{\"accuracy\":\"device_sensors\"}");
        answers = call("singleLocation", "{}");
        fix(LocationManager.NETWORK_PROVIDER, 39.9, 116.4, TIME);
        assertEquals(0, answers.size());
    }

    @Test
    public void startAnswersEveryFixAndPostsItsNotification() throws Exception {
        // With enableLocInForeground, start posts a notification. Its id and title come from the
        // notification object, its text from the top-level contentText, and its small icon is the
        // app icon that NotificationUtils sets.
        call("configManager", "{\"accuracy\":\"hight_accuracy\"}");
        List<String> answers = call("start", "{\"enableLocInForeground\":true,\"contentText\":\"on\","
                + "\"notification\":{\"id\":7,\"contentTitle\":\"Locating\"}}");
        Notification notification = shadowOf(page.activity.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Locating", shadowOf(notification).getContentTitle());
        assertEquals("on", shadowOf(notification).getContentText());
        assertEquals(page.activity.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        // A second start while running answers nothing, and the first start's list still receives
        // the later locations.
        assertTrue(call("start", "{}").isEmpty());
        fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, TIME);
        // The clock moves 2 s between locations. Under hight_accuracy both the GPS and the network
        // location answer, and each answer carries its own time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        fix(LocationManager.NETWORK_PROVIDER, 39.9, 116.4, TIME + 2000);
        assertEquals(2, answers.size());
        assertEquals(TIME + 2000, point(answers.get(1)).getLong("timestamp"));
        // a single fix asked for meanwhile leaves the continuous callback open
        List<String> single = call("singleLocation", "{}");
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, TIME + 4000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, TIME + 6000);
        // The two later locations give the single request one answer and the continuous one two
        // more, for four in total.
        assertEquals(1, single.size());
        assertEquals(4, answers.size());
    }

    @Test
    public void stopLocationStopsBothClients() throws Exception {
        // Answers from start and singleLocation are merged in one list, so an empty list after
        // stopLocation shows that neither request outlived it.
        call("configManager", "{}");
        List<String> answers = call("start", "{}");
        answers.addAll(call("singleLocation", "{}"));
        call("stopLocation", "{}");
        fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, TIME);
        assertEquals(0, answers.size());
        // start again, in the foreground with no notification object
        answers = call("start", "{\"enableLocInForeground\":true}");
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, TIME + 2000);
        // The foreground start without a notification object still locates, and the location 2 s
        // later gives exactly one answer.
        assertEquals(1, answers.size());
    }

    @Test
    public void transConvertsBaiduCoordinates() throws Exception {
        // With no srcType the input is treated as a Baidu coordinate. Mercator input in metres
        // uses BMK09MC and is expected at 45, 180. An unsupported source such as WGS84 answers
        // status false.
        assertPoint(39.908657, 116.397627, call("trans", "{\"latitude\":39.915,\"longitude\":116.404}").get(0));
        assertPoint(45, 180, call("trans", "{\"srcType\":\"BMK09MC\",\"latitude\":5591295.918553,\"longitude\":20037508.342789}").get(0));
        assertEquals(Arrays.asList("{\"status\":false}"), call("trans", "{\"srcType\":\"WGS84\",\"latitude\":1,\"longitude\":1}"));
    }

    @Test
    public void judgeReadsTheImageAndAnswersNothing() throws Exception {
        Files.copy(Paths.get("src/main/res/drawable/icon.png"), new File(page.activity.getFilesDir(), "icon.png").toPath());
        assertTrue(call("judge", "{\"path\":\"fs://icon.png\"}").isEmpty());
        // as on a device, a file that is no image decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Files.write(new File(page.activity.getFilesDir(), "note.txt").toPath(), "not an image".getBytes());
        assertTrue(call("judge", "{\"path\":\"fs://note.txt\"}").isEmpty());
    }

    @Test
    public void coordinateRules() throws Exception {
        // outside China a fix keeps its WGS84 coordinates in GCJ02
        call("configManager", "{}");
        List<String> answers = call("singleLocation", "{}");
        fix(LocationManager.GPS_PROVIDER, 48.85, 2.35, TIME);
        // Paris lies outside China, so the GCJ02 answer equals the input.
        assertPoint(48.85, 2.35, answers.get(0));
        // Baidu Mercator fixes are metres on the WGS84 ellipsoid: (0, 0) is (0.006, 0.0065) in BD09LL
        call("configManager", "{\"coordinateType\":\"BMK09MC\"}");
        // The expected Mercator values follow from the comment's arithmetic. The easting is
        // 0.0065° in radians times 6378137, about 723.6 m. The northing is 0.006° times 6378137
        // times (1 - 0.00669438), about 663.4 m.
        answers = call("singleLocation", "{}");
        fix(LocationManager.GPS_PROVIDER, 0, 0, TIME);
        assertEquals(0.006 * Math.PI / 180 * 6378137 * (1 - 0.00669438), point(answers.get(0)).getDouble("latitude"), 1e-3);
        assertEquals(0.0065 * Math.PI / 180 * 6378137, point(answers.get(0)).getDouble("longitude"), 1e-6);
    }
}
