/*
 * Lets the user pick one of two cloud recording resolutions for a camera and sends the choice to
 * the device. onCreate reads the settings info from the intent, looks up the camera and builds two
 * list rows; the chosen row is marked by giving it flag 1. A tap sends request 32808 through
 * changeStream, and a 32809 reply stores cur_stream into the settings and broadcasts them, while
 * onSetupFailed rolls back to pre_stream. The camera listener is removed in onPause and added back
 * in onResume.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.view.QualityUIHelper;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class CloudResolutionActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public DeviceSettingsInfo mDeviceSettingsInfo;
    public ArrayList<SettingData> mItems = new ArrayList();
    public Camera camera;
    public SettingAdapter mSettingAdapter;
    /**
     * Stream value last requested; pre_stream keeps the one before it so a failed setup can be
     * undone.
     */
    public int cur_stream;
    public int pre_stream;
    /**
     * Row index of the selection: stream 0 shows as row 1, stream 1 as row 0.
     */
    public int selectedIndex;
    /**
     * Set only when onPause removed the listener, so onResume never registers a second time after
     * onCreate already did.
     */
    private boolean listenerPaused;

    /**
     * Gives flag 1 to the row at index and 0 to every other row, then redraws; an index outside
     * the list leaves every row cleared.
     */
    private void setFlag(int index) {
        hideLoading();
        for (int i = 0; i < mItems.size(); i++) {
            if (i == index) {
                mItems.get(i).setFlag(1);
            } else {
                mItems.get(i).setFlag(0);
            }
        }
        mSettingAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void changeStream(int source) {
        // Saving the old value first lets onSetupFailed restore it; switching from 0 to 1 leaves
        // pre_stream 0 and cur_stream 1.
        pre_stream = cur_stream;
        cur_stream = source;
        camera.sendIOCtrl(32808, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0, (byte) source));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_cloud_resolution);
        // Must run before loadResolutions, which calls setFlag and needs mSettingAdapter.
        initView();

        mDeviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        // The hub may return null; the null checks below skip listener work in that case.
        camera = CameraHub.getInstance().getCamera(mDeviceSettingsInfo.uuid);
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
        loadResolutions();
        backClickEvent();
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.cloud_resolution);
        mSettingAdapter = new SettingAdapter(mItems, this);
        ListView listView = findViewById(com.tg.app.R.id.resolution_list);
        listView.setAdapter(mSettingAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                boolean isNetWork = TGDevice.getInstance().isNetwork(camera);
                // With no network a toast is shown and neither the stream nor the marked row
                // changes.
                if (!isNetWork) {
                    TGToast.showToast(R.string.txt_network_anomaly);
                    return;
                }

                selectedIndex = position;
                // list positions map to stream values in reverse order
                switch (position) {
                    case 0:
                        changeStream(1);
                        break;
                    case 1:
                        changeStream(0);
                        break;
                    // Other positions send no request, but setFlag still runs.
                    default:
                }
                // The row is marked at once, before any reply arrives.
                setFlag(selectedIndex);
            }
        });
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        switch (type) {
            // The payload is not read; any 32809 reply is taken as confirming cur_stream.
            case 32809:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeSend();
                        // Only here does the stored setting change, so the broadcast carries the
                        // confirmed value.
                        mDeviceSettingsInfo.cloudResolution = cur_stream;
                        sendUpdateSettingBroadcast(mDeviceSettingsInfo);
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TGLog.d("state = " + state);
    }

    @Override
    public void onSetupFailed() {
        // Undoes changeStream and re-marks the row of the previous stream.
        cur_stream = pre_stream;
        selectResolution(pre_stream);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
            listenerPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listenerPaused && camera != null) {
            camera.registerICameraListenerAndConnect(this);
            listenerPaused = false;
        }
    }

    public final void loadResolutions() {
        // Current stored value; it seeds both cur_stream and pre_stream below so a failure before
        // any tap reselects it.
        int quality = mDeviceSettingsInfo.cloudResolution;
        SettingData highdefStream = new SettingData(getString(R.string.high_definition), 0);
        SettingData fluentStream = new SettingData(getString(R.string.normal_definition), 0);
        if (camera != null) {
            DeviceFeature deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(camera.uid);
            // Without feature data the generic string labels are kept; with it, labels come from
            // quality levels 1 and 5.
            if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
                String quality_level1 = QualityUIHelper.getQualityType(deviceFeature, 1);
                String quality_level5 = QualityUIHelper.getQualityType(deviceFeature, 5);
                highdefStream = new SettingData(quality_level1, 0);
                fluentStream = new SettingData(quality_level5, 0);
            }

        }
        // Fluent is added first so it lands at row 0, paired with stream 1; high definition at row
        // 1 pairs with stream 0.
        mItems.add(fluentStream);
        mItems.add(highdefStream);
        cur_stream = quality;
        pre_stream = quality;
        selectResolution(quality);
    }

    public final void selectResolution(int quality) {
        // For example, quality 0 gives row 1. A value other than 0 or 1 keeps the previous
        // selectedIndex, which is 0 on the first load.
        if (quality == 0) {
            selectedIndex = 1;
        } else if (quality == 1) {
            selectedIndex = 0;
        }
        setFlag(selectedIndex);
    }
}
