package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's coordinate converter, computed with the public formulas:
 * WGS84 to GCJ02 (the national offset), GCJ02 to and from BD09LL, and BD09LL to and from
 * Mercator metres on the WGS84 ellipsoid (here the Baidu Mercator, y in latitude, x in longitude).
 */
public class CoordinateConverter {
    /**
     * This stub's CoordType has only BD09LL and BD09MC, unlike the Baidu map SDK, which also has
     * GPS and COMMON for converting those coordinates to BD09LL.
     */
    public enum CoordType {
        BD09LL, BD09MC
    }

    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static final double KRASOVSKY_A = 6378245.0;
    private static final double KRASOVSKY_EE = 0.00669342162296594323;
    private static final double WGS84_A = 6378137.0;
    private static final double WGS84_E = 0.0818191908426215;

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    /**
     * BD09LL gives the GCJ02 point, BD09MC the BD09LL point.
     */
    public LatLng convert() {
        return from == CoordType.BD09LL ? bd09llToGcj02(coord) : mercatorToBd09ll(coord);
    }

    /** Points outside China keep their WGS84 coordinates. */
    public static LatLng wgs84ToGcj02(LatLng p) {
        if (p.longitude < 72.004 || p.longitude > 137.8347 || p.latitude < 0.8293 || p.latitude > 55.8271) {
            return p;
        }
        double x = p.longitude - 105.0;
        double y = p.latitude - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(p.latitude);
        double magic = 1 - KRASOVSKY_EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((KRASOVSKY_A * (1 - KRASOVSKY_EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (KRASOVSKY_A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(p.latitude + dLat, p.longitude + dLng);
    }

    public static LatLng gcj02ToBd09ll(LatLng p) {
        double x = p.longitude;
        double y = p.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public static LatLng bd09llToGcj02(LatLng p) {
        double x = p.longitude - 0.0065;
        double y = p.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }

    public static LatLng bd09llToMercator(LatLng p) {
        double phi = Math.toRadians(p.latitude);
        double es = WGS84_E * Math.sin(phi);
        double y = WGS84_A * Math.log(Math.tan(Math.PI / 4 + phi / 2) * Math.pow((1 - es) / (1 + es), WGS84_E / 2));
        return new LatLng(y, WGS84_A * Math.toRadians(p.longitude));
    }

    public static LatLng mercatorToBd09ll(LatLng p) {
        double t = Math.exp(-p.latitude / WGS84_A);
        double phi = Math.PI / 2 - 2 * Math.atan(t);
        for (int i = 0; i < 8; i++) {
            double es = WGS84_E * Math.sin(phi);
            phi = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - es) / (1 + es), WGS84_E / 2));
        }
        return new LatLng(Math.toDegrees(phi), Math.toDegrees(p.longitude / WGS84_A));
    }
}
