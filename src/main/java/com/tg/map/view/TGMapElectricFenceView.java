/*
 * Hosts an AMap map with an electric-fence overlay view and its toolbar buttons, and feeds the
 * phone's location into that map. Every constructor inflates the layout and wires the click
 * handlers. init then creates the map once, hands it to the fence view and makes this object the
 * map's location source, so the map drives activate and deactivate. Those two methods build and
 * tear down the location client, whose results come back through onLocationChanged. Lifecycle
 * calls go straight to the map view, and each button click sets a mode number on the fence view
 * and delegates the work to it.
 */
package com.tg.map.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.poisearch.PoiSearch;
import com.welveto.custom.base.DrivePosition;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.map.IMapView;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.ggdmap.R;

import java.lang.ref.WeakReference;

/**
 * Implements LocationSource so the map asks it for positions, and AMapLocationListener so the
 * location client reports back to it, which puts the same object at both ends of the location
 * path.
 */
public class TGMapElectricFenceView extends MapViewData implements LocationSource, AMapLocationListener {

    public static final String TAG = "TGMapElectricFenceView";
    /**
     * Set by setDeviceItem. init's first run passes whatever value it holds at that moment to the
     * fence view, which is null if setDeviceItem has not run yet.
     */
    public DeviceItem deviceItem;
    public MapView mapView;//地图
    /**
     * Null until the first init call. It also acts as the flag that keeps init's setup from
     * running twice. setAllGesturesEnabled, initMyLocation and initCameraListener dereference it,
     * so they need init to have run.
     */
    public AMap aMap;//地图实现类
    public ElectricFenceView electricFenceView;//内容显示区域
    public ShowServeMapView showServeView;//消费界面地图

    public ImageView editToolbarImage;//编辑
    public ImageView editWarnImage;//警告
    public ImageView deviceImage;//设备定位按钮
    public ImageView distanceImage;//手机定位按钮
    public ImageView gpsImage;

    //手机位置
    public LocationSource.OnLocationChangedListener locationListener;//位置监听
    /**
     * Built lazily in activate and nulled by deactivate; destroy also calls onDestroy on it.
     */
    public AMapLocationClient locationClient;//声明AMapLocationClient类对象
    public AMapLocationClientOption locationOption;//声明locationClientOption 对象
    //定位是否成功
    public boolean locationSuccess = false;

    /**
     * Weak, so the view does not keep the activity alive. It is filled by getCarFence and read in
     * onClickPhoneLocation, which falls back to another activity when it is unset or cleared.
     */
    public WeakReference<Activity> activityRef;

    /**
     * Unlike the three-argument constructor, this one does not call initParam; the layout is still
     * inflated.
     */
    public TGMapElectricFenceView(Context context) {
        super(context);
        initView(context);
    }

    public TGMapElectricFenceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initParam runs before initView, so whatever it reads from the attributes is in place when
     * the layout is built.
     */
    public TGMapElectricFenceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParam(context, attrs);
        initView(context);
    }

    /**
     * 获取围栏
     */
    public void getCarFence(Activity activity) {
        // Stored even when the fence view is missing, so the phone-location path can use this
        // activity later.
        activityRef = new WeakReference<>(activity);
        if (electricFenceView != null) {
            electricFenceView.getCarFence();
        }
    }


    /**
     * Like resume, pause and saveInstanceState, this dereferences mapView without a check; mapView
     * is set in initView, which every constructor runs.
     */
    public void lowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void resume() {
        mapView.onResume();
    }

    @Override
    public void pause() {
        mapView.onPause();
    }

    @Override
    public void saveInstanceState(@NonNull Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void destroy() {
        // The map view is told first; the location client is then released if activate ever built
        // one.
        mapView.onDestroy();
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void setOnMapClickListener(IMapView.OnMapClickListener onMapClickListener) {
    }

    @Override
    public boolean isLocationSuccess() {
        return locationSuccess;
    }

    @Override
    public void setAllGesturesEnabled(boolean enable) {
        aMap.getUiSettings().setAllGesturesEnabled(enable);
    }

    @Override
    public void init(@NonNull Bundle savedInstanceState) {
        // This null check makes the block one-time. A repeated init skips map creation, fence
        // setup and location setup, but still resets the zoom and registers the camera and touch
        // listeners again.
        if (aMap == null) {
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            electricFenceView.init(aMap, deviceItem);
            initMyLocation();
        }
        // Zooms out to level 3 on every init call, after the one-time setup.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(3));
        aMap.getUiSettings().setZoomControlsEnabled(false);

        if (electricFenceView != null) {
            aMap.getUiSettings().setGestureScaleByMapCenter(true);
        }
        initCameraListener();

    }


    @Override
    public void showMarker(double latWGS84, double lonWGS84, float mapRotate) {

    }

    /**
     * Static accessor that the camera listener's anonymous class uses to reach the fence view.
     */
    public static ElectricFenceView getElectricFenceView(TGMapElectricFenceView tgMapElectricFenceView) {
        return tgMapElectricFenceView.electricFenceView;
    }

    /*================================声明定位回调监听器================================*/

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Results that arrive while no listener is held (before activate or after deactivate) are
        // ignored, and locationSuccess keeps its previous value in that case.
        if (locationListener != null && aMapLocation != null) {
            // Error code 0 counts as success. A result with any nonzero code sets locationSuccess
            // to false, skips the fence view and is only logged with its code and info text.
            locationSuccess = aMapLocation.getErrorCode() == 0;
            if (electricFenceView != null && locationSuccess) {
                electricFenceView.setLocationSuccess();
            }

            if (locationSuccess) {
                TGLog.d(TAG, "定位成功:" + aMapLocation.toString());
                // Only successful fixes are passed to the map's listener; failures stop at the
                // log.
                locationListener.onLocationChanged(aMapLocation);
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                TGLog.e(TAG,errText);
            }

        }

    }


    /*================================声明定位回调监听器================================*/
    /*================================实现LocationSource================================*/

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is replaced on every call, but the client is built only once. If the
        // constructor throws, the field stays null and the next activate tries again; exceptions
        // are logged.
        this.locationListener = listener;
        if (locationClient == null) {
            try {
                locationClient = new AMapLocationClient(this.getContext());
                locationOption = new AMapLocationClientOption();
                // 设置定位监听
                locationClient.setLocationListener(this);
                // 设置为高精度定位模式
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // 设置定位参数
                locationClient.setLocationOption(locationOption);
                // 启动定位
                locationClient.startLocation();
                // The fence view is given the same client that feeds the map.
                if (electricFenceView != null) {
                    electricFenceView.setLocationClient(locationClient);
                }
            } catch (Exception ex) {
                TGLog.e(TAG, "activate location client failed: " + ex);
            }
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first makes onLocationChanged drop any result that still arrives.
        // The client is stopped, destroyed and nulled so that the next activate builds a new one.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;

    }

    /*================================实现LocationSource================================*/

    /**
     * 点击编辑
     */
    public boolean onEditClick() {
        // The fence is created, edit mode toggled, mode set to 3 and the fence action run, in this
        // order. The method returns true in every case.
        electricFenceView.createCarFence();
        electricFenceView.switchEditMode();
        electricFenceView.setMode(3);
        electricFenceView.onToFenceImpl();
        return true;
    }

    @Override
    public void setLocationSuccessPhone(boolean success) {

    }

    @Override
    public void showLocationClickedIcon() {

    }

    @Override
    public void gotoDeviceLocation(boolean location) {

    }

    @Override
    public void doDriveMoveInfo(DrivePosition drivePosition, boolean isEasyCar) {

    }

    /**
     * 显示手机定位
     */
    @Override
    public void onClickPhoneLocation() {
        electricFenceView.setMode(1);
        electricFenceView.onPhoneLocationImpl(1, true);
        // The weak reference is unset if getCarFence was never called, or it may have been
        // cleared. In either case the application's getNoFinishActivity result is used instead.
        Activity activity = activityRef == null ? null : activityRef.get();

        if (activity == null) {
            activity = TGApplicationBase.getInstance().getNoFinishActivity();
        }
        electricFenceView.getPhoneLocation(activity, true);
    }

    @Override
    public void hideAllLocationViews() {
        if (deviceImage != null) {
            deviceImage.setVisibility(View.GONE);
        }
        if (null != distanceImage) {
            distanceImage.setVisibility(View.GONE);
        }
        // The GPS warning view and its flag come from the base class; the flag is cleared even
        // when the view is null.
        if (mMapGPSWarningView != null) {

            mMapGPSWarningView.setVisibility(GONE);
        }
        mShowGPSWarningView = false;
    }

    public final void initView(final Context context) {
        initServiceSettings(context);
        // Attaching to this makes inflate return this view, so the lookups below search this
        // view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.map_electricfence_layout_content, this, true);
        mapView = view.findViewById(R.id.map);
        electricFenceView = view.findViewById(R.id.rel_electric_fence_layout);
        electricFenceView.setVisibility(VISIBLE);
        showServeView = view.findViewById(R.id.electric_rl_bkg);

        //编辑按钮
        editToolbarImage = view.findViewById(R.id.edit_toolbar);
        editToolbarImage.setOnClickListener(this::onEditToolbarClick);

        //编辑警告按钮
        editWarnImage = view.findViewById(R.id.edit_warn);
        electricFenceView.setWarningImageView(editWarnImage);
        editWarnImage.setOnClickListener(this::onEditWarnClick);
        //设备按钮
        deviceImage = view.findViewById(R.id.image_device);
        distanceImage = view.findViewById(R.id.image_distance);
        deviceImage.setOnClickListener(this::onDeviceClick);
        distanceImage.setOnClickListener(this::onLocationClick);
    }

    public final void onEditToolbarClick(View view) {
        onEditClick();
        // Reads the mode after onEditClick has toggled it: in edit mode the button shows the save
        // icon, otherwise the edit icon.
        editToolbarImage.setImageResource(electricFenceView.isEditMode() ? com.tg.map.R.mipmap.map_save : com.tg.map.R.mipmap.map_edit);
    }

    public final void onEditWarnClick(View view) {
        Context context = getContext();
        // Shows a confirm/cancel dialog in which only confirm is wired, to onWarnClick; the cancel
        // action is null.
        DialogUtil.openDialog(
                context,
                ResourcesUtil.getString(com.welveto.custom.R.string.electric_fence_message),
                null,
                ResourcesUtil.getString(com.welveto.custom.R.string.dialog_confirm),
                ResourcesUtil.getString(com.welveto.custom.R.string.brirolin_cancel),
                this::onWarnClick,
                null
        );
    }

    public final void onWarnClick(View view) {
        electricFenceView.requestNotifySetting();
    }

    public final void onDeviceClick(View view) {
        // Mode 2 goes with the device-location action, as mode 1 goes with the phone-location
        // action and mode 3 with the edit action.
        electricFenceView.setMode(2);
        electricFenceView.onDeviceLocation();
    }

    public final void onLocationClick(View view) {
        onClickPhoneLocation();
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        // Shared devices lose the warning button. Nothing here makes it visible again, so it stays
        // hidden if a non-shared item is set later.
        if (DeviceItemHelper.isShare(deviceItem)) {
            editWarnImage.setVisibility(GONE);
        }

        if (electricFenceView != null) {
            electricFenceView.setDeviceItem(deviceItem);
        }
    }

    public boolean isEditMode() {
        return electricFenceView != null && electricFenceView.isEditMode();
    }

    public void showNoElectricFenceServe(Activity activity) {
        // setAllGesturesEnabled dereferences aMap, so this must run after init. Gestures are
        // locked, the service panel is shown and fence editing is disabled, then the location and
        // edit groups are hidden.
        setAllGesturesEnabled(false);
        if (showServeView != null) {
            showServeView.setVisibility(VISIBLE);
            showServeView.showServe(activity, deviceItem);
        }
        if (electricFenceView != null) {
            electricFenceView.setElectricFenceEnabled(false);
        }

        // These lookups are not null-checked, so the inflated layout must contain both ids.
        findViewById(R.id.ll_location).setVisibility(GONE);
        findViewById(R.id.layout_edit).setVisibility(GONE);


    }

    public final void initServiceSettings(Context ctx) {
        // 隐私合规设置
        ServiceSettings.updatePrivacyShow(ctx,true,true);
        ServiceSettings.updatePrivacyAgree(ctx,true);

        //构造PoiSearch时可能抛出AMapException，此处忽略
        try {
            new PoiSearch(ctx, new PoiSearch.Query("", ""));
        } catch (AMapException e) {

        }
    }


    public final void initMyLocation() {
        // Making this the location source with the location layer enabled leads the map to call
        // activate. The built-in button is hidden, and the layout's own location buttons are used
        // instead.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getMyLocationStyle().showMyLocation(false);
        aMap.getMyLocationStyle().myLocationType(5);
        aMap.setMyLocationType(5);
        // mMapStyle comes from the base class; any nonzero value switches the map type to 3.
        if (mMapStyle != 0) {
            aMap.setMapType(3);
        }

    }

    public final void onMapTouch(MotionEvent event) {
        TGLog.d("onTouch");
        // Only the press sets the touched state; moves and releases are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            electricFenceView.setTouched(true);
        }
    }

    public final void initCameraListener() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Both callbacks go through the static accessor and skip the forward when the
                // fence view is null.
                if(getElectricFenceView(TGMapElectricFenceView.this)!=null){
                    getElectricFenceView(TGMapElectricFenceView.this).onCameraChange();
                }

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

                if(getElectricFenceView(TGMapElectricFenceView.this)!=null){
                    getElectricFenceView(TGMapElectricFenceView.this).onCameraChangeFinish();
                }
            }
        });

        //地图触摸事件监听器
        aMap.setOnMapTouchListener(this::onMapTouch);

    }

}
