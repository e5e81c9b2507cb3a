/*
 * Shows a device's live position on a map, driven by speed updates that the map view reports back.
 * After onResume asks the map for drive-move info, each onSpeed callback updates the speed label,
 * fetches the latest drive record unless one is held and the car is moving, and draws that
 * record's route. currentRecord and detailLoaded are shared between these steps, so a stopped
 * car's route is drawn once while a moving car's route is redrawn on every update. Devices without
 * the car service get a locked map and a background overlay, and the historical route button shows
 * a toast instead of opening.
 */
package com.tg.car.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.map.IMapView;
import com.tg.appcommon.router.TGBusiness;
import com.tg.car.R;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AllDriveRecord;
import com.tg.data.http.entity.DriveRecord;
import com.tg.map.view.TGMapView;
import com.tg.mapex.helper.MapHelper;

import java.util.Objects;

public class DriveMapActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "DriveMapActivity";


    /**
     * Latest record from fetchLatestRecord; it stays null until the first successful fetch, and
     * hasRecord relies on that.
     */
    public DriveRecord currentRecord = null;
    /**
     * True once the route for currentRecord has been drawn; setRecord resets it when the record id
     * changes.
     */
    public boolean detailLoaded = false;
    /**
     * Read from the intent extra in onCreate before initView, which hands it to the map view;
     * later calls read its uuid, so the extra must be present.
     */
    public DeviceItem deviceItem;

    // views
    public TGMapView mapView;
    public TextView speedText;
    public TextView startAddressText;
    public CardView historicalRouteCard;
    public Group runStateGroup;
    public Group stopStateGroup;
    public LinearLayout bkgLayout;
    public Button openVipButton;
    public ImageView backButton;


    private void init(Bundle savedInstanceState) {
        mapView.init(savedInstanceState);
        // The map view reports speed through this listener, and that drives the whole
        // fetch-and-draw cycle.
        mapView.setTGMapViewMoveListener(new IMapView.TGMapViewMoveListener() {
            @Override
            public boolean onCheckPermissions() {
                PermissionUtil permissionUtil = new PermissionUtil(DriveMapActivity.this);
                return permissionUtil.checkPermissions(DriveMapActivity.this);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSpeed(double speed) {
                // The cast truncates rather than rounds, so 12.7 shows as 12.
                speedText.setText(String.valueOf((int) speed));
                boolean isMoving = isMovingSpeed(speed);
                // Fetch runs before draw so a record already held can be redrawn at once; a newly
                // fetched record draws itself from setRecord when it arrives.
                fetchRecordIfNeeded(isMoving);
                loadDetailIfNeeded(isMoving);
            }
        });
        // On a drive failure the panel switches to the no-record state, which onClick checks
        // later.
        mapView.setDriveFailListener(this::showNoRecordState);
    }

    @Override
    public void initView() {
        mapView = findViewById(R.id.tg_map);
        // Needs deviceItem to be set already, which is why onCreate reads the extra before calling
        // initView.
        mapView.setDeviceItem(deviceItem);

        speedText = findViewById(R.id.speed);
        startAddressText = findViewById(R.id.startAddress);
        historicalRouteCard = findViewById(R.id.historicalRoute);
        runStateGroup = findViewById(R.id.carRunStateGroup);
        stopStateGroup = findViewById(R.id.carStopStateGroup);
        bkgLayout = findViewById(R.id.rl_bkg);
        openVipButton = findViewById(R.id.btn_map_open_vip);
        backButton = findViewById(R.id.drive_back);


        historicalRouteCard.setOnClickListener(this);
        openVipButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //返回
        if (id == backButton.getId()) {
            finish();
        }
        //行车记录
        else if (id == historicalRouteCard.getId()) {
            View noRecordDesc = findViewById(R.id.noRecordDesc);
            // When the no-record state is showing, a tap swaps it for the position-failure tip
            // instead of opening the history; only a later tap, with the description hidden,
            // reaches the navigation branch.
            if(noRecordDesc.getVisibility() == View.VISIBLE) {
                findViewById(R.id.tv_sure).setVisibility(View.GONE);
                noRecordDesc.setVisibility(View.GONE);
                TextView tipTv = findViewById(R.id.stopStateDesc);
                tipTv.setVisibility(View.VISIBLE);
                tipTv.setText(com.welveto.custom.R.string.car_position_fail);
                tipTv.setTextColor(getResources().getColor(com.welveto.custom.R.color.orangered));
                findViewById(R.id.tv_drive_record).setVisibility(View.VISIBLE);
                findViewById(R.id.parkingSpotIc).setVisibility(View.VISIBLE);
            } else {
                // Only devices with the car service open the history screen; other devices get a
                // toast.
                if(DeviceItemHelper.hasCarServer(deviceItem)) {
                    HistoricalRouteActivity.start(this, deviceItem.uuid);
                } else {
                    TGToast.showToast(DriveMapActivity.this, com.welveto.custom.R.string.text_open_vip_tip);
                }
            }
        } else if(id == openVipButton.getId()) {
            TGBusiness.getAppModule().openCloudServicePageByType(this, deviceItem, "CLOUD_SERVICE_CAR");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.layout_history_location);
        hideActionBar();
        StatusBarUtil.setStatusBarTransparent(this);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        initView();
        // init needs the mapView that initView found, and updateCarServerState needs the other
        // views, so this order is fixed.
        init(savedInstanceState);
        updateCarServerState();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.destroy();
        mapView.setTGMapViewMoveListener(null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.lowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.pause();
        // Stops the move-info updates started in onResume, so no onSpeed callbacks arrive while
        // the screen is hidden.
        mapView.stopUpdateMoveInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled here; results for other codes are ignored.
        if (requestCode != 0) {
            return;
        }
        if (!PermissionUtil.verifyPermissions(grantResults)) {
            TGLog.d(TAG, "onRequestPermissionsResult = false");
            PermissionUtil permissionUtil = new PermissionUtil(this);
            permissionUtil.showDialog(getResources().getString(com.welveto.custom.R.string.permission_settings_title),
                    getResources().getString(com.welveto.custom.R.string.permission_settings_location));
            return;
        }
        TGLog.d(TAG, "onRequestPermissionsResult = true");
        // With permission granted, the map centres on the phone at once if location has already
        // succeeded; otherwise the phone-location flag is set on the map instead.
        if (mapView.isLocationSuccess()) {
            mapView.onClickPhoneLocation();
        } else {
            mapView.setLocationSuccessPhone(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.resume();
        // Starts the move-info stream whose onSpeed callbacks drive record fetching and drawing;
        // onPause stops it again.
        mapView.getDriveMoveInfo(false, deviceItem.uuid);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.saveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.stop();
    }

    public final void fetchLatestRecord() {
        // Asks with arguments 1 and 1 and keeps only the first item; a null or empty response
        // leaves currentRecord unchanged.
        MapHelper.getDriveRecordList(true, deviceItem.uuid, 1, 1, new MapHelper.MapListener<AllDriveRecord>() {
            @Override
            public void onSuccess(AllDriveRecord entity) {
                if (entity == null || entity.getItems() == null || entity.getItems().isEmpty()) {
                    return;
                }
                DriveRecord record = entity.getItems().get(0);
                setRecord(record);
            }
        });
    }

    public final void drawRecordOnMap(DriveRecord record) {
        MapHelper.getDriveRecordDetail(record, true, new MapHelper.MapListener<DriveRecord>() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onSuccess(DriveRecord cord) {
                // Marks the route as drawn, so loadDetailIfNeeded skips further requests while the
                // car stays stopped.
                detailLoaded = true;
                mapView.addPolyclinics(cord);
            }
        });
    }

    public final boolean hasRecord() {
        return currentRecord != null;
    }

    public final void loadDetailIfNeeded(boolean isMoving) {
        // Draws when a record exists and either its route is not drawn yet or the car is moving;
        // for example, stopped with detailLoaded true does nothing, while moving always redraws.
        if (hasRecord() && (!detailLoaded || isMoving)) {
            drawRecordOnMap(currentRecord);
        }
    }

    public final void setRecord(DriveRecord record) {
        // An id of -1 marks the trip in progress, which shows the running panel with its start
        // address; any other id shows the stopped panel.
        boolean isMoving = record.getId() == -1;
        if (isMoving) {
            startAddressText.setText(record.getStartAddress());
        }

        runStateGroup.setVisibility(isMoving ? View.VISIBLE : View.GONE);
        stopStateGroup.setVisibility(isMoving ? View.GONE : View.VISIBLE);
        // The first record, or one with a different id, needs a fresh draw, so the flag is
        // cleared; the same id keeps the flag, so a stopped car is not redrawn.
        if (currentRecord == null || !Objects.equals(currentRecord.getId(), record.getId())) {
            detailLoaded = false;
        }
        currentRecord = record;
        loadDetailIfNeeded(isMoving);
    }


    public final void fetchRecordIfNeeded(boolean isMoving) {
        // While the car is moving and a record is already held, that record is reused; when the
        // car is stopped, or no record exists yet, the latest record is fetched again on every
        // speed update.
        if (hasRecord() && isMoving) {
            return;
        }
        fetchLatestRecord();
    }

    public final boolean isMovingSpeed(double speed) {
        // Any positive speed counts as moving; zero or a negative value counts as stopped.
        return speed > 0;
    }

    public final void updateCarServerState() {
        // Without the car service, the map's gestures and location are turned off, the speed reads
        // "-" and the background layout is shown.
        boolean carServer = DeviceItemHelper.hasCarServer(deviceItem);
        mapView.setAllGesturesEnabled(carServer);
        mapView.setLocationVisibility(carServer);
        if(!carServer) {
            speedText.setText("-");
            bkgLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showNoRecordState() {
        // Hides the stop tip and the parking icon, shows the no-record description and swaps the
        // drive-record label for the confirm button; onClick reverses this.
        findViewById(R.id.stopStateDesc).setVisibility(View.GONE);
        findViewById(R.id.parkingSpotIc).setVisibility(View.INVISIBLE);
        findViewById(R.id.noRecordDesc).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_drive_record).setVisibility(View.GONE);
        findViewById(R.id.tv_sure).setVisibility(View.VISIBLE);
    }
}
