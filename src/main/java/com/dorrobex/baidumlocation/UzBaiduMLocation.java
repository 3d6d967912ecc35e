/*
 * Exposes Baidu location services to scripts: each jsmethod_ entry reads its arguments from a
 * UZModuleContext and answers through that context's success callback. jsmethod_configManager
 * stores the coordinate type, accuracy and timeout in fields that jsmethod_singleLocation and
 * jsmethod_start read only when they build a LocationClient, so configuration must come first for
 * its settings to reach a client. Both clients send each fix through parseLocation, which turns a
 * BDLocation into the JSON result. The continuous client stays in mLocationClient until
 * jsmethod_stopLocation clears it. Other entries report GPS and permission state, set the privacy
 * flag, convert Baidu coordinates and decode an image.
 */
package com.dorrobex.baidumlocation;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UzBaiduMLocation extends UZModule {
    /**
     * Continuous client; a non-null value makes jsmethod_start return at once, so only one
     * continuous session runs at a time.
     */
    private LocationClient mLocationClient;
    /**
     * One-shot client; each jsmethod_singleLocation stops and replaces the previous one before
     * building its own.
     */
    private LocationClient mSingleLocationClient;
    private Notification notification;
    /**
     * Script-facing coordinate name ("GCJ02", "BMK09LL" or "BMK09MC") that the client builders map
     * to Baidu coorType strings; null until jsmethod_configManager runs, in which case no coorType
     * is set.
     */
    private String mCoordinateType;
    private String mAccuracy;
    /**
     * Passed to setTimeOut; stays 0 if jsmethod_configManager was never called, and becomes 10
     * when it is called without locationTimeout.
     */
    private int mLocationTimeout;

    public UzBaiduMLocation(UZWebView webView) {
        super(webView);
    }

    /**
     * 判断GPS是否打开
     */
    public void jsmethod_isGPSEnable(final UZModuleContext context) {
        // The answer is sent with false as the second success argument; a JSONException skips the
        // callback and only prints the trace.
        JSONObject result = new JSONObject();
        try {
            result.put("enable", isGPSEnable());
            context.success(result, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断GPS是否打开
     */
    public boolean isGPSEnable() {
        // Only the GPS provider is checked, so network-based location being on does not make this
        // true.
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void jsmethod_configManager(final UZModuleContext context) {
        // Values stored here are read only when a client is built, so calling this after
        // jsmethod_start has no effect on the running continuous client until it is stopped and
        // started again.
        mCoordinateType = context.optString("coordinateType", "GCJ02");
        String filter = context.optString("filter");
        mAccuracy = context.optString("accuracy", "device_sensors"); //精确度(device_sensors/battery_saving/hight_accuracy)
        String activityType = context.optString("activityType");
        mLocationTimeout = context.optInt("locationTimeout", 10); //定位超时
        int reGeocodeTimeout = context.optInt("reGeocodeTimeout"); //反地理编码的超时时间
    }

    public void jsmethod_getPermissionState(final UZModuleContext context) {
        JSONObject result = new JSONObject();
        try {
            // Only ACCESS_FINE_LOCATION is checked; a grant of coarse location alone yields false.
            result.put("status", context().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            context.success(result, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_setAgreePrivacy(final UZModuleContext context) {
        boolean agree = context.optBoolean("agree");
        // Static setter, so the flag applies to every LocationClient created later in the process
        // rather than to one instance.
        LocationClient.setAgreePrivacy(agree);
    }

    public void jsmethod_singleLocation(final UZModuleContext moduleContext) {
        // Stopping the old client first keeps a second one-shot request from leaving the earlier
        // client running with its listener still attached.
        if (mSingleLocationClient != null) {
            mSingleLocationClient.stop();
            mSingleLocationClient = null;
        }
        try {
            // Construction is wrapped because LocationClient can throw; on failure the method
            // returns without sending any callback to the script.
            mSingleLocationClient = new LocationClient(context());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mSingleLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                parseLocation(moduleContext, bdLocation, true);
            }
        });
        boolean reGeocode = moduleContext.optBoolean("reGeocode", false);

        LocationClientOption mOption = new LocationClientOption();
        // An mAccuracy outside these three strings, including null, sets no mode and leaves the
        // library default in place.
        if (TextUtils.equals(mAccuracy, "device_sensors")) { //仅设备
            mOption.setLocationMode(LocationMode.Device_Sensors);
        } else if (TextUtils.equals(mAccuracy, "battery_saving")) { //省电
            mOption.setLocationMode(LocationMode.Battery_Saving);
        } else if (TextUtils.equals(mAccuracy, "hight_accuracy")) { //高精度
            mOption.setLocationMode(LocationMode.Hight_Accuracy);
        }
        // For example "BMK09LL" becomes "bd09ll"; any other value leaves the coorType unset.
        if (TextUtils.equals(mCoordinateType, "GCJ02")) { //国测局
            mOption.setCoorType("gcj02");
        } else if (TextUtils.equals(mCoordinateType, "BMK09LL")) { //百度经纬度
            mOption.setCoorType("bd09ll");
        } else if (TextUtils.equals(mCoordinateType, "BMK09MC")) { //百度墨卡托
            mOption.setCoorType("bd09");
        }
        mOption.setTimeOut(mLocationTimeout);
        // POI list and address are requested so parseLocation can fill the reGeo object, whatever
        // the reGeocode argument says.
        mOption.setIsNeedLocationPoiList(true);
        mOption.setIsNeedAddress(true);
        mSingleLocationClient.setLocOption(mOption);
        mSingleLocationClient.start();
    }

    /**
     * Either client may be null if its start method was never called or its construction failed.
     * The continuous client is dropped, so a later start builds a new one.
     */
    public void jsmethod_stopLocation(final UZModuleContext context) {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        if (mSingleLocationClient != null) {
            mSingleLocationClient.stop();
        }
    }

    public void jsmethod_start(final UZModuleContext moduleContext) {
        // A second start while running is ignored without a callback, so options from the new call
        // (notification, re-geocode flag) are not applied.
        if (mLocationClient != null){
            return;
        }
        boolean locatingWithReGeocode = moduleContext.optBoolean("locatingWithReGeocode", true);
        if (mLocationClient == null) {
            try {
                mLocationClient = new LocationClient(context());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The listener captures this call's moduleContext, so every periodic fix is answered
            // to the script that started the session.
            mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    parseLocation(moduleContext, bdLocation, false);
                }
            });
            LocationClientOption mOption = new LocationClientOption();
            if (TextUtils.equals(mAccuracy, "device_sensors")) { //仅设备
                mOption.setLocationMode(LocationMode.Device_Sensors);
            } else if (TextUtils.equals(mAccuracy, "battery_saving")) { //省电
                mOption.setLocationMode(LocationMode.Battery_Saving);
            } else if (TextUtils.equals(mAccuracy, "hight_accuracy")) { //高精度
                mOption.setLocationMode(LocationMode.Hight_Accuracy);
            }
            if (TextUtils.equals(mCoordinateType, "GCJ02")) { //国测局
                mOption.setCoorType("gcj02");
            } else if (TextUtils.equals(mCoordinateType, "BMK09LL")) { //百度经纬度
                mOption.setCoorType("bd09ll");
            } else if (TextUtils.equals(mCoordinateType, "BMK09MC")) { //百度墨卡托
                mOption.setCoorType("bd09");
            }
            mOption.setTimeOut(mLocationTimeout);
            mOption.setIsNeedLocationPoiList(true);
            mOption.setIsNeedAddress(true);
            // Requests a fix every 2000 ms; this interval is what makes this client continuous,
            // while the single client leaves it unset.
            mOption.setScanSpan(2000);
            mLocationClient.setLocOption(mOption);
            boolean enableLocInForeground = moduleContext.optBoolean("enableLocInForeground", false); //是否在前台定位
            if (enableLocInForeground) {
                // When enableLocInForeground is true, id and contentTitle are read from the
                // notification object, and a missing one counts as empty. contentText comes from the
                // top-level arguments instead.
                JSONObject notifObj = moduleContext.optJSONObject("notification");
                if (notifObj == null) {
                    notifObj = new JSONObject();
                }
                // optInt gives 0 when id is absent, so that id is passed to enableLocInForeground.
                int notifyID = notifObj.optInt("id");
                String notifiTitle = notifObj.optString("contentTitle");
                String contentText = moduleContext.optString("contentText");
                // From API 26 the notification comes from NotificationUtils; older versions build
                // it here with a launch intent and the app icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = new NotificationUtils(context()).getAndroidChannelNotification(notifiTitle, contentText).build();
                } else {
                    Notification.Builder builder = new Notification.Builder(context());
                    // The empty message keeps makeIntent from adding the api_arguments extra, so
                    // tapping only opens the entrance activity.
                    Intent intent = makeIntent(context(), "");
                    builder.setContentIntent(PendingIntent.getActivity(context(), 0, intent, 0)).
                            setContentTitle(notifiTitle).setSmallIcon(getIconResId(context())).setContentText(contentText)
                            .setWhen(System.currentTimeMillis() + 500);
                    notification = builder.build();
                }
                // Replaces any defaults set by either builder with sound only, and is done before
                // handing the notification to the client.
                notification.defaults = Notification.DEFAULT_SOUND;
                mLocationClient.enableLocInForeground(notifyID, notification);
            }
            mLocationClient.start();
        } else {
            mLocationClient.restart();
        }
    }

    /**
     * Builds a launcher-style intent for EntranceActivity; NEW_TASK lets it start from a
     * non-activity context and SINGLE_TOP reuses an existing top instance.
     */
    private synchronized Intent makeIntent(Context context, String message) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context, EntranceActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only a non-empty message adds the extra, e.g. "hi" gives api_arguments
        // {"type":0,"value":"hi"}; a failed put still attaches whatever the object holds.
        if (!TextUtils.isEmpty(message)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", 0);
                obj.put("value", message);
            } catch (Exception e) {

            }
            intent.putExtra("api_arguments", obj.toString());
        }
        return intent;
    }

    /**
     * Returns the application's icon resource id for the small icon, or 0 when the package lookup
     * throws.
     */
    private int getIconResId(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            //获取应用图标
            return packageManager.getApplicationInfo(packageName, 0).icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds the script result from one fix: status, location, locationID, networkState and reGeo,
     * then answers through the given context.
     */
    private void parseLocation(UZModuleContext context, BDLocation bdLocation, boolean single) {
        try {
            JSONObject result = new JSONObject();
            if (bdLocation != null) {
                result.put("status", true);
                JSONObject location = new JSONObject();
                location.put("longitude", bdLocation.getLongitude());
                location.put("latitude", bdLocation.getLatitude());
                location.put("altitude", bdLocation.getAltitude());
                location.put("speed", bdLocation.getSpeed());
                location.put("floor", bdLocation.getFloor());
                // getTime is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and
                // sent as epoch milliseconds; a parse failure or null time throws, is swallowed
                // below, and that fix produces no callback.
                String time = bdLocation.getTime();
                Calendar c = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                c.setTime(format.parse(time));
                location.put("timestamp", c.getTimeInMillis());

                result.put("location", location);
                String id = bdLocation.getLocationID();
                result.put("locationID", id);

                String networkLocationType = bdLocation.getNetworkLocationType();
                // Maps the network type code to a number, e.g. "cl" gives 6; an unknown or null
                // type gives 0.
                if (TextUtils.equals(networkLocationType, "wf")) { //wf---wifi定位
                    result.put("networkState", 1);
                } else if (TextUtils.equals(networkLocationType, "cl")) {//cl---cell定位
                    result.put("networkState", 6);
                } else if (TextUtils.equals(networkLocationType, "ll")) {//ll---GPS定位
                    result.put("networkState", 7);
                } else {
                    result.put("networkState", 0);
                }

                JSONObject reGeo = new JSONObject();
                // Each address field is normalised so an empty or null value is sent as "" and the
                // key is always present.
                reGeo.put("country", TextUtils.isEmpty(bdLocation.getCountry()) ? "" : bdLocation.getCountry());
                reGeo.put("countryCode", TextUtils.isEmpty(bdLocation.getCountryCode()) ? "" : bdLocation.getCountryCode());
                reGeo.put("province", TextUtils.isEmpty(bdLocation.getProvince()) ? "" : bdLocation.getProvince());
                reGeo.put("city", TextUtils.isEmpty(bdLocation.getCity()) ? "" : bdLocation.getCity());
                reGeo.put("district", TextUtils.isEmpty(bdLocation.getDistrict()) ? "" : bdLocation.getDistrict());
                reGeo.put("street", TextUtils.isEmpty(bdLocation.getStreet()) ? "" : bdLocation.getStreet());
                reGeo.put("streetNumber", TextUtils.isEmpty(bdLocation.getStreetNumber()) ? "" : bdLocation.getStreetNumber());
                reGeo.put("cityCode", TextUtils.isEmpty(bdLocation.getCityCode()) ? "" : bdLocation.getCityCode());
                reGeo.put("adCode", TextUtils.isEmpty(bdLocation.getAdCode()) ? "" : bdLocation.getAdCode());
                reGeo.put("locationDescribe", !TextUtils.isEmpty(bdLocation.getLocationDescribe()) ? bdLocation.getLocationDescribe() : "");
                List<Poi> poiList = bdLocation.getPoiList();
                // The poiList key is added only when the library returns a list; an empty list
                // still produces an empty array.
                if (poiList != null) {
                    JSONArray poiListJson = new JSONArray();
                    for (int i = 0; i < poiList.size(); i++) {
                        Poi poi = poiList.get(i);
                        JSONObject poiInfo = new JSONObject();
                        poiInfo.put("uid", poi.getId());
                        poiInfo.put("name", poi.getName());
                        // The key is spelled "relaiability" and carries getRank; scripts reading
                        // this field rely on that exact spelling.
                        poiInfo.put("relaiability", poi.getRank());
                        poiListJson.put(poiInfo);
                    }
                    reGeo.put("poiList", poiListJson);
                }
                result.put("reGeo", reGeo);
                // Each client's listener says which it is. Single fixes pass true and continuous
                // updates pass false to success.
                if (single) {
                    context.success(result, true);
                } else {
                    context.success(result, false);
                }
            } else {
                // A null fix is always reported with false as the second argument, even when it
                // came from the single client.
                result.put("status", false);
                context.success(result, false);
            }
        } catch (Exception e) {
        }
    }

    public void jsmethod_trans(final UZModuleContext context) {
        try {
            // Only BD09LL and BD09MC sources are converted; any other srcType leaves desLatLng
            // null and the script gets status false.
            String srcType = context.optString("srcType", "BMK09LL");
            double latitude = context.optDouble("latitude");
            double longitude = context.optDouble("longitude");
            CoordinateConverter converter = new CoordinateConverter();
            LatLng desLatLng = null;
            if (TextUtils.equals(srcType, "BMK09LL")) {
                desLatLng = converter.from(CoordinateConverter.CoordType.BD09LL).coord(new LatLng(latitude, longitude)).convert();
            } else if (TextUtils.equals(srcType, "BMK09MC")) {
                desLatLng = converter.from(CoordinateConverter.CoordType.BD09MC).coord(new LatLng(latitude, longitude)).convert();
            }
            JSONObject result = new JSONObject();
            if (desLatLng != null) {
                result.put("status", true);
                JSONObject location = new JSONObject();
                location.put("longitude", desLatLng.longitude);
                location.put("latitude", desLatLng.latitude);
                result.put("location", location);
            } else {
                result.put("status", false);
            }
            // Any exception in this method is swallowed, so the script then gets no callback at
            // all.
            context.success(result, false);
        } catch (Exception e) {

        }
    }

    public void jsmethod_judge(final UZModuleContext context) {
        String path = context.optString("path");
        // The script path is resolved to a real path before opening, so scheme-style paths work as
        // well as absolute ones.
        String realPath = context.makeRealPath(path);
        try {
            InputStream decodeData = UZUtility.guessInputStream(realPath);
            // The bitmap is decoded and recycled straight away and no result is sent; only an
            // IOException is caught and printed.
            Bitmap bitmap = BitmapFactory.decodeStream(decodeData);
            decodeData.close();
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
