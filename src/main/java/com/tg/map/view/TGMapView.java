/*
 * Wraps an AMap MapView in a custom view whose layout and controls depend on the inherited
 * mModeFunc value: 0 and MODE_FENCE share the standard layout, MODE_TRAIL uses the trail layout
 * and 100 the record layout. aMap is only set by init, so init must run before the methods that
 * draw markers or move the camera. Device positions arrive as GPS coordinates in mDrivePosition,
 * through doDriveMoveInfo, gotoDeviceLocation or showMarker. AMapUtil converts them before they
 * place deviceMarker or move the camera. The view is also the map's LocationSource: it runs an
 * AMapLocationClient between activate and deactivate and passes phone fixes to the map and to the
 * fence view.
 */
package com.tg.map.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.ServiceSettings;
import com.welveto.custom.base.DrivePosition;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.map.IMapView;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.DriveRecord;
import com.tg.data.http.entity.DriveRecordItem;
import com.tg.gdmap.util.AMapAnimatorHelper;
import com.tg.gdmap.util.AMapUtil;
import com.tg.map.R;

import java.util.ArrayList;
import java.util.List;

public class TGMapView extends MapViewData implements LocationSource, AMapLocationListener {
    /**
     * Mode values compared with the inherited mModeFunc. 0 picks the same layout as MODE_FENCE,
     * but only MODE_FENCE shows the fence view and the edit toolbar. 100 selects the record layout
     * and stops init and updateDeviceMarker from moving the camera on their own.
     */
    public static final int MODE_FENCE = 2;
    public static final String TAG = "GD_TGMapView";
    public static final int MODE_TRAIL = 1;
    public MapView mapView;
    public ElectricFenceView electricFenceView;
    public AMap aMap;
    public IMapView.OnMapClickListener mapClickListener;
    /**
     * 设备定位按钮
     */
    public ImageView deviceImage;
    /**
     * 设备和手机距离定位按钮
     */
    public ImageView distanceImage;
    public ImageView locationClickIcon;
    /**
     * Result of the latest fix handled by onLocationChanged: true only when its error code was 0.
     * isLocationSuccess reports it.
     */
    public boolean locationSuccess = false;
    /**
     * 显示点击自己定位按钮图标位置时是否定位成功
     */
    public boolean locationSuccessPhone = false;
    /**
     * 设备所在的位置
     */
    public Marker deviceMarker;
    /**
     * End-of-route marker from addPolyclinics. It is added once, then moved and re-iconed on later
     * calls instead of added again; destroy removes it.
     */
    public Marker trackMarker;
    /**
     * Id of the drive record whose end icon trackMarker last received. It starts at -2, so the
     * first record whose id is not -2 sets an icon. The value -1 marks the live route: it selects
     * the online-car icon and makes updateDeviceMarker return without drawing deviceMarker.
     */
    public long recordId = -2;
    /**
     * Listener the map passed to activate. onLocationChanged drops every fix while it is null,
     * which holds before activate and after deactivate.
     */
    public LocationSource.OnLocationChangedListener locationChangedListener;
    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;
    /**
     * Set by the first non-null position in doDriveMoveInfo after it zooms to 15, so later
     * positions keep whatever zoom the user chose.
     */
    public boolean hasZoomed = false;
    /**
     * Plays the wave animation when locateDevice is asked to scale while neither move nor distance
     * mode is set.
     */
    public final AMapAnimatorHelper animatorHelper = new AMapAnimatorHelper();
    /**
     * Fence-edit toggle. It is visible only in MODE_FENCE, and its icon follows the fence view's
     * edit mode.
     */
    public ImageView editToolbar;

    public TGMapView(Context context) {
        super(context);
        // A map made in code (the car module's getMapView) has no layout attributes: it takes the app's marker art.
        mDrawableDeviceOnlineMaker = ContextCompat.getDrawable(context, R.mipmap.map_device_location);
        mDrawableDeviceOfflineMaker = ContextCompat.getDrawable(context, R.mipmap.map_device_location1);
        mDrawableLocationMaker = ContextCompat.getDrawable(context, R.mipmap.map_phone_maker);
        // There are no attributes to read here, so initView chooses the layout from mModeFunc and
        // the show flags as they already stand.
        initView(context);
    }

    /**
     * 根据设备状态 设置marker的drawable
     *
     * @param markerOption
     */
    private void setCarMarker(MarkerOptions markerOption) {

        // Devices that DeviceItemHelper reports as online get the online art; every other state
        // gets the offline art. ImageUtils rasterizes the drawable on each call, so every marker
        // gets a fresh bitmap.
        if (DeviceItemHelper.isOnline(mDeviceItem)) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(ImageUtils.createBitmapWithDrawable(mDrawableDeviceOnlineMaker));
            markerOption.icon(icon);
        } else {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(ImageUtils.createBitmapWithDrawable(mDrawableDeviceOfflineMaker));
            markerOption.icon(icon);
        }

    }

    /**
     * Prefers the ic_map_location drawable and falls back to mDrawableLocationMaker when there is
     * no context or the lookup returns null. When both are null, the options keep no icon of their
     * own.
     */
    private void setTrailCamMarker(MarkerOptions markerOption) {
        Context context = getContext();
        Drawable drawable = null;
        if (context != null) {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_map_location);
        }
        if (drawable == null) {
            drawable = mDrawableLocationMaker;
        }
        if (drawable != null) {
            BitmapDescriptor iconFrm = BitmapDescriptorFactory.fromBitmap(
                    ImageUtils.createBitmapWithDrawable(drawable)
            );
            markerOption.icon(iconFrm);
        }
    }

    /**
     * Inflates one of three layouts and attaches it to this view, then wires the location buttons
     * for the mode. MODE_FENCE and MODE_TRAIL use image_device and image_distance inside
     * ll_location. Other modes use device_location_btn as the device button and have no distance
     * button. The null checks on electricFenceView, ll_select_location and distanceImage cover
     * layouts that lack those views.
     */
    private void initView(Context context) {
        // The AMap SDK needs privacy display and agreement recorded before its map and location
        // APIs are used, so this runs before the MapView is inflated.
        initPrivacy(context);

        View view = null;
        if (mModeFunc == 0 || mModeFunc == MODE_FENCE) {
            view = LayoutInflater.from(context).inflate(com.tg.ggdmap.R.layout.map_layout_content, this, true);
        } else if (mModeFunc == MODE_TRAIL) {
            view = LayoutInflater.from(context).inflate(com.tg.ggdmap.R.layout.map_trail_layout_content, this, true);
        } else if (mModeFunc == 100) {
            view = LayoutInflater.from(context).inflate(com.tg.ggdmap.R.layout.map_layout_content_record, this, true);
        }
        // mModeFunc must be 0, 1, 2 or 100 at this point, since only those values inflate a
        // layout.
        mapView = view.findViewById(com.tg.ggdmap.R.id.map);

        electricFenceView = view.findViewById(com.tg.ggdmap.R.id.rel_electric_fence_layout);
        locationClickIcon = view.findViewById(com.tg.ggdmap.R.id.device_location_btn_2);

        if (electricFenceView != null) {
            electricFenceView.setVisibility(mModeFunc == MODE_FENCE ? View.VISIBLE : View.GONE);
        }
        editToolbar = view.findViewById(com.tg.ggdmap.R.id.edit_toolbar);
        mMapGPSWarningView = view.findViewById(com.tg.ggdmap.R.id.warning_gps);

        editToolbar.setOnClickListener(this::onEditToolbarClick);

        View mMapMarkLinearLayout = view.findViewById(com.tg.ggdmap.R.id.ll_select_location);
        if (mModeFunc == MODE_FENCE) {
            editToolbar.setVisibility(View.VISIBLE);
            if (mMapMarkLinearLayout != null) {
                mMapMarkLinearLayout.setVisibility(View.GONE);
            }
            view.findViewById(com.tg.ggdmap.R.id.ll_location).setVisibility(View.VISIBLE);
            deviceImage = view.findViewById(com.tg.ggdmap.R.id.image_device);
            distanceImage = view.findViewById(com.tg.ggdmap.R.id.image_distance);
        } else {
            editToolbar.setVisibility(View.GONE);
            if (mModeFunc == MODE_TRAIL) {
                if (mMapMarkLinearLayout != null) {
                    mMapMarkLinearLayout.setVisibility(View.GONE);
                }
                // The trail layout hides its own device_location_btn and uses the image buttons
                // inside ll_location instead.
                view.findViewById(com.tg.ggdmap.R.id.device_location_btn).setVisibility(View.GONE);
                view.findViewById(com.tg.ggdmap.R.id.ll_location).setVisibility(View.VISIBLE);
                deviceImage = view.findViewById(com.tg.ggdmap.R.id.image_device);
                distanceImage = view.findViewById(com.tg.ggdmap.R.id.image_distance);
            } else {
                view.findViewById(com.tg.ggdmap.R.id.ll_location).setVisibility(View.GONE);
                if (mMapMarkLinearLayout != null) {
                    mMapMarkLinearLayout.setVisibility(View.VISIBLE);
                }
                // These modes reuse device_location_btn as deviceImage and leave distanceImage
                // null. updateLocationIcons therefore touches only deviceImage outside MODE_TRAIL.
                deviceImage = view.findViewById(com.tg.ggdmap.R.id.device_location_btn);
                deviceImage.setVisibility(View.VISIBLE);
            }
        }
        deviceImage.setOnClickListener(this::onDeviceLocationClick);
        if (distanceImage != null) {
            distanceImage.setOnClickListener(this::onPhoneLocationBtnClick);
        }

        // Final visibility comes from the inherited flags, so mShowDeviceLocation overrides the
        // VISIBLE set on deviceImage above.
        mMapGPSWarningView.setVisibility(mShowGPSWarningView ? View.VISIBLE : View.GONE);
        deviceImage.setVisibility(mShowDeviceLocation ? View.VISIBLE : View.GONE);
    }

    /**
     * Each tap calls createCarFence and then toggles edit mode. The icon shows save while editing
     * and edit otherwise.
     */
    private void onEditToolbarClick(View view) {
        if (electricFenceView != null) {
            electricFenceView.createCarFence();
            electricFenceView.switchEditMode();
            this.editToolbar.setImageResource(electricFenceView.isEditMode() ? R.mipmap.map_save :
                    R.mipmap.map_edit);
        }
    }

    /**
     * Called only from init in MODE_TRAIL. It installs this view as the location source and sets a
     * phone icon whose accuracy circle has transparent stroke and fill. The location layer itself
     * is left disabled.
     */
    private void setUpMap() {
        TGLog.d("setUpMap");
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        MyLocationStyle locationStyle = new MyLocationStyle();
        BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromBitmap(ImageUtils.createBitmapWithDrawable(mDrawableLocationMaker));
        locationStyle.myLocationIcon(locationIcon);// 设置小蓝点的图标
        locationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(locationStyle);
        aMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        if (mModeFunc == 100) {
            aMap.setMyLocationType(1);// 只定位一次
        } else {
            aMap.setMyLocationType(5);// 定位点按设备方向旋转，不移动到地图中心
        }
        locationStyle.showMyLocation(true);
    }

    /**
     * Called at the end of every init, so each call replaces the previous listener. Fling and
     * scroll both go through resetMoveInfo. Scroll also reapplies the device marker's heading. A
     * single tap forwards to mapClickListener when one is set.
     */
    private void setGestureListener() {
        aMap.setAMapGestureListener(new AMapGestureListener() {

            @Override
            public void onDoubleTap(float x, float y) {
                TGLog.d(TAG, "onDoubleTap");
            }

            @Override
            public void onDown(float x, float y) {
                TGLog.d(TAG, "onDown");
            }

            @Override
            public void onFling(float velocityX, float velocityY) {
                TGLog.d(TAG, "onFling");
                resetMoveInfo();
            }

            @Override
            public void onLongPress(float x, float y) {
                TGLog.d(TAG, "onLongPress");

            }

            @Override
            public void onMapStable() {
                TGLog.i(TAG, "onMapStable: 地图稳定");
            }

            @Override
            public void onScroll(float distanceX, float distanceY) {
                TGLog.d(TAG, "onScroll");
                resetMoveInfo();
                Marker marker = deviceMarker;
                // Heading defaults to 0 when mDrivePosition is null. The current camera bearing is
                // passed so the angle is taken relative to the map's rotation.
                AMapUtil.setRotateAngle(marker, mDrivePosition == null ? 0 : mDrivePosition.getDirection(), aMap.getCameraPosition().bearing);
            }

            @Override
            public void onSingleTap(float x, float y) {
                TGLog.d(TAG, "onSingleTap");
                if (mapClickListener != null) {
                    mapClickListener.onMapClick();
                }
            }

            @Override
            public void onUp(float x, float y) {
                TGLog.d(TAG, "onUp");
            }
        });
    }

    /**
     * Device button: cancels any pending phone reframe, then locates the device with scaling. That
     * jumps the camera when move or distance mode is set and plays a wave otherwise.
     */
    private void onDeviceLocationClick(View v) {
        locationSuccessPhone =  false;
        locateDevice(true);
    }

    /**
     * Distance button: frames device and phone right away, then asks the move listener to check
     * permissions.
     */
    private void onPhoneLocationBtnClick(View v) {
        locationSuccessPhone = false;
        onClickPhoneLocation();
        if (mTGMapViewMoveListener != null) {
            mTGMapViewMoveListener.onCheckPermissions();
        }
    }

    /**
     * Click handler attached by showLocationClickedIcon; it takes the same steps as the device
     * button.
     */
    public final void onShowLocationClick(View v) {
        locationSuccessPhone = false;
        locateDevice(true);
    }

    private void initPrivacy(Context context) {
        ServiceSettings.updatePrivacyShow(context, true, true);
        ServiceSettings.updatePrivacyAgree(context, true);
    }

    /**
     * AMap calls this as the LocationSource. It stores the map's listener and, when no client
     * exists, builds, configures and starts a high-accuracy client.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        TGLog.d("activate======");
        locationChangedListener = onLocationChangedListener;

        // One client serves each activation. deactivate destroys it and sets it to null, so the
        // next activate builds a new one. Creation errors are logged and the client is discarded,
        // so a later activate builds it again.
        if (locationClient == null) {
            try {
                locationClient = new AMapLocationClient(getContext());
                locationOption = new AMapLocationClientOption();
                locationClient.setLocationListener(this);
                //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                locationClient.setLocationOption(locationOption);
                locationClient.startLocation();
                // The fence view is handed the client only after startLocation returns. If setup
                // throws, it keeps whatever client it held before.
                if (electricFenceView != null) {
                    electricFenceView.setLocationClient(locationClient);
                }
            } catch (Exception e) {
                TGLog.w(TAG, "activate: location client setup failed, " + e);
                if (locationClient != null) {
                    locationClient.onDestroy();
                    locationClient = null;
                }
            }
        }
    }

    /**
     * The listener is cleared first, so onLocationChanged ignores any fix that arrives during
     * teardown. stopLocation runs before onDestroy.
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * Reverse-geocodes through AMapUtil and falls back to the application context when this view
     * has none. A null callback returns without work, and no context at all reports failure at
     * once. Results are forwarded unchanged to the caller's callback.
     */
    @Override
    public void getAddressFromLocation(double latitude, double longitude, IMapView.AddressCallback callback) {

        if (callback == null) {
            return;
        }

        Context context = getContext();

        if (context == null) {
            context = TGApplicationBase.getApplicationContext();
        }

        if (context == null) {
            callback.onFailure();
            return;
        }

        AMapUtil.getAddressFromLocation(context, latitude, longitude, new AMapUtil.AddressCallback() {
            @Override
            public void onSuccess(String address) {
                callback.onSuccess(address);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Draws a drive record's route. Every GPS point is converted to AMap coordinates, joined into
     * one 21-px gradient polyline and added to the camera bounds. The first point gets a start
     * marker and the last gets the end marker. A null or empty point list draws nothing. Each call
     * adds a new polyline and start marker but reuses trackMarker for the end.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void addPolyclinics(DriveRecord driveRecord) {
        List<DriveRecordItem> gps_set = driveRecord.getGps_set();
        if (gps_set == null || gps_set.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List<LatLng> latLngList = new ArrayList<>();
        List<Integer> colorIntList = new ArrayList<>();

        CoordinateConverter converter = new CoordinateConverter(getContext());
        // One converter serves every point: each coord and convert pair turns one GPS point into
        // AMap's coordinate system.
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng desLatLng;
        for (int i = 0; i < gps_set.size(); i++) {
            converter.coord(new LatLng(gps_set.get(i).getLatitude(), gps_set.get(i).getLongitude()));
            desLatLng = converter.convert();
            latLngList.add(desLatLng);
            builder.include(desLatLng);
            TGLog.d(TAG, "speed = " + gps_set.get(i).getSpeed() + ", desLatLng.latitude  = " + desLatLng.latitude + ", desLatLng.longitude = " + desLatLng.longitude);
        }

        // Each point gets the same resource color, so the gradient line draws in a single color.
        for (int i = 0; i < gps_set.size(); i++) {
            colorIntList.add(getResources().getColor(com.welveto.custom.R.color.map_record_speed));
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(latLngList);
        polylineOptions.width(21);
        polylineOptions.colorValues(colorIntList);
        polylineOptions.useGradient(true);
        aMap.addPolyline(polylineOptions);

        // The first and last GPS points are converted again to place the start and end markers.
        converter.coord(new LatLng(gps_set.get(0).getLatitude(), gps_set.get(0).getLongitude()));
        desLatLng = converter.convert();
        MarkerOptions startOptions = new MarkerOptions();
        startOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_start)));
        startOptions.position(desLatLng);
        startOptions.anchor(0.5f, 0.8f);
        aMap.addMarker(startOptions);
        converter.coord(new LatLng(gps_set.get(gps_set.size() - 1).getLatitude(), gps_set.get(gps_set.size() - 1).getLongitude()));
        desLatLng = converter.convert();
        TGLog.i(TAG, "moveCamera driveRecord.getId()  = " + driveRecord.getId() + "， markerId = " + recordId + ", desLatLng.latitude = " + desLatLng.latitude + ", desLatLng.longitude = " + desLatLng.longitude);

        // Existing end-marker options are reused, and the icon changes only when the record id
        // changes. For example, showing record 7 twice keeps the end flag and only moves it, while
        // switching to id -1 swaps in the online-car icon.
        MarkerOptions endOptions = trackMarker == null
                ? new MarkerOptions()
                : trackMarker.getOptions();
        endOptions.position(desLatLng);
        if (recordId != driveRecord.getId()) {
            recordId = driveRecord.getId();
            if (recordId == -1) {
                endOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_online_car)));
            } else {
                endOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_end)));
            }
        }
        endOptions.anchor(0.5f, 0.8f);
        if (trackMarker == null) {
            trackMarker = aMap.addMarker(endOptions);
        } else {
            trackMarker.setPosition(desLatLng);
            trackMarker.setIcon(endOptions.getIcon());
        }
        // Only the live route (id -1) turns the end marker to the last point's heading, relative
        // to the camera bearing.
        if (driveRecord.getId() == -1) {
            AMapUtil.setRotateAngle(trackMarker, gps_set.get(gps_set.size() - 1), aMap.getCameraPosition().bearing);
        }

        TGLog.d("moveCamera addPolyclinics = 12.0f");
        // The camera animates to fit every route point with 180 px of padding.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 180));

    }

    /**
     * Both markers are removed and move-info updates stopped before the MapView is destroyed; the
     * location client is destroyed last.
     */
    @Override
    public void destroy() {
        if (deviceMarker != null) {
            deviceMarker.remove();
            deviceMarker.destroy();
        }
        if (trackMarker != null) {
            trackMarker.remove();
            trackMarker.destroy();
        }

        stopUpdateMoveInfo();
        mapView.onDestroy();

        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    /**
     * Entry point for a new device position. The position is stored even while aMap is null, so a
     * later init can center on it. A non-null position resets mErrorCount to 1, zooms to 15 once,
     * reports speed, restarts move-info updates, toggles the GPS warning when enabled and redraws
     * deviceMarker. In distance mode it also frames device and phone. A null position only
     * notifies mDriveFailListener.
     */
    @Override
    public void doDriveMoveInfo(DrivePosition drivePosition, boolean location) {
        mDrivePosition = drivePosition;
        TGLog.i(TAG, "doDriveMoveInfo location=" + location + ", drivePosition=" + mDrivePosition);
        if (aMap == null) {
            TGLog.w(TAG, "doDriveMoveInfo: mAMap is null, 高德地图还没有初始化");
            return;
        }
        if (drivePosition != null) {
            mErrorCount = 1;
            if (!hasZoomed) {
                TGLog.d("moveCamera addPolyclinics2 = 15.0f111");

                aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
                hasZoomed = true;
            }

            if (mTGMapViewMoveListener != null) {
                mTGMapViewMoveListener.onSpeed(drivePosition.getSpeed());
            }
            startUpdateMoveInfo();
            TGLog.d(TAG, "mLat = " + mDrivePosition.getLatitude() + ", mLng = " + mDrivePosition.getLongitude() + ", direction = " + mDrivePosition.getDirection() + ", speed = " + mDrivePosition.getSpeed());
            TGLog.i(TAG, "DriveMoveInfo lat=" + mDrivePosition.getLatitude() + ", lon=" + mDrivePosition.getLongitude() + ", direction=" + mDrivePosition.getDirection() + ", speed=" + mDrivePosition.getSpeed());
            String gps_signal = mDrivePosition.getGps_signal();
            // The warning shows whenever gps_signal is non-empty, whatever its content, and an
            // empty signal hides it. Nothing changes after hideAllLocationViews has cleared the
            // flag.
            if (mShowGPSWarningView) {
                if (!StringUtils.isEmpty(gps_signal)) {
                    mMapGPSWarningView.setVisibility(View.VISIBLE);
                } else {
                    mMapGPSWarningView.setVisibility(View.GONE);
                }
            }
            // updateDeviceMarker reads mDrivePosition without a null check, which holds in this
            // branch.
            updateDeviceMarker(location);
            if (mShowDistanceMode) {
                moveCameraToDeviceAndPhone();
                updateLocationIcons(false, true);
            }
        } else {
            if (mDriveFailListener != null) {
                mDriveFailListener.onFail();
            }
        }
    }

    /**
     * Fallback when no live position is available. Each call raises mErrorCount. When the device
     * item has non-zero lat and lng, it builds a position from them, with speed but no direction,
     * and redraws the marker. startUpdateMoveInfo runs either way.
     */
    @Override
    public void gotoDeviceLocation(boolean location) {
        mErrorCount++;
        TGLog.i(TAG, "gotoDeviceLocation fallback, location=" + location + ", drivePosition=" + mDrivePosition + " mDeviceItem != null" + (mDeviceItem != null));
        // A 0 in either coordinate counts as missing; for example, lat 22.5 with lng 0 leaves
        // mDrivePosition unchanged.
        if (mDeviceItem != null &&
                mDeviceItem.lat != 0 &&
                mDeviceItem.lng != 0) {
            mDrivePosition = new DrivePosition();
            mDrivePosition.setLatitude(mDeviceItem.lat);
            mDrivePosition.setLongitude(mDeviceItem.lng);
            mDrivePosition.setSpeed(mDeviceItem.speed);
            updateDeviceMarker(location);
        }

        startUpdateMoveInfo();
    }

    /**
     * Clearing mShowGPSWarningView also keeps doDriveMoveInfo from showing the warning again
     * later.
     */
    @Override
    public void hideAllLocationViews() {
        if (deviceImage != null) {
            deviceImage.setVisibility(View.GONE);
        }

        if (distanceImage != null) {
            distanceImage.setVisibility(View.GONE);
        }

        if (mMapGPSWarningView != null) {
            mMapGPSWarningView.setVisibility(View.GONE);
        }
        mShowGPSWarningView = false;
    }

    /**
     * Map setup runs only on the first call, while aMap is null; later calls only recenter and
     * reinstall the gesture listener. Fence mode hands the map and device item to the fence view,
     * and trail mode runs setUpMap. Any non-zero mMapStyle switches the map to type 3.
     */
    @Override
    public void init(@NonNull Bundle bundle) {

        if (aMap == null) {
            mapView.onCreate(bundle);
            aMap = mapView.getMap();

            if (mModeFunc == MODE_FENCE) {
                if (electricFenceView != null) {
                    electricFenceView.init(aMap, mDeviceItem);
                }
            }
            if (mModeFunc == MODE_TRAIL) {
                setUpMap();
            }
            if (mMapStyle != 0) {
                aMap.setMapType(3);
            }
        }

        // Outside record mode, the camera starts at the stored position at zoom 15 when both
        // coordinates are non-zero and convert to a valid point. Otherwise it falls back to
        // showDefaultLocation.
        if (mModeFunc != 100) {
            if (mDrivePosition == null || mDrivePosition.getLatitude() == 0 || mDrivePosition.getLongitude() == 0) {
                showDefaultLocation();
            } else {
                LatLng gpsLatLng = AMapUtil.convertFromGPS(TGApplicationBase.getApplication().getApplicationContext(), new LatLng(mDrivePosition.getLatitude(), mDrivePosition.getLongitude()));
                if (AMapUtil.isValid(gpsLatLng)) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gpsLatLng, 15f));
                } else {
                    showDefaultLocation();
                }
            }
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        setGestureListener();
    }

    /**
     * Both corners take a latitude in [-90, -60) and a longitude in [-180, 180), so the view
     * differs on each call. For example, corners (-75, 10) and (-62, -120) are both included in
     * the bounds, which are then fitted with 200 px of padding.
     */
    public final void showDefaultLocation() {
        // 随机生成左下角和右上角经纬度
        double minLat = -90 + Math.random() * 30;
        double minLng = -180 + Math.random() * 360;
        double maxLat = -90 + Math.random() * 30;
        double maxLng = -180 + Math.random() * 360;

        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(new LatLng(minLat, minLng))
                .include(new LatLng(maxLat, maxLng))
                .build();

        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
        TGLog.i(TAG, "没有位置数据，显示默认位置");
    }

    @Override
    public boolean isLocationSuccess() {
        return locationSuccess;
    }

    public void lowMemory() {
        mapView.onLowMemory();
    }

    /**
     * A null mDrivePosition converts as (0, 0). The camera moves to zoom 15 only when
     * AMapUtil.isValid accepts the converted point; otherwise nothing happens.
     */
    public void moveCameraToDevice() {
        LatLng carDesc = AMapUtil.convertFromGPS(TGApplicationBase.getApplication().getApplicationContext(), new LatLng(mDrivePosition == null ? 0 : mDrivePosition.getLatitude(), mDrivePosition == null ? 0 : mDrivePosition.getLongitude()));
        if (AMapUtil.isValid(carDesc)) {
            TGLog.i(TAG, "moveCamera addPolyclinics1 = 15.0f11111");

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(carDesc, 15f));
        }
    }

    /**
     * Also runs when a fix arrives while locationSuccessPhone is set, so the framing can use that
     * fresh phone position.
     */
    @Override
    public void onClickPhoneLocation() {
        TGLog.d("moveCamera onClickPhoneLocation");

        setMoveInfo(false, true);
        moveCameraToDeviceAndPhone();
        updateLocationIcons(false, true);
    }


    /**
     * Fixes are dropped while no listener is attached, and error code 0 means success. A good fix
     * goes to the map's location layer first. In fence mode the fence view is then told about the
     * phone location; in other modes a pending locationSuccessPhone request is used once to
     * reframe device and phone. A failed fix only updates locationSuccess and logs.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locationChangedListener == null || amapLocation == null) {
            return;
        }

        locationSuccess = amapLocation.getErrorCode() == 0;

        if (locationSuccess) {
            // 显示系统小蓝点
            TGLog.d(TAG, "定位成功:" + amapLocation.toString() + ", mIsLocationSuccessPhone = " + locationSuccessPhone);
            locationChangedListener.onLocationChanged(amapLocation);
            if (mModeFunc == MODE_FENCE) {
                if (electricFenceView != null) {
                    electricFenceView.onPhoneLocationImpl(1, true);
                }
            } else {
                if (locationSuccessPhone) {
                    locationSuccessPhone = false;
                    onClickPhoneLocation();
                }
            }
        } else {
            TGLog.d(TAG, "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
        }
    }

    /**
     * Move-info updates stopped here are not restarted by resume; the next doDriveMoveInfo or
     * gotoDeviceLocation restarts them.
     */
    @Override
    public void pause() {
        TGLog.i(TAG, "TGMapView pause");
        mapView.onPause();
        stopUpdateMoveInfo();
    }

    @Override
    public void resume() {
        TGLog.i(TAG, "TGMapView resume");
        mapView.onResume();
    }

    @Override
    public void saveInstanceState(@NonNull Bundle bundle) {
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        aMap.getUiSettings().setAllGesturesEnabled(enabled);
    }

    /**
     * In fence mode the stored item is also passed to the fence view, so an item set after init
     * still reaches it.
     */
    @Override
    public void setDeviceItem(Parcelable parcelable) {
        super.setDeviceItem(parcelable);
        if (mModeFunc == MODE_FENCE) {
            if (electricFenceView != null) {
                electricFenceView.setDeviceItem(mDeviceItem);
            }
        }
    }

    /**
     * When set to true, the next successful fix outside fence mode reframes device and phone once
     * and clears the flag. Button clicks, scrolls and flings clear it as well.
     */
    @Override
    public void setLocationSuccessPhone(boolean success) {
        locationSuccessPhone = success;
    }

    /**
     * Trail mode toggles ll_location, which the trail layout must contain. Other modes toggle
     * ll_select_location when the layout has it.
     */
    public void setLocationVisibility(boolean visibility) {
        if (mModeFunc == MODE_TRAIL) {
            findViewById(com.tg.ggdmap.R.id.ll_location).setVisibility(visibility ? View.VISIBLE : View.GONE);
        } else {
            View view = findViewById(com.tg.ggdmap.R.id.ll_select_location);
            if (view != null) {
                view.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void setOnMapClickListener(IMapView.OnMapClickListener onMapClickListener) {
        mapClickListener = onMapClickListener;
    }

    /**
     * Reveals the extra device_location_btn_2 button when the layout has it, and routes its clicks
     * to onShowLocationClick.
     */
    @Override
    public void showLocationClickedIcon() {
        if (locationClickIcon != null) {
            locationClickIcon.setVisibility(View.VISIBLE);
            locationClickIcon.setOnClickListener(this::onShowLocationClick);
        }
    }

    /**
     * 显示transcam的位置
     *
     * @param lat
     * @param lng
     */
    @Override
    public void showMarker(double lat, double lng, float direction) {
        // Places the device marker straight from a GPS point and returns early if the converted
        // point is invalid. Otherwise mDrivePosition is replaced with one holding only lat and
        // lng. The marker is redrawn with the online icon regardless of device state, the camera
        // centers at zoom 15 and the direction is applied relative to the bearing.
        LatLng carDesc = AMapUtil.convertFromGPS(TGApplicationBase.getApplicationContext(), new LatLng(lat, lng));
        if (!AMapUtil.isValid(carDesc)) {
            return;
        }
        mDrivePosition = new DrivePosition();
        mDrivePosition.setLatitude(lat);
        mDrivePosition.setLongitude(lng);

        if (deviceMarker != null) {
            deviceMarker.remove();
            deviceMarker.destroy();
            deviceMarker = null;
        }

        // deviceMarker is already null after the removal above, so fresh options are built every
        // time.
        MarkerOptions markerOption = deviceMarker == null
                ? new MarkerOptions()
                : deviceMarker.getOptions();
        markerOption.position(carDesc);
        markerOption.anchor(0.5f, 0.8f);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(ImageUtils.createBitmapWithDrawable(mDrawableDeviceOnlineMaker));
        markerOption.icon(icon);
        deviceMarker = aMap.addMarker(markerOption);
        TGLog.d("TGMapView", " moveCamera === latLng === " + carDesc);

        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(carDesc, 15f));
        AMapUtil.setRotateAngle(deviceMarker, direction, aMap.getCameraPosition().bearing);
    }

    @Override
    public void stop() {
        stopUpdateMoveInfo();
    }

    /**
     * Redraws deviceMarker from mDrivePosition, which must be non-null. The old marker is removed
     * first, so an invalid converted point or the live-route case (recordId -1) leaves no device
     * marker. With isLocation true, locateDevice(false) moves the camera to the device. Otherwise
     * the camera follows only when neither move nor distance mode is set and the mode is not 100.
     */
    public final void updateDeviceMarker(boolean isLocation) {
        TGLog.d("TGMapView", "showMarker");
        if (deviceMarker != null) {
            deviceMarker.remove();
            deviceMarker.destroy();
            deviceMarker = null;
        }

        LatLng carDesc = AMapUtil.convertFromGPS(TGApplicationBase.getApplication().getApplicationContext(),
                new LatLng(mDrivePosition.getLatitude(), mDrivePosition.getLongitude()));
        if (!AMapUtil.isValid(carDesc)) {
            return;
        }

        if (isLocation) {
            locateDevice(false);
        } else {
            TGLog.d("TGMapView", "moveCamera === mModeFunc === " + mModeFunc);
            if (!mMoveMode && !mShowDistanceMode && mModeFunc != 100) {
                TGLog.d("TGMapView", "moveCamera === mShowDistanceMode === " + carDesc.latitude + ", ddd =" + carDesc.longitude);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(carDesc));
            }
        }

        TGLog.d("TGMapView", " == latLng.latitude = " + carDesc.latitude + ", latLng.longitude = " + carDesc.longitude + ", mDeviceMaker = " + deviceMarker);
        if (recordId == -1) return;
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(carDesc);
        // Trail cameras get the location pin held upright; other devices get the car icon turned
        // to the position's heading.
        boolean transCam = mDeviceItem != null && DeviceItemHelper.isTrailcam(mDeviceItem);
        if (mDeviceItem != null && DeviceItemHelper.isTrailcam(mDeviceItem)) {
            setTrailCamMarker(markerOption);
        } else {
            setCarMarker(markerOption);
        }
        markerOption.anchor(0.5f, 0.8f);
        deviceMarker = aMap.addMarker(markerOption);
        if (transCam) {
            resetMarkerRotation(deviceMarker);
        } else {
            rotateMarkerToDirection(deviceMarker);
        }
    }

    /**
     * The first flag marks the device button active and the second the phone button. Only
     * MODE_TRAIL updates distanceImage; other modes change deviceImage alone.
     */
    public final void updateLocationIcons(boolean device, boolean phone) {
        if (mModeFunc == MODE_TRAIL) {
            deviceImage.setImageResource(device ? R.mipmap.map_record_car : R.mipmap.map_record_car1);
            distanceImage.setImageResource(phone ? R.mipmap.map_device_location : R.mipmap.map_device_location1);
        } else {
            deviceImage.setImageResource(device ? R.mipmap.map_car : R.mipmap.map_car1);
        }
    }

    /**
     * Runs on map scroll and fling, so manual panning cancels a pending phone reframe and shows
     * both buttons as inactive.
     */
    public final void resetMoveInfo() {
        TGLog.i(TAG, "setMoveInfo");
        setMoveInfo(true, false);
        locationSuccessPhone = false;
        updateLocationIcons(false, false);
    }

    /**
     * Applies angle 0 against the current bearing. Does nothing before init or without a marker.
     */
    public final void resetMarkerRotation(Marker marker) {
        if (marker != null && aMap != null) {
            AMapUtil.setRotateAngle(marker, 0, aMap.getCameraPosition().bearing);
        }
    }

    /**
     * When needScale is false or move or distance mode is set, the camera jumps to the device at
     * zoom 15 and the device button shows active. Otherwise a wave plays at the device position
     * without moving the camera, or mDriveFailListener is notified when there is no position.
     */
    public final void locateDevice(boolean needScale) {
        if (mMoveMode || mShowDistanceMode || !needScale) {
            setMoveInfo(false, false);
            moveCameraToDevice();
            updateLocationIcons(true, false);
        } else {
            if (mDrivePosition != null) {
                LatLng carDesc = AMapUtil.convertFromGPS(TGApplicationBase.getApplication().getApplicationContext(), new LatLng(mDrivePosition.getLatitude(), mDrivePosition.getLongitude()));
                animatorHelper.addWaveAnimation(carDesc, aMap);
            } else {
                if (mDriveFailListener != null) {
                    mDriveFailListener.onFail();
                }
            }
        }
    }

    /**
     * The parameter shadows the trackMarker field; the callers here pass deviceMarker.
     */
    public final void rotateMarkerToDirection(Marker trackMarker) {
        if (trackMarker != null && aMap != null) {
            AMapUtil.setRotateAngle(trackMarker, mDrivePosition == null ? 0 : mDrivePosition.getDirection(), aMap.getCameraPosition().bearing);
        }
    }

    /**
     * Frames the device and the phone together. A missing phone fix falls back to the device
     * point. A missing device position centers on the phone at zoom 15, and with neither available
     * nothing moves.
     */
    public final void moveCameraToDeviceAndPhone() {
        TGLog.i(TAG, "moveCameraToDeviceAndPhone");
        aMap.setMyLocationEnabled(false);
        LatLng carDesc = mDrivePosition == null ? null : AMapUtil.convertFromGPS(TGApplicationBase.getApplication().getApplicationContext(), new LatLng(mDrivePosition.getLatitude(), mDrivePosition.getLongitude()));
        LatLng myLocation = null;
        if (aMap.getMyLocation() != null) {
            myLocation = new LatLng(aMap.getMyLocation().getLatitude(), aMap.getMyLocation().getLongitude());
        } else if (carDesc != null) {
            TGLog.d(TAG, "mAMap.getMyLocation() == null");
            myLocation = new LatLng(carDesc.latitude, carDesc.longitude);
        }
        if (carDesc == null && myLocation == null) {
            return;
        } else if (carDesc == null) {
            TGLog.i(TAG, "moveCamera addPolyclinics4 = 15.0f");
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15f));
        } else {
            // The four corners and the midpoint lie inside the box the two points already span, so
            // the bounds match those of the two points. For example, device (30.0, 120.0) and
            // phone (30.2, 120.3) give bounds from latitude 30.0 to 30.2 and longitude 120.0 to
            // 120.3, fitted with 200 px of padding.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            LatLng southWest = new LatLng(Math.min(carDesc.latitude, myLocation.latitude), Math.min(carDesc.longitude, myLocation.longitude));
            LatLng northWest = new LatLng(Math.max(carDesc.latitude, myLocation.latitude), Math.min(carDesc.longitude, myLocation.longitude));
            LatLng southEast = new LatLng(Math.min(carDesc.latitude, myLocation.latitude), Math.max(carDesc.longitude, myLocation.longitude));
            LatLng northEast = new LatLng(Math.max(carDesc.latitude, myLocation.latitude), Math.max(carDesc.longitude, myLocation.longitude));

            LatLng midpoint = new LatLng((carDesc.latitude + myLocation.latitude) / 2, (carDesc.longitude + myLocation.longitude) / 2);

            builder.include(carDesc);
            builder.include(myLocation);
            builder.include(southWest);
            builder.include(northWest);
            builder.include(southEast);
            builder.include(northEast);
            builder.include(midpoint);

            TGLog.i(TAG, "moveCamera addPolyclinics4 = 16.0f");

            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
        }
    }

    public TGMapView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initParam runs before initView, which reads mModeFunc and the show flags to choose the
     * layout and button visibility.
     */
    public TGMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParam(context, attrs);
        initView(context);
    }

    /**
     * Does nothing; move-info updates start from doDriveMoveInfo or gotoDeviceLocation instead.
     */
    @Override
    public void start() {
    }

}
