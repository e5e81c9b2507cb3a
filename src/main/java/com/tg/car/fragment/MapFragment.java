/*
 * Shows one device's position on a map fragment, with its live speed and its latest drive record,
 * and forwards the fragment lifecycle to the embedded TGMapView. onCreate reads the device from
 * the arguments, then onCreateView binds the views, sets up the map and applies the car-service
 * state. Each speed report from the map's move listener can fetch the newest drive record and load
 * its detail onto the map. The fields driveRecord and detailLoaded hold that state between
 * reports. pause and resume stop and restart move updates on pause, resume, hide and show.
 */
package com.tg.car.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import com.base.BaseFragment;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.map.IMapView;
import com.tg.appcommon.router.TGBusiness;
import com.tg.car.R;
import com.tg.car.activity.HistoricalRouteActivity;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AllDriveRecord;
import com.tg.data.http.entity.DriveRecord;
import com.tg.map.view.TGMapView;
import com.tg.mapex.helper.MapHelper;

public class MapFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MapFragment";
    protected View rootView;
    /**
     * Read from the "ext_device_info" argument in onCreate; stays null when no arguments were
     * given, and its uuid is used by every fetch and by resume.
     */
    public DeviceItem deviceItem;
    public TGMapView mapView;
    public TextView speedText;
    public TextView startAddressText;
    public Group runStateGroup;
    public Group stopStateGroup;
    public CardView historicalRouteCard;
    public LinearLayout backgroundLayout;
    public Button openVipButton;
    public ImageView backImage;
    /**
     * Latest record bound by bindDriveRecord; while null, showDriveRecordDetail does nothing and
     * every speed report fetches again.
     */
    public DriveRecord driveRecord = null;
    /**
     * Set once the first detail request succeeds and never reset, so later non-parking calls skip
     * loading the detail.
     */
    public boolean detailLoaded = false;

    public static MapFragment newInstance(Bundle args) {
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so deviceItem is ready when initView hands it to the map.
        initData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_history_location, container, false);
        // Order matters here: initView assigns mapView and the text views, and both initMap and
        // updateCarServerState use them.
        initView();
        initMap(savedInstanceState);
        updateCarServerState();
        return rootView;
    }

    private void initData() {
        if (getArguments() == null) {
            return;
        }
        deviceItem = getArguments().getParcelable("ext_device_info");
    }

    private void pause() {
        mapView.pause();
        mapView.stopUpdateMoveInfo();
    }

    /**
     * The false flag and the uuid go to the map, which restarts move updates for this device;
     * pause undoes this with stopUpdateMoveInfo.
     */
    private void resume() {
        mapView.resume();
        mapView.getDriveMoveInfo(false, deviceItem.uuid);
    }

    private void initMap(Bundle savedInstanceState) {
        // 地图初始化
        mapView.init(savedInstanceState);

        mapView.setTGMapViewMoveListener(new IMapView.TGMapViewMoveListener() {
            @Override
            public boolean onCheckPermissions() {
                // The map asks this callback before it uses location, and the answer comes from
                // the hosting activity's permission state.
                PermissionUtil permissionUtil = new PermissionUtil(requireActivity());
                return permissionUtil.checkPermissions(requireActivity());
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSpeed(double speed) {
                // Speed is cut to a whole number for display, so 42.9 shows as "42".
                speedText.setText(String.valueOf((int) speed));
                boolean isMoving = isMoving(speed);
                // The same moving flag feeds both steps: it decides whether to refetch, and it is
                // passed as the parking argument of showDriveRecordDetail.
                fetchDriveRecordIfNeeded(isMoving);
                showDriveRecordDetail(isMoving);
            }
        });

        // When the map reports a drive failure, the no-record views are shown; the
        // historical-route click handler reverses this.
        mapView.setDriveFailListener(this::showNoRecordState);
    }

    private void fetchDriveRecordIfNeeded(boolean moving) {
        // Skips the request only when a record is already held and the car is moving. At speed 0,
        // or with no record yet, every report triggers a new request.
        if (hasDriveRecord() && moving) {
            return;
        }
        fetchDriveRecord();
    }

    private void fetchDriveRecord() {
        MapHelper.getDriveRecordList(true, deviceItem.uuid, 1, 1, new MapHelper.MapListener<AllDriveRecord>() {
            @Override
            public void onSuccess(AllDriveRecord value) {
                // A null or empty result leaves the current record and views as they are; only the
                // first item is used.
                if (value != null && value.getItems() != null && !value.getItems().isEmpty()) {
                    DriveRecord record = value.getItems().get(0);
                    bindDriveRecord(record);
                }
            }
        });
    }

    private boolean isMoving(double speed) {
        return speed > 0;
    }

    private void updateCarServerState() {
        boolean isHasCarServer = DeviceItemHelper.hasCarServer(deviceItem);
        mapView.setAllGesturesEnabled(isHasCarServer);
        mapView.setLocationVisibility(isHasCarServer);
        if (!isHasCarServer) {
            speedText.setText("-");
            backgroundLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A record id of -1 counts as parking: it shows the start address and runStateGroup. Any other
     * id hides runStateGroup and shows stopStateGroup instead.
     */
    private void bindDriveRecord(DriveRecord record) {
        boolean isParking = record.getId() == -1;
        if (isParking) {
            startAddressText.setText(record.getStartAddress());
        }
        runStateGroup.setVisibility(isParking ? View.VISIBLE : View.GONE);
        stopStateGroup.setVisibility(isParking ? View.GONE : View.VISIBLE);
        // Stored before the detail call, because showDriveRecordDetail checks hasDriveRecord.
        this.driveRecord = record;
        showDriveRecordDetail(isParking);
    }

    private void showDriveRecordDetail(boolean parking) {
        // Loads only if a record exists, and then the first time, or again on each call with
        // parking true. For example, after one success, calls passing false return here.
        if (!hasDriveRecord() || (detailLoaded && !parking)) {
            return;
        }

        loadDriveRecordDetail(driveRecord);
    }

    private void loadDriveRecordDetail(DriveRecord driveRecord) {
        MapHelper.getDriveRecordDetail(driveRecord, true, new MapHelper.MapListener<DriveRecord>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onSuccess(DriveRecord value) {
                detailLoaded = true;
                // Logs whether the callback arrived on the main thread, which matters because the
                // next line changes the map view.
                TGLog.i(TAG, "isMainThread: " + (Looper.myLooper() == Looper.getMainLooper()));
                mapView.addPolyclinics(value);
            }
        });
    }

    private boolean hasDriveRecord() {
        return driveRecord != null;
    }

    /**
     * Finds views in the inflated layout and returns null before onCreateView has run. The result
     * is cast to whatever type the caller assigns it to.
     */
    public <T extends View> T findViewById(int id) {
        if (rootView == null) {
            return null;
        }

        return rootView.findViewById(id);
    }

    public void initView() {
        mapView = findViewById(R.id.tg_map);
        // The device is given to the map before initMap calls init.
        mapView.setDeviceItem(deviceItem);
        speedText = findViewById(R.id.speed);
        startAddressText = findViewById(R.id.startAddress);
        historicalRouteCard = findViewById(R.id.historicalRoute);
        runStateGroup = findViewById(R.id.carRunStateGroup);
        stopStateGroup = findViewById(R.id.carStopStateGroup);
        backgroundLayout = findViewById(R.id.rl_bkg);
        openVipButton = findViewById(R.id.btn_map_open_vip);
        backImage = findViewById(R.id.drive_back);
        historicalRouteCard.setOnClickListener(this);
        openVipButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    public void onActivityRestart() {
        mapView.start();
    }

    //跳转页面
    @Override
    public void onClick(View view) {
        // Compares view ids, so each branch depends on initView having assigned these fields.
        if(view.getId() == backImage.getId()){
            requireActivity().finish();
        } else if (view.getId() == historicalRouteCard.getId()) {
            // While the no-record message is visible, the first tap on the route card only swaps
            // it for the orange position-failure text and the drive-record views, then returns
            // without opening anything.
            if(findViewById(R.id.noRecordDesc).getVisibility() == View.VISIBLE){
                findViewById(R.id.tv_sure).setVisibility(View.GONE);
                findViewById(R.id.noRecordDesc).setVisibility(View.GONE);
                TextView mCarDrivingState = findViewById(R.id.stopStateDesc);
                mCarDrivingState.setVisibility(View.VISIBLE);
                mCarDrivingState.setText(com.welveto.custom.R.string.car_position_fail);
                mCarDrivingState.setTextColor(getResources().getColor(com.welveto.custom.R.color.orangered));
                findViewById(R.id.tv_drive_record).setVisibility(View.VISIBLE);
                findViewById(R.id.parkingSpotIc).setVisibility(View.VISIBLE);
                return;
            }
            // Opening the route history needs the car service; without it only a toast appears.
            if(DeviceItemHelper.hasCarServer(deviceItem)) {
                HistoricalRouteActivity.start(requireActivity(), deviceItem.uuid);
            } else {
                TGToast.showToast(requireActivity(), com.welveto.custom.R.string.text_open_vip_tip);
            }
        } else if(view.getId() == openVipButton.getId()){
            TGBusiness.getAppModule().openCloudServicePageByType(requireActivity(), deviceItem, "CLOUD_SERVICE_CAR");
        }
    }

    /**
     * Mirrors the first branch of the route-card click; hiding parkingSpotIc as INVISIBLE keeps
     * its layout space.
     */
    private void showNoRecordState(){
        findViewById(R.id.stopStateDesc).setVisibility(View.GONE);
        findViewById(R.id.parkingSpotIc).setVisibility(View.INVISIBLE);
        findViewById(R.id.noRecordDesc).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_drive_record).setVisibility(View.GONE);
        findViewById(R.id.tv_sure).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁地图
        mapView.destroy();
        // The listener is cleared after destroy so the map holds no callback into this fragment.
        mapView.setTGMapViewMoveListener(null);
    }

    /**
     * Always returns false; the fragment does no back-key handling of its own.
     */
    public boolean onBackKeyClicked() {
        return false;
    }

    /**
     * 低内存时调用
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Null check because this can arrive before onCreateView has assigned mapView.
        if (mapView != null) {
            mapView.lowMemory();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled; other codes just reach the superclass.
        if (requestCode == 0) {
            //权限回调
            // If result not all setup, log the warn info and break
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                // Permission Denied
                TGLog.d(TAG, "onRequestPermissionsResult = false");
                PermissionUtil permissionUtil = new PermissionUtil(requireActivity());
                permissionUtil.showDialog(getResources().getString(com.welveto.custom.R.string.permission_settings_title), getResources().getString(com.welveto.custom.R.string.permission_settings_location));
            } else {
                TGLog.d(TAG, "onRequestPermissionsResult = true");
                // Permission Granted
                if (mapView.isLocationSuccess()) {
                    mapView.onClickPhoneLocation();
                } else {
                    mapView.setLocationSuccessPhone(true);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TGLog.i(TAG, "[onHiddenChanged] hidden:" + hidden);
        // Needed because hiding or showing the fragment in a transaction does not call onPause or
        // onResume, so the map would keep updating while hidden.
        if (hidden) {
            pause();
        } else {
            resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map save its own state, which comes back through init in initMap on recreation.
        mapView.saveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the map with the fragment; onActivityRestart starts it again through
        // mapView.start.
        mapView.stop();
    }
}
