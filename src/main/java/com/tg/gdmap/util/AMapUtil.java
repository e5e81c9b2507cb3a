package com.tg.gdmap.util;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.DriveRecordItem;

/**
 * 高德地图工具：the devices report WGS-84 (GPS) coordinates, the AMap map draws GCJ-02. These
 * helpers convert between the two, check a point, turn a car marker to its heading and look up
 * the address of a point.
 */
public final class AMapUtil {
    private static final String TAG = "AMapUtil";
    /** AMap search result code for success. */
    private static final int AMAP_SUCCESS = 1000;
    private static final double PI = Math.PI;
    /** Krasovsky 1940 ellipsoid, as used by GCJ-02. */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public interface AddressCallback {
        void onSuccess(String address);

        void onFailure();
    }

    private AMapUtil() {
    }

    /** Converts a GPS (WGS-84) point to the map's coordinates; returns the input when that fails. */
    public static LatLng convertFromGPS(Context context, LatLng gps) {
        if (gps == null || !isValid(gps)) {
            return gps;
        }
        try {
            CoordinateConverter converter = new CoordinateConverter(context);
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(gps);
            LatLng result = converter.convert();
            return result == null ? gps : result;
        } catch (Exception e) {
            TGLog.i(TAG, "convertFromGPS failed: " + e);
            return gps;
        }
    }

    /**
     * Converts a map (GCJ-02) point back to GPS (WGS-84), as the device and the backend expect.
     * Outside China the two are the same.
     */
    public static LatLonPoint toGPSPoint(double latitude, double longitude) {
        if (outOfChina(latitude, longitude)) {
            return new LatLonPoint(latitude, longitude);
        }
        double[] d = delta(latitude, longitude);
        return new LatLonPoint(latitude - d[0], longitude - d[1]);
    }

    /** A point is valid inside the coordinate range and not at the (0, 0) "no fix" position. */
    public static boolean isValid(LatLng latLng) {
        if (latLng == null) {
            return false;
        }
        double lat = latLng.latitude;
        double lng = latLng.longitude;
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return false;
        }
        if (lat == 0 && lng == 0) {
            return false;
        }
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    /**
     * Turns a car marker (icon pointing north) to {@code direction} (degrees clockwise from
     * north), for a map turned by {@code bearing}. AMap rotates markers counter-clockwise.
     */
    public static void setRotateAngle(Marker marker, float direction, float bearing) {
        if (marker == null) {
            return;
        }
        float angle = (360f - direction + bearing) % 360f;
        if (angle < 0) {
            angle += 360f;
        }
        marker.setRotateAngle(angle);
    }

    /** As {@link #setRotateAngle(Marker, float, float)}, with the heading of a track point. */
    public static void setRotateAngle(Marker marker, DriveRecordItem item, float bearing) {
        setRotateAngle(marker, item == null ? 0 : item.getBrg(), bearing);
    }

    /** Looks up the address of a map point; the callback runs on the main thread. */
    public static void getAddressFromLocation(Context context, double latitude, double longitude, AddressCallback callback) {
        if (callback == null) {
            return;
        }
        if (context == null) {
            callback.onFailure();
            return;
        }
        try {
            GeocodeSearch search = new GeocodeSearch(context.getApplicationContext());
            search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int code) {
                    if (code == AMAP_SUCCESS && result != null && result.getRegeocodeAddress() != null
                            && !TextUtils.isEmpty(result.getRegeocodeAddress().getFormatAddress())) {
                        callback.onSuccess(result.getRegeocodeAddress().getFormatAddress());
                    } else {
                        TGLog.i(TAG, "regeocode failed, code = " + code);
                        callback.onFailure();
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult result, int code) {
                }
            });
            // 200 m around the point, in the map's own coordinates.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP);
            search.getFromLocationAsyn(query);
        } catch (Exception e) {
            TGLog.i(TAG, "getAddressFromLocation failed: " + e);
            callback.onFailure();
        }
    }

    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /** GCJ-02 offset (lat, lng) at a point; subtracting it from a GCJ-02 point gives about WGS-84. */
    private static double[] delta(double lat, double lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
