package com.tg.map.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welveto.custom.base.DrivePosition;
import com.tg.appcommon.android.HandlerTimer;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.map.IMapView;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.TrailCamGpsBean;
import com.tg.map.R;
import com.tg.mapex.helper.MapHelper;

/**
 * {@link MapViewData} serves as a core data provider and common interface implementation
 * for map views.
 * <p>
 * It centralizes the logic for:
 * <ul>
 *     <li><strong>Location Fetching:</strong> Retrieving device positions via {@link MapHelper}.</li>
 *     <li><strong>Update Scheduling:</strong> Managing the refresh interval via {@link HandlerTimer}.</li>
 *     <li><strong>Data Caching:</strong> Persisting the last known location in SharedPreferences.</li>
 *     <li><strong>State Management:</strong> Holding common attributes like {@link #mDeviceItem}, {@link #mMapStyle}, etc.</li>
 * </ul>
 * </p>
 */
public abstract class MapViewData extends IMapView {

    // Logging
    protected static final String TAG = "MapViewData";

    // Configuration
    /** Refresh interval for active location updates (5.5 seconds). */
    public static final int UPDATE_INTERVAL_MS = 5500;
    /** Tolerance for floating-point coordinate comparison. */
    public static final double LOCATION_EPSILON = 1e-6;

    // Persistence (SharedPreferences)
    public static final String LOCATION_PREFS_NAME = "MapViewData_Location";
    /**
     * A key is a prefix plus an id: the numeric device id as a string for trail cameras, the uuid
     * for other devices. Reads and writes must build the id the same way or the cache will miss.
     */
    public static final String LATITUDE_KEY_PREFIX = "device_latitude_";
    public static final String LONGITUDE_KEY_PREFIX = "device_longitude_";

    // Core Data State
    protected DeviceItem mDeviceItem;
    protected DrivePosition mDrivePosition;
    protected int mModeFunc = 0;                // Current operation mode
    protected int mMapStyle = 0;                // Map visual style
    protected int mErrorCount = 1;

    // UI State Flags
    protected boolean mShowGPSWarningView = true;   // Toggle for GPS warning overlay
    protected boolean mShowDeviceLocation = true;   // Toggle for device marker visibility
    protected boolean mMoveMode = false;
    protected boolean mShowDistanceMode = false;    // Indicates if distance info should be shown

    // Resources & Listeners
    protected Drawable mDrawableDeviceOnlineMaker;  // Marker asset for online devices
    protected Drawable mDrawableDeviceOfflineMaker; // Marker asset for offline devices
    protected Drawable mDrawableLocationMaker;      // Marker asset for generic locations
    protected MapGPSWarningView mMapGPSWarningView;

    protected DriveFailListener mDriveFailListener;
    protected TGMapViewMoveListener mTGMapViewMoveListener;

    // Scheduler & Handler
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The timer posts to the main looper, so onTimer and the fetches it starts are issued on the
     * UI thread. The mode 2 and 100 exclusion must stay in step with the same check in
     * setDeviceItem.
     */
    protected final HandlerTimer mHandlerTimer = new HandlerTimer(mainHandler) {
        @Override
        public void onTimer() {
            // Periodically update device location unless in mode 2 or 100
            if (mModeFunc != 2
                    && mModeFunc != 100
                    && mDeviceItem != null) {
                // Trail cameras are polled by numeric id; all other devices are polled by uuid.
                if (DeviceItemHelper.isTrailcam(mDeviceItem)) {
                    getTrailCamGpsInfo(false, mDeviceItem.id);
                } else {
                    getDriveMoveInfo(false, mDeviceItem.uuid);
                }
            }
        }
    };

    public MapViewData(Context context) {
        super(context);
    }

    public MapViewData(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapViewData(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Retrieves the last known device location from local cached.
     * Used to populate the map immediately before a fresh network request returns.
     */
    private void getLastCachedLocation() {
        if (mDeviceItem == null) {
            return;
        }
        // Falls back to the application context. If both contexts are null, the cached position is
        // not restored.
        Context context = getContext();
        if (context == null) {
            context = TGApplicationBase.getApplicationContext();
        }
        if (context == null) {
            TGLog.w(TAG, "getLastCachedLocation: context is null");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(LOCATION_PREFS_NAME, Context.MODE_PRIVATE);
        String id = DeviceItemHelper.isTrailcam(mDeviceItem) ? String.valueOf(mDeviceItem.id) : mDeviceItem.uuid;
        String latKey = LATITUDE_KEY_PREFIX + id;
        String lonKey = LONGITUDE_KEY_PREFIX + id;

        // SharedPreferences has no double type, so coordinates are stored as raw long bits. A
        // missing key defaults to 0L, which decodes to 0.0.
        double lat = Double.longBitsToDouble(prefs.getLong(latKey, 0L));
        double lon = Double.longBitsToDouble(prefs.getLong(lonKey, 0L));

        // Both coordinates being 0.0 is read as no cached entry, because that is what missing keys
        // decode to.
        if (lat == 0.0 && lon == 0.0) {
            TGLog.d(TAG, "getLastCachedLocation: 没有缓存位置");
            return;
        }

        TGLog.i(TAG, "getLastCachedLocation: 获取缓存位置 lat=" + lat + ", lon=" + lon);
        // A cached fix stores no speed, so speed is set to 0.
        DrivePosition pos = new DrivePosition();
        pos.setLatitude(lat);
        pos.setLongitude(lon);
        pos.setSpeed(0.0);
        // Passed with isGotoLocation false, the same value the initial fetch in setDeviceItem
        // uses.
        doDriveMoveInfo(pos, false);
    }

    /**
     * Stores the latest location to cache.
     * Only updates if the new coordinates differ significantly from cached values.
     */
    public final void updateLocationCache(String uuid, double lat, double lon) {
        // For trail cameras the caller passes the device id as a string in uuid. This matches the
        // key used by getLastCachedLocation.
        Context context = getContext();
        if (context == null) {
            context = TGApplicationBase.getApplicationContext();
        }
        if (context == null) {
            TGLog.w(TAG, "updateLocationCache: context is null");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(LOCATION_PREFS_NAME, Context.MODE_PRIVATE);
        String latKey = LATITUDE_KEY_PREFIX + uuid;
        String lonKey = LONGITUDE_KEY_PREFIX + uuid;

        double cachedLat = Double.longBitsToDouble(prefs.getLong(latKey, 0L));
        double cachedLon = Double.longBitsToDouble(prefs.getLong(lonKey, 0L));

        // Differences of 1e-6 degrees or less are treated as no change. For example, cached
        // 30.0000005 against new 30.0000012 differs by 7e-7, so nothing is written. A NaN
        // coordinate makes the comparison false, so it is never stored unless the other coordinate
        // changed.
        boolean latChanged = Math.abs(cachedLat - lat) > LOCATION_EPSILON;
        boolean lonChanged = Math.abs(cachedLon - lon) > LOCATION_EPSILON;

        if (latChanged || lonChanged) {
            TGLog.i(TAG, "updateLocationCache: 缓存位置,  lat=" + cachedLat + ", lon=" + cachedLon);
            TGLog.i(TAG, "updateLocationCache: 位置变化,  lat=" + lat + ", lon=" + lon);
            // apply() writes asynchronously. doubleToRawLongBits is the inverse of the
            // longBitsToDouble used on read.
            prefs.edit()
                    .putLong(latKey, Double.doubleToRawLongBits(lat))
                    .putLong(lonKey, Double.doubleToRawLongBits(lon))
                    .apply();
        } else {
            TGLog.i(TAG, "updateLocationCache: 位置未变化,  lat=" + lat + ", lon=" + lon);
        }
    }

    /**
     * Address lookup is not supported here; the callback always receives a failure.
     *
     * @param latitude  Target latitude.
     * @param longitude Target longitude.
     * @param listener  Callback to receive the address result.
     */
    @Override
    public void getAddressFromLocation(final double latitude, final double longitude, final AddressCallback listener) {
        // A null listener is accepted and ignored.
        if (null != listener) {
            listener.onFailure();
        }
    }

    /**
     * Updates current device position via {@link MapHelper}.
     *
     * @param isGotoLocation True if the map camera should immediately pan to this new location.
     * @param uuid           The unique identifier of the drive device.
     */
    @Override
    public void getDriveMoveInfo(final boolean isGotoLocation, final String uuid) {
        TGLog.i(TAG, "getDriveMoveInfo uuid=" + uuid + ", location=" + isGotoLocation);
        final DeviceItem requestDevice = mDeviceItem;
        MapHelper.getDriveMoveInfo(uuid, new MapHelper.MapListener<DrivePosition>() {
            @Override
            public void onSuccess(DrivePosition drivePosition) {
                // A null position skips the cache update but is still passed to doDriveMoveInfo,
                // so overrides must accept null.
                if (null != drivePosition) {
                    TGLog.i(TAG, "getDriveMoveInfo onSuccess lat=" + drivePosition.getLatitude()
                            + ", lon=" + drivePosition.getLongitude() + ", speed=" + drivePosition.getSpeed());
                    updateLocationCache(uuid, drivePosition.getLatitude(), drivePosition.getLongitude());
                } else {
                    TGLog.i(TAG, "getDriveMoveInfo onSuccess: content is null");
                }
                if (requestDevice != mDeviceItem) {
                    return;
                }
                doDriveMoveInfo(drivePosition, isGotoLocation);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                TGLog.e(TAG, "getDriveMoveInfo onError code=" + errorCode + ", msg=" + errorMessage);
                // On error the camera request is still forwarded with the caller's flag before the
                // fail listener is notified.
                gotoDeviceLocation(isGotoLocation);
                if (null != mDriveFailListener) {
                    mDriveFailListener.onFail();
                }
            }
        });
    }

    /**
     * Fetches location specifically for Trail Cameras, keyed by device ID rather than UUID.
     */
    public void getTrailCamGpsInfo(final boolean isGotoLocation, final long deviceId) {
        TGLog.i(TAG, "getTrailCamGpsInfo deviceId=" + deviceId + ", location=" + isGotoLocation);
        final DeviceItem requestDevice = mDeviceItem;
        MapHelper.getTrailCamGps(String.valueOf(deviceId), new MapHelper.MapListener<TrailCamGpsBean>() {
            @Override
            public void onSuccess(TrailCamGpsBean trailCamGpsBean) {
                if (null != trailCamGpsBean) {
                    TGLog.i(TAG, "getTrailCamGpsInfo onSuccess lat=" + trailCamGpsBean.getLatitude()
                            + ", lon=" + trailCamGpsBean.getLongitude() + ", time=" + trailCamGpsBean.getTime());
                    // The cache is keyed by String.valueOf(deviceId), the same form
                    // getLastCachedLocation builds for trail cameras.
                    updateLocationCache(String.valueOf(deviceId), trailCamGpsBean.getLatitude(), trailCamGpsBean.getLongitude());
                    if (requestDevice != mDeviceItem) {
                        return;
                    }
                    // Normalize TrailCamGpsBean to DrivePosition for common handling
                    DrivePosition drivePosition = new DrivePosition();
                    drivePosition.setLatitude(trailCamGpsBean.getLatitude());
                    drivePosition.setLongitude(trailCamGpsBean.getLongitude());
                    drivePosition.setSpeed(0.0);

                    doDriveMoveInfo(drivePosition, isGotoLocation);
                } else {
                    TGLog.i(TAG, "getTrailCamGpsInfo onSuccess: content is null");
                    if (requestDevice != mDeviceItem) {
                        return;
                    }
                    // A null result is forwarded as a null position, matching getDriveMoveInfo.
                    doDriveMoveInfo(null, isGotoLocation);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                TGLog.e(TAG, "getTrailCamGpsInfo onError code=" + errorCode + ", msg=" + errorMessage);
                gotoDeviceLocation(isGotoLocation);
                if (null != mDriveFailListener) {
                    mDriveFailListener.onFail();
                }
            }
        });
    }

    /**
     * Hook method called when new drive/device information is received.
     * Sub-classes override this to update their specific map SDK views (Markers, Camera, etc.).
     *
     * @param drivePosition The new position data.
     * @param isGotoLocation Whether the camera should animate to this position.
     */
    public void doDriveMoveInfo(DrivePosition drivePosition, boolean isGotoLocation) {
        // Default does nothing
    }

    /**
     * Initializes configuration state from XML attributes.
     */
    public void initParam(final Context context, @Nullable AttributeSet attrs) {
        // All reads must happen before recycle(), and the TypedArray must not be touched
        // afterwards.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TGMapView);

        mDrawableDeviceOnlineMaker = ta.getDrawable(R.styleable.TGMapView_deviceOnlineMaker);
        mDrawableDeviceOfflineMaker = ta.getDrawable(R.styleable.TGMapView_deviceOfflineMaker);
        mDrawableLocationMaker = ta.getDrawable(R.styleable.TGMapView_locationMaker);
        // mModeFunc controls polling in both the timer and setDeviceItem. It should be set here
        // before setDeviceItem runs, or the default 0 applies.
        mModeFunc = ta.getInt(R.styleable.TGMapView_modeFunc, 0);
        mMapStyle = ta.getInt(R.styleable.TGMapView_mapStyle, 0);
        mShowGPSWarningView = ta.getBoolean(R.styleable.TGMapView_showGPSWarningView, true);
        mShowDeviceLocation = ta.getBoolean(R.styleable.TGMapView_showDeviceLocation, true);
        TGLog.d(TAG, "func = " + mModeFunc);
        ta.recycle();
    }

    /**
     * Triggers navigation to the device location.
     */
    public void gotoDeviceLocation(boolean isGotoLocation) {
        // Implemented by subclasses to handle actual camera/map API
    }

    @Override
    public void setDeviceItem(Parcelable deviceItem) {
        // Values that are not a DeviceItem are ignored, and the previous device is kept.
        if (deviceItem instanceof DeviceItem) {
            mDeviceItem = (DeviceItem) deviceItem;
            // The cached position is restored first, in every mode. The network fetch follows only
            // outside modes 2 and 100, so fresh data arrives after the cached position has been
            // shown.
            TGLog.i(TAG, "setDeviceItem uuid=" + mDeviceItem.uuid);
            // Restore last known position immediately while waiting for network
            getLastCachedLocation();
            // Kick off an initial location fetch
            if (mModeFunc != 2
                    && mModeFunc != 100) {
                if (DeviceItemHelper.isTrailcam(mDeviceItem)) {
                    getTrailCamGpsInfo(false, mDeviceItem.id);
                } else {
                    getDriveMoveInfo(false, mDeviceItem.uuid);
                }
            }
        }
    }

    /**
     * Starts the periodic location polling loop.
     */
    public void startUpdateMoveInfo() {
        // Polls every 5500 ms. The timer checks mDeviceItem for null, so it may be started before
        // a device is set.
        mHandlerTimer.start(UPDATE_INTERVAL_MS, false);
    }

    /**
     * Stops the periodic location polling loop.
     */
    public void stopUpdateMoveInfo() {
        TGLog.i(TAG, "stopUpdateMoveInfo uuid=" + (mDeviceItem != null ? mDeviceItem.uuid : "null"));
        // The timer's callback holds a reference to this view through the main-thread handler.
        // Polling continues until this is called.
        mHandlerTimer.stop();
    }

    public void setDriveFailListener(DriveFailListener listener) {
        this.mDriveFailListener = listener;
    }

    @Override
    public void setTGMapViewMoveListener(TGMapViewMoveListener listener) {
        this.mTGMapViewMoveListener = listener;
    }

    public void setMoveInfo(boolean moveMode, boolean showDistanceMode) {
        this.mMoveMode = moveMode;
        this.mShowDistanceMode = showDistanceMode;
    }
}
