package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's position, made from an Android fix. This stand-in has no
 * address or POI service, so those stay null.
 */
public class BDLocation {
    private final Location fix;
    private final LatLng point;

    BDLocation(Location fix, LatLng point) {
        this.fix = fix;
        this.point = point;
    }

    public double getLatitude() {
        return point.latitude;
    }

    public double getLongitude() {
        return point.longitude;
    }

    public double getAltitude() {
        return fix.getAltitude();
    }

    /** In km/h. */
    public float getSpeed() {
        return fix.getSpeed() * 3.6f;
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(fix.getTime()));
    }

    public String getLocationID() {
        return fix.getProvider() + "-" + fix.getTime();
    }

    /** ll for a GPS fix, wf for a network one. */
    public String getNetworkLocationType() {
        return LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? "ll" : "wf";
    }

    public String getFloor() { return null; }
    public String getCountry() { return null; }
    public String getCountryCode() { return null; }
    public String getProvince() { return null; }
    public String getCity() { return null; }
    public String getDistrict() { return null; }
    public String getStreet() { return null; }
    public String getStreetNumber() { return null; }
    public String getCityCode() { return null; }
    public String getAdCode() { return null; }
    public String getLocationDescribe() { return null; }
    public List<Poi> getPoiList() { return null; }
}
