/*
 * Shows and edits a car's electric fence on an AMap map: a tinted circle whose radius comes from a
 * seek bar, centred on a flag marker, with separate markers for the device and the phone. The host
 * passes in the map and device through init, plus a location client and a warning image through
 * setters, and forwards camera and location events to onCameraChange, onCameraChangeFinish and
 * setLocationSuccess. getCarFence loads the saved fence into the seek bar, label and flag, and
 * createCarFence sends the flag position, radius and switch state back. Edit mode decides whether
 * the switch and seek bar react to touch, whether the flag follows the camera and whether saving
 * is allowed. Notification settings are fetched so the warning image shows only when no fence
 * enter/exit push is chosen.
 */
package com.tg.map.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.welveto.custom.R;
import com.tg.appcommon.android.FontUtil;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.FenceBean;
import com.tg.data.http.entity.FenceList;
import com.tg.data.http.entity.NotifyConfigBean;
import com.tg.gdmap.util.AMapUtil;
import com.tg.mapex.helper.MapHelper;

public class ElectricFenceView extends RelativeLayout {
    public static final String TAG = "ElectricFenceView";
    /**
     * Location permissions that getPhoneLocation checks before it starts locating.
     */
    public static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public AMap mAMap;
    public TextView radiusText;
    /**
     * Fence on/off switch; its checked state is sent as the switch flag when the fence is saved
     * and is restored from the loaded fence.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch fenceSwitch;
    public View settingLayout;
    public SeekBar seekBar;
    public DeviceItem deviceItem;
    /**
     * Set by the host through setTouched; while true, onCameraChangeFinish leaves the flag where
     * the user dragged the map, and it is cleared there only when the fence switch is checked.
     */
    public boolean touched = false;
    /**
     * Becomes true on the first fix reported through setLocationSuccess; after that startLocation
     * reuses the cached phone location instead of restarting the client.
     */
    public boolean located = false;
    /**
     * Random fallback position, with latitude in [-90, -60) and longitude in [-180, 180); for
     * example, Math.random() = 0.5 for both gives (-75, 0). moveToLocation compares against this
     * exact instance so that it skips the validity check.
     */
    public final LatLng defaultLocation = new LatLng(-90 + 30 * Math.random(), -180 + 360 * Math.random());
    /**
     * Cached on the first read in getLocation and never refreshed afterwards.
     */
    public LatLng phoneLocation;
    /**
     * Computed once by getDeviceLocation from the device item's coordinates after GPS conversion,
     * then reused.
     */
    public LatLng deviceLocation;
    /**
     * One of the MODE_* constants, set by the host; decides which location onCameraChangeFinish
     * and onToFenceImpl put the flag on.
     */
    public int mode = MODE_NONE;
    /**
     * Toggled by switchEditMode; gates touch on the switch and seek bar, moving the flag with the
     * camera, and createCarFence.
     */
    public boolean editMode = false;
    public NotifyConfigBean notifyConfig;
    public Circle fenceCircle;
    public Marker deviceMarker;
    public Marker flagMarker;
    public Marker phoneMarker;
    public FenceBean fenceBean;
    /**
     * Number of fence enter/exit push parameters in notifyConfig; zero shows the warning image. It
     * is set to 2 after a successful notify save and reset to 0 when the settings fail to load.
     */
    public int pushCount = 0;
    public ImageView warningImage;
    public AMapLocationClient locationClient;
    /**
     * Makes the initial zoom to level 15 happen only once, whether it comes from moveToLocation or
     * from startLocation.
     */
    public boolean cameraMoved = false;
    /**
     * Remembers that a camera move to the phone was requested while there was no fix, so
     * setLocationSuccess can carry it out once a fix arrives.
     */
    public boolean pendingMove = false;

    public ElectricFenceView(Context context) {
        super(context);
        initViews(context);
    }

    public ElectricFenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ElectricFenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Must be called before any map-related method, because almost all of them dereference mAMap
     * and deviceItem.
     */
    public void init(AMap aMap, DeviceItem item) {
        this.mAMap = aMap;
        deviceItem = item;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Keeps the flag and circle on the camera centre while the map moves; moveFlagMarker ignores
     * this outside edit mode.
     */
    public void onCameraChange() {
        LatLng latLng = mAMap.getCameraPosition() == null ? null : mAMap.getCameraPosition().target;
        TGLog.d("TG_","onCameraChange");
        moveFlagMarker(latLng);
    }

    /**
     * Once the camera settles without a user touch in edit mode, the flag snaps back to the
     * location for the current mode. Device mode falls back from device to phone to
     * defaultLocation, and phone mode falls back from phone to defaultLocation. After a touch the
     * flag stays at the dragged position.
     */
    public void onCameraChangeFinish() {
        TGLog.d("TG_","onCameraChangeFinish isTouched = " + touched);
        if (!touched) {
            if (editMode) {
                TGLog.d("TG_","onCameraChangeFinish mEditMode = true");
                if (mode == MODE_DEVICE) {
                    LatLng latLng = getDeviceLocation();
                    if (latLng == null) {
                        latLng = getLocation();
                        if (latLng == null) {
                            latLng = defaultLocation;
                        }
                    }
                    TGLog.d("TG_","onCameraChangeFinish latitude = " + latLng.latitude + ", longitude = " + latLng.longitude);
                    moveFlagMarker(latLng);
                } else if (mode == MODE_PHONE) {
                    LatLng latLng = getLocation();
                    if (latLng == null) {
                        latLng = defaultLocation;
                    }
                    TGLog.d("TG_","onCameraChangeFinish latitude = " + latLng.latitude + ", longitude = " + latLng.longitude);
                    moveFlagMarker(latLng);
                }
            }
        } else {
            if (fenceSwitch.isChecked()) {
                touched = false;
            }
        }
    }

    /**
     * Runs only for devices with a car server. On success the first fence is applied; on error the
     * flag and circle go to the device or default location, and the device marker is added without
     * moving the camera again.
     */
    public void getCarFence() {
        if (!DeviceItemHelper.hasCarServer(deviceItem)) {
            return;
        }
        MapHelper.getCarFence(deviceItem.uuid, new MapHelper.MapListener<FenceList>() {
            @Override
            public void onSuccess(FenceList fenceList) {
                onFenceListLoaded(ElectricFenceView.this, fenceList);
            }

            @Override
            public void onError(int errorCode, String msg) {
                onDeviceLocationImpl(MODE_NONE, true);
                onDeviceLocationImpl(MODE_DEVICE, false);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public final void onFenceListLoaded(FenceList fenceList) {
        if (fenceList != null && fenceList.getItems() != null && fenceList.getItems().size() > 0) {
            fenceBean = fenceList.getItems().get(0);
        }
        if (fenceBean != null) {
            // Converts the radius in metres to seek bar steps of 100 m with integer division: 2550
            // m gives progress 25, shown as 2500. Any radius of 100 m or less becomes progress 1.
            int progress = fenceBean.getRadius() > 100 ? fenceBean.getRadius() / 100 : 1;
            seekBar.setProgress(progress);
            radiusText.setText("" + progress * 100);
            // Puts the flag at the saved fence centre, then places the device marker without
            // moving the camera.
            onToFence();
            onDeviceLocationImpl(MODE_DEVICE, false);
            if (fenceBean.getSwitchOn() == 1) {
                // When the switch is not already checked, this triggers onFenceSwitchChanged,
                // which shows the settings layout and refreshes the warning image.
                fenceSwitch.setChecked(true);
            } else {
                if (warningImage != null) {
                    warningImage.setVisibility(GONE);
                }
            }
        } else {
            TGLog.d("fenceBean is null");
            // With no saved fence, the default is progress 20, shown as 2000 m, and the flag goes
            // to the device location or defaultLocation.
            seekBar.setProgress(20);
            radiusText.setText("" + 2000);
            onDeviceLocationImpl(MODE_NONE, true);
            onDeviceLocationImpl(MODE_DEVICE, false);
        }
    }

    /**
     * Does nothing when the device has no usable coordinates.
     */
    public void onDeviceLocation() {
        LatLng latLng = getDeviceLocation();
        if (latLng != null) {
            moveToLocation(latLng, MODE_DEVICE, true);
        }
    }

    /**
     * Only MODE_NONE falls back to defaultLocation, so the device marker is never drawn at the
     * random fallback.
     */
    public void onDeviceLocationImpl(int mode, boolean location) {
        LatLng latLng = getDeviceLocation();
        if (latLng != null) {
            moveToLocation(latLng, mode, location);
        } else {
            if (mode == MODE_NONE) {
                moveToLocation(defaultLocation, mode, location);
            }
        }
    }

    /**
     * Starts locating only when the permission check returns true and shouldLocate is set; the
     * result callback is empty, so a later grant does not start locating from here.
     */
    public void getPhoneLocation(Activity activity, boolean shouldLocate) {
        PermissionUtil permissionUtil = new PermissionUtil(activity);
        if (permissionUtil.checkPermissions(activity, ResourcesUtil.getString(R.string.permission_title_sys_location),
                ResourcesUtil.getString(R.string.permission_fence_serve_message), (permissions, grantResults) -> {

                }, PERMISSIONS_LOCATION) && shouldLocate) {
            startLocation();
        }
    }

    public void onPhoneLocationImpl(int mode, boolean location) {
        LatLng latLng = getLocation();
        // Without a fix the camera goes to defaultLocation with mode 999, which matches no marker
        // branch in moveToLocation, so no marker is drawn and pendingMove stays as set here. With
        // a fix, the phone marker is placed and the map's own location dot is hidden.
        if (latLng == null) {
            located = false;
            latLng = defaultLocation;
            pendingMove = location;
            moveToLocation(latLng, 999, location);
        } else {
            pendingMove = false;
            moveToLocation(latLng, mode, location);
            mAMap.getMyLocationStyle().showMyLocation(false);
        }

    }

    /**
     * Recentre action, active only in edit mode. Phone or device mode moves the flag to that
     * location. Otherwise it goes to the saved fence centre or, if there is none, to the current
     * camera target, or to the device location when the camera position is null.
     */
    public void onToFenceImpl() {
        if (editMode) {
            if (mode == MODE_PHONE) {
                onPhoneLocationImpl(MODE_NONE, true);
            } else if (mode == MODE_DEVICE) {
                onDeviceLocationImpl(MODE_NONE, true);
            } else {
                boolean flag = onToFence();
                if (!flag) {
                    LatLng latLng = mAMap.getCameraPosition() == null ? getDeviceLocation() : mAMap.getCameraPosition().target;
                    moveToLocation(latLng, MODE_NONE, true);
                }
            }
        }
    }

    /**
     * The saved centre is the string "lng,lat" in GPS coordinates and is converted to map
     * coordinates before moving. For example, "116.4,39.9" gives latitude 39.9 and longitude
     * 116.4. It returns true for any non-empty centre, even one that does not split into two
     * parts, so onToFenceImpl then skips its fallback.
     */
    public boolean onToFence() {
        if (fenceBean != null && !TextUtils.isEmpty(fenceBean.getCenter())) {
            String[] data = fenceBean.getCenter().split(",");
            if (data.length == 2) {
                // parseDouble throws NumberFormatException if either part is not numeric.
                double lat = Double.parseDouble(data[1]);
                double lng = Double.parseDouble(data[0]);
                LatLng location = new LatLng(lat, lng);
                location = AMapUtil.convertFromGPS(TGApplicationBase.getApplication().getApplicationContext(), location);
                moveToLocation(location, MODE_NONE, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Switching on recomputes the warning image, shows the radius settings and enables all map
     * gestures; switching off hides the settings and the warning image, so warningImage must have
     * been set.
     */
    public final void onFenceSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            refreshSettingView();
            settingLayout.setVisibility(View.VISIBLE);
            mAMap.getUiSettings().setAllGesturesEnabled(true);
        } else {
            settingLayout.setVisibility(View.GONE);
            warningImage.setVisibility(View.GONE);
        }
    }

    /**
     * Outside edit mode the ACTION_DOWN is consumed with a tip toast, so the switch never receives
     * the gesture; otherwise events go to the switch's own touch handling.
     */
    public final boolean onSwitchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!editMode) {
                TGToast.showToast(ResourcesUtil.getString(R.string.open_edit_tip));
                return true;
            }
        }
        return fenceSwitch.onTouchEvent(event);
    }

    /**
     * Same gate as the switch, but every event outside edit mode is consumed, not only
     * ACTION_DOWN.
     */
    public final boolean onSeekBarTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!editMode) {
                TGToast.showToast(ResourcesUtil.getString(R.string.open_edit_tip));
                return true;
            }
        }
        if (editMode) {
            return seekBar.onTouchEvent(event);
        } else {
            return true;
        }
    }

    /**
     * Returns null whenever the map has no my-location, even if a value is cached; otherwise it
     * returns the first cached fix, ignoring later movement.
     */
    private LatLng getLocation() {
        LatLng latLng = null;
        if (mAMap.getMyLocation() != null) {
            if (phoneLocation == null) {
                latLng = new LatLng(mAMap.getMyLocation().getLatitude(), mAMap.getMyLocation().getLongitude());
                phoneLocation = latLng;
            }
            return phoneLocation;
        }
        return null;
    }

    /**
     * A latitude or longitude of exactly 0 counts as missing.
     */
    private LatLng getDeviceLocation() {
        if (deviceLocation == null) {
            if (deviceItem != null && deviceItem.lat != 0 && deviceItem.lng != 0) {
                LatLng latLng = new LatLng(deviceItem.lat, deviceItem.lng);
                latLng = AMapUtil.convertFromGPS(TGApplicationBase.getApplication().getApplicationContext(), latLng);
                deviceLocation = latLng;
            }
        }
        if (deviceLocation != null) {
            TGLog.d("TG_","onDeviceLocation latitude = " + deviceLocation.latitude + ", longitude = " + deviceLocation.longitude);
        }
        return deviceLocation;
    }

    /**
     * Rejects null or invalid coordinates, except the defaultLocation instance. It then zooms
     * once, updates the marker for the mode, optionally centres the camera, and for MODE_NONE
     * redraws the circle and fits it to the screen after a 300 ms pause.
     */
    public final void moveToLocation(LatLng latLng, int mode, boolean location) {
        if (latLng == null || (latLng != defaultLocation && !AMapUtil.isValid(latLng))) return;
        TGLog.d("TG_","mode = " + mode + ",location =" + location + ",latitude = " + latLng.latitude + ", longitude = " + latLng.longitude);
        if (!cameraMoved) {
            cameraMoved = true;
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
        }
        if (mode == MODE_NONE) {
            updateFlagMarker(latLng);
        } else if (mode == MODE_DEVICE) {
            updateDeviceMarker(latLng);
        } else if (mode == MODE_PHONE) {
            updatePhoneMarker(latLng);
        }
        if (location) {
            TGLog.d("TG_","moveCamera latLng = " + latLng);
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            // Mode 999 leaves pendingMove set, so a later fix can still move the camera.
            if (mode != 999) {
                pendingMove = false;
            }
        }
        if (mode == MODE_NONE) {
            SystemClock.sleep(300);
            updateCircle(latLng);
            zoomToFenceBounds();
        }

    }

    /**
     * index is used both as z-order and as icon selector: 1 is the phone, 2 the device, and
     * anything else the fence flag. With the MODE_* values this puts the phone lowest and the flag
     * on top.
     */
    public final MarkerOptions createMarkerOptions(LatLng latLng, int index) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.draggable(false);
        options.zIndex(index);

        int icon = com.tg.map.R.mipmap.icon_fence_marker;
        if (index == MODE_DEVICE) {
            icon = com.tg.map.R.mipmap.map_offline_car;
        } else if (index == MODE_PHONE) {
            icon = com.tg.map.R.mipmap.map_phone_maker;
        }
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), icon)));
        return options;
    }

    /**
     * The flag is created once at z-index 3 and reused; later calls only move it.
     */
    public final void updateFlagMarker(LatLng latLng) {
        if (flagMarker == null) {
            TGLog.d("TG_","mFlagMaker == null");
            MarkerOptions options = createMarkerOptions(latLng, 3);
            flagMarker = mAMap.addMarker(options);
        } else {
            MarkerOptions options = flagMarker.getOptions();
            TGLog.d("TG_","U = " + options.getAnchorU() + ", V = " + options.getAnchorV());
        }
        flagMarker.setPosition(latLng);
    }

    public final void updateDeviceMarker(LatLng latLng) {
        if (deviceMarker == null) {
            // Anchored at its centre, unlike the flag, which keeps the default anchor.
            MarkerOptions options = createMarkerOptions(latLng, 2);
            options.anchor(0.5f, 0.5f);
            deviceMarker = mAMap.addMarker(options);
        }
        deviceMarker.setPosition(latLng);
    }

    public final void updatePhoneMarker(LatLng latLng) {
        if (phoneMarker == null) {
            MarkerOptions options = createMarkerOptions(latLng, 1);
            options.anchor(0.5f, 0.5f);
            phoneMarker = mAMap.addMarker(options);
        }
        phoneMarker.setPosition(latLng);
    }

    // 绘制电子围栏圈
    public final void updateCircle(LatLng latLng) {
        // Created lazily once with zero stroke width; later calls only set the centre and the
        // radius of progress × 100 m, e.g. progress 20 gives 2000 m.
        if (fenceCircle == null) {
            fenceCircle = mAMap.addCircle(new CircleOptions()
                    .fillColor(Color.parseColor("#33FB5D43")) //圆的填充颜色
                    .strokeWidth(0));
        }

        double radius = seekBar.getProgress() * 100;
        fenceCircle.setCenter(latLng); //设置圆形的中心点
        fenceCircle.setRadius(radius); //设置圆形的半径
    }

    public final void moveFlagMarker(LatLng latLng) {
        if (editMode) {
            // Only for car-server devices in edit mode; relies on flagMarker having been created
            // earlier by a MODE_NONE move.
            if (latLng != null && DeviceItemHelper.hasCarServer(deviceItem)) {
                updateCircle(latLng);

                MarkerOptions options = flagMarker.getOptions();

                options.position(latLng);
                options.draggable(false);
                options.zIndex(3);

                flagMarker.setMarkerOptions(options);
            }
        }
    }

    public final void zoomToFenceBounds() {
        /*
         在add Circle后再zoom，并且还要加上padding
         */
        LatLng latLng = mAMap.getCameraPosition().target;
        Point point = mAMap.getProjection().toScreenLocation(latLng);
        int radius = (int) (seekBar.getProgress() * 100);

        Point leftPoint = new Point();
        leftPoint.y = point.y;
        TGLog.d("mAMap.getScalePerPixel() = " + mAMap.getScalePerPixel());
        int w = Math.round(radius / mAMap.getScalePerPixel());
        leftPoint.x = point.x - w;

        Point rightPoint = new Point();
        rightPoint.y = point.y;
        rightPoint.x = point.x + w;

        LatLng leftLatLng = mAMap.getProjection().fromScreenLocation(leftPoint);
        // leftLatLng is read before leftPoint is reused for the probe, so these lines must stay in
        // this order.
        leftPoint.x = 105;
        LatLng leftPiontLatLng = mAMap.getProjection().fromScreenLocation(leftPoint);
        LatLng rightLatLng = mAMap.getProjection().fromScreenLocation(rightPoint);

        // Requires fenceCircle to exist, which holds because callers run updateCircle first.
        if (fenceCircle.contains(leftPiontLatLng)) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(leftLatLng);
            builder.include(rightLatLng);
            TGLog.d("moveCamera contains");
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews(Context context) {
        // Inflates the fence controls directly into this layout.
        View view = LayoutInflater.from(context).inflate(com.tg.map.R.layout.layout_electric_fence_view, this, true);

        fenceSwitch = view.findViewById(com.tg.map.R.id.sw_electric_fence);
        fenceSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onFenceSwitchChanged(compoundButton, isChecked));
        fenceSwitch.setOnTouchListener((v, event) -> onSwitchTouch(v, event));

        settingLayout = view.findViewById(com.tg.map.R.id.rel_electric_fence_setting_layout);
        radiusText = view.findViewById(com.tg.map.R.id.tv_range_radius);
        radiusText.setTypeface(FontUtil.getMedium());
        seekBar = view.findViewById(com.tg.map.R.id.electric_fence_seekbar);
        // In edit mode a progress change redraws the circle at the flag, refits the camera and
        // updates the label to progress × 100; outside edit mode the label is not updated.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isInEditMode(ElectricFenceView.this)) {
                    if (getFlagMarker(ElectricFenceView.this) != null) {
                        updateCircleWith(ElectricFenceView.this, getFlagMarker(ElectricFenceView.this).getPosition()); // 半径变化,更新圆圈
                        zoomToFence(ElectricFenceView.this);
                    }
                    getRadiusText(ElectricFenceView.this).setText("" + progress * 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                TGLog.d("TG_","onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setOnTouchListener((v, event) -> onSeekBarTouch(v, event));
        // The switch starts non-clickable until edit mode is turned on.
        setElectricFenceClickable(false);
    }

    /**
     * Static accessors like this one are used by the anonymous callbacks to reach the instance
     * fields.
     */
    public static void zoomToFence(ElectricFenceView electricFenceView) {
        electricFenceView.zoomToFenceBounds();
    }

    public static void updateCircleWith(ElectricFenceView electricFenceView, LatLng position) {
        electricFenceView.updateCircle(position);
    }

    public static boolean isInEditMode(ElectricFenceView electricFenceView) {
        return electricFenceView.editMode;
    }

    public static TextView getRadiusText(ElectricFenceView view) {
        return view.radiusText;
    }

    public void switchEditMode() {
        // Flips edit mode and makes the switch clickable only while editing.
        setElectricFenceClickable(editMode = !editMode);
    }

    public void createCarFence() {
        // Saves only in edit mode for car devices that have a flag. The flag position is converted
        // to GPS and sent as "lng,lat" with radius progress × 100. The existing fence id is sent
        // for an update, or null for a new fence.
        if (editMode && DeviceItemHelper.isCar(deviceItem)) {
            final Marker marker = getFlagMarker(ElectricFenceView.this);
            if (marker != null) {
                LatLng latLng = marker.getPosition();
                final LatLonPoint latLonPoint = AMapUtil.toGPSPoint(latLng.latitude, latLng.longitude);
                String param = latLonPoint.getLongitude() + "," + latLonPoint.getLatitude();
                String id = fenceBean != null ? String.valueOf(fenceBean.getId()) : null;
                MapHelper.createCarFence(deviceItem.uuid, getFenceSwitch(ElectricFenceView.this).isChecked(),
                        getSeekBar(ElectricFenceView.this).getProgress() * 100, id, param, new MapHelper.MapListener<FenceBean>() {
                            @Override
                            public void onSuccess(FenceBean bean) {
                                // If no fence was held, the returned bean is adopted; either way,
                                // the local copy is then overwritten with the values just sent.
                                if (getFenceBean(ElectricFenceView.this) == null) {
                                    setFenceBean(ElectricFenceView.this, bean);
                                }
                                if (getFenceBean(ElectricFenceView.this) != null) {
                                    getFenceBean(ElectricFenceView.this).setId(bean.getId());
                                    getFenceBean(ElectricFenceView.this).setCenter(latLonPoint.getLongitude() + "," + latLonPoint.getLatitude());
                                    getFenceBean(ElectricFenceView.this).setSwitchOn(getFenceSwitch(ElectricFenceView.this).isChecked() ? 1 : 0);
                                    getFenceBean(ElectricFenceView.this).setRadius(getSeekBar(ElectricFenceView.this).getProgress() * 100);
                                }
                                TGToast.showToast(ResourcesUtil.getString(R.string.edit_save_success));
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                TGToast.showToast(msg);
                            }
                        });
            }
        }
    }

    public static FenceBean getFenceBean(ElectricFenceView view) {
        return view.fenceBean;
    }

    public static void setFenceBean(ElectricFenceView view, FenceBean fenceBean) {
        view.fenceBean = fenceBean;
    }

    public static Marker getFlagMarker(ElectricFenceView view) {
        return view.flagMarker;
    }

    public static SeekBar getSeekBar(ElectricFenceView view) {
        return view.seekBar;
    }

    public static Switch getFenceSwitch(ElectricFenceView view) {
        return view.fenceSwitch;
    }

    public void requestNotifySetting() {
        // Sends the current notify config; on success it copies the returned push parameters, sets
        // pushCount to 2 and hides the warning image.
        MapHelper.requestNotifySetting(deviceItem.id, notifyConfig, new MapHelper.MapListener<ChangeNotifyBean>() {
            @Override
            public void onSuccess(ChangeNotifyBean bean) {
                if (bean != null && getNotifyConfig(ElectricFenceView.this) != null) {
                    getNotifyConfig(ElectricFenceView.this).setPush_params(bean.getPush_params());
                    setPushCount(ElectricFenceView.this, 2);
                    getWarningImage(ElectricFenceView.this).setVisibility(GONE);
                    TGToast.showToast(ResourcesUtil.getString(R.string.fence_warn_save_success));
                }
            }
        });
    }

    public static void setPushCount(ElectricFenceView electricFenceView, int pushCount) {
        electricFenceView.pushCount = pushCount;
    }

    public static ImageView getWarningImage(ElectricFenceView layout) {
        return layout.warningImage;
    }

    public static void setNotifyConfig(ElectricFenceView view, NotifyConfigBean notifyConfigBean) {
        view.notifyConfig = notifyConfigBean;
    }

    public static NotifyConfigBean getNotifyConfig(ElectricFenceView view) {
        return view.notifyConfig;
    }

    /**
     * On success it stores the config and recomputes the warning image; on error it clears the
     * config and count, so the next refreshSettingView fetches again.
     */
    private void getData() {
        MapHelper.getNotifySetting(deviceItem.id, new MapHelper.MapListener<NotifyConfigBean>() {
            @Override
            public void onSuccess(NotifyConfigBean notifyConfigBean) {
                if (notifyConfigBean != null) {
                    setNotifyConfig(ElectricFenceView.this, notifyConfigBean);
                    refreshWarningVisibility(ElectricFenceView.this);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                setNotifyConfig(ElectricFenceView.this, null);
                setPushCount(ElectricFenceView.this, 0);
            }
        });
    }

    public static void refreshWarningVisibility(ElectricFenceView view) {
        view.updateWarningVisibility();
    }

    public static void onFenceListLoaded(ElectricFenceView electricFenceView, FenceList fenceList) {
        electricFenceView.onFenceListLoaded(fenceList);
    }

    public final void refreshSettingView() {
        // Shared devices never show the warning. Otherwise a cached config decides at once, and a
        // missing config is fetched, with the result applied asynchronously.
        boolean isShare = DeviceItemHelper.isShare(deviceItem);
        if (isShare) {
            warningImage.setVisibility(GONE);
        } else {
            if (notifyConfig != null) {
                warningImage.setVisibility(pushCount == 0 ? VISIBLE : GONE);
            } else {
                getData();
            }
        }
    }

    public final void updateWarningVisibility() {
        // Counts each "efence-in" and "efence-out" entry, including duplicates; e.g. ["efence-in"]
        // gives 1, which hides the warning. Only a count of 0 shows it.
        pushCount = 0;
        if (notifyConfig != null && notifyConfig.getPush_params() != null) { //push_params有值可能是1或2,所以需要对比进出围栏
            for (String param : notifyConfig.getPush_params()) {
                if ("efence-in".equals(param)) {
                    pushCount++;
                } else if ("efence-out".equals(param)) {
                    pushCount++;
                }
            }
        }
        warningImage.setVisibility(pushCount == 0 ? VISIBLE : GONE);
    }

    public void startLocation() {
        // After the first fix it reuses the cached location and moves the camera. Before that it
        // zooms once and starts the client; with no client set, nothing happens. The result
        // arrives when the host calls setLocationSuccess.
        if (located) {
            onPhoneLocationImpl(MODE_PHONE, true);
            return;
        }
        if (locationClient != null) {
            if (!cameraMoved) {
                cameraMoved = true;
                mAMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
            }
            locationClient.startLocation();
        }
    }

    public void setLocationSuccess() {
        // Acts only on the first fix, and moves the camera only if an earlier request was left
        // pending.
        if (!located) {
            located = true;
            onPhoneLocationImpl(MODE_PHONE, pendingMove);
        }
    }

    public void setLocationClient(AMapLocationClient locationClient) {
        this.locationClient = locationClient;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Also used as marker z-index and icon selector in createMarkerOptions.
     */
    public static final int MODE_PHONE = 1;
    public static final int MODE_DEVICE = 2;
    public static final int MODE_NONE = 3;

    /**
     * Called by the host to mark a user drag, which onCameraChangeFinish reads.
     */
    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    /**
     * Must be set before the switch is turned off or settings are refreshed, because those paths
     * use it without a null check.
     */
    public void setWarningImageView(ImageView warningImageView) {
        warningImage = warningImageView;
    }

    /**
     * Changes both enabled state and clickability, while setElectricFenceClickable below changes
     * clickability only.
     */
    public void setElectricFenceEnabled(boolean enabled) {
        if (fenceSwitch != null) {
            fenceSwitch.setEnabled(enabled);
            fenceSwitch.setClickable(enabled);
        }
    }

    public void setElectricFenceClickable(boolean clickable) {
        if (fenceSwitch != null) {
            fenceSwitch.setClickable(clickable);
        }
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

}
