package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client. Its positions come from Android's LocationManager
 * (GPS for Device_Sensors, network for Battery_Saving, both otherwise), every scan span when that
 * is 1000 ms or more, else once, converted to the option's coordinate type. No client can be made
 * before the privacy policy is agreed.
 */
public class LocationClient {
    private static boolean agreePrivacy;

    private final Context context;
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private final LocationListener fixListener = this::onFix;
    private LocationClientOption option = new LocationClientOption();

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("privacy policy not agreed: call setAgreePrivacy(true) first");
        }
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        int interval = once() ? 0 : option.scanSpan;
        if (option.mode != LocationMode.Battery_Saving) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, fixListener, Looper.getMainLooper());
        }
        if (option.mode != LocationMode.Device_Sensors) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, fixListener, Looper.getMainLooper());
        }
    }

    public void stop() {
        locationManager.removeUpdates(fixListener);
    }

    public void restart() {
        stop();
        start();
    }

    /**
     * This stub only posts the notification through NotificationManager and keeps locating as
     * before, unlike the Baidu SDK, whose method runs its location service in the foreground with
     * that notification.
     */
    public void enableLocInForeground(int id, Notification notification) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /** A scan span under 1000 ms asks for one fix. */
    private boolean once() {
        return option.scanSpan < 1000;
    }

    private void onFix(Location fix) {
        if (once()) {
            stop();
        }
        LatLng point = CoordinateConverter.wgs84ToGcj02(new LatLng(fix.getLatitude(), fix.getLongitude()));
        if (option.coorType.startsWith("bd09")) {
            point = CoordinateConverter.gcj02ToBd09ll(point);
        }
        if (option.coorType.equals("bd09")) {
            point = CoordinateConverter.bd09llToMercator(point);
        }
        BDLocation location = new BDLocation(fix, point);
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
