/*
 * Shows two single-choice lists for a camera, PIR sensitivity with four rows and an AI filter
 * on/off, and sends the chosen value to the camera as an IO control command. Device settings come
 * from a parcelable extra, the camera is looked up by its uuid, and the activity listens to it
 * while resumed. A tap stores the pending value in pirMode or aiStatus and shows a sending state.
 * The row marks and deviceSettings change only when receiveIOCtrlData gets a reply with result 0,
 * after which the updated settings are broadcast.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.core.common.instruct.TciCmd;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class PIRSensitivityActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    private ListView listMode;
    private ListView listFilter;
    private SettingAdapter modeAdapter, filterAdapter;
    /**
     * The adapters hold these same lists, so rows are changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<SettingData> modeList = new ArrayList<>();
    private ArrayList<SettingData> filterList = new ArrayList<>();
    private DeviceSettingsInfo deviceSettings;
    private Camera camera;
    /**
     * Pending values from the last tap. The reply handler reads them to know which value the
     * camera has just confirmed.
     */
    private int aiStatus;
    private int pirMode;

    @Override
    public void initView() {
        backClickEvent();
        modeAdapter = new SettingAdapter(modeList, this);
        filterAdapter = new SettingAdapter(filterList, this);
        listMode = findViewById(com.tg.app.R.id.settings_list_mode);
        listFilter = findViewById(com.tg.app.R.id.settings_list_filter);

        listMode.setAdapter(modeAdapter);
        listFilter.setAdapter(filterAdapter);

        // list rows run from high (pir 3) down to off (pir 0)
        listMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    sendPirMode(3);
                } else if (position == 1) {
                    sendPirMode(2);
                } else if (position == 2) {
                    sendPirMode(1);
                } else if (position == 3) {
                    sendPirMode(0);
                }
            }
        });

        listFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 sends 1 (filter on), and any other row sends 0.
                if (position == 0) {
                    sendAiStatus(1);
                } else {
                    sendAiStatus(0);
                }
            }
        });

        findViewById(com.tg.app.R.id.tv_pir_sensitivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(getString(R.string.detection_sensitivity),
                        getString(R.string.text_dlaglog_pir_sensitivity));
            }
        });

        findViewById(com.tg.app.R.id.tv_pir_sensitivity_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(getString(R.string.text_pir_sensitivity_filter),
                        getString(R.string.text_dlaglog_pir_sensitivity_filter));
            }
        });

        // deviceSettings is set in onCreate before initView runs, so this check sees it. A row is
        // hidden when the stored feature record says it is unsupported: rl_video_limpid for the AI
        // switch, rl_video_times for PIR.
        if (deviceSettings != null) {
            DeviceFeature deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(deviceSettings.uuid);
            if (!DeviceFeatureHelper.supportAiSwitch(deviceFeature)) {
                findViewById(com.tg.app.R.id.rl_video_limpid).setVisibility(View.GONE);
            }
            if (!DeviceFeatureHelper.supportPIR(deviceFeature)) {
                findViewById(com.tg.app.R.id.rl_video_times).setVisibility(View.GONE);
            }
        }
    }

    private void initData() {
        // The local variable names do not match the labels. In list order the rows carry the high,
        // medium, low and off strings, so pir 3 marks the first row and pir 0 the last. A pir
        // outside 0..3 marks no row but is still copied to pirMode.
        SettingData low = new SettingData(getString(R.string.settings_pir_sensitivity_high), 0);
        SettingData mid = new SettingData(getString(R.string.settings_pir_sensitivity_medium), 0);
        SettingData high = new SettingData(getString(R.string.settings_pir_sensitivity_low), 0);
        SettingData off = new SettingData(getString(R.string.settings_pir_sensitivity_off), 0);
        SettingData filterOn = new SettingData(getString(R.string.settings_pir_sensitivity_filter_on), 0);
        SettingData filterOff = new SettingData(getString(R.string.settings_pir_sensitivity_filter_off), 0);

        if (deviceSettings != null) {
            if (deviceSettings.pir == 0) {
                off.setFlag(1);
            } else if (deviceSettings.pir == 1) {
                high.setFlag(1);
            } else if (deviceSettings.pir == 2) {
                mid.setFlag(1);
            } else if (deviceSettings.pir == 3) {
                low.setFlag(1);
            }
            pirMode = deviceSettings.pir;

            aiStatus = deviceSettings.aiOn;
            // aiOn 0 marks the off row, and any other value marks the on row.
            if (aiStatus == 0) {
                filterOff.setFlag(1);
            } else {
                filterOn.setFlag(1);
            }
        }
        // The add order is the row order that the click handlers and setSingleFlag indexes rely
        // on.
        modeList.add(low);
        modeList.add(mid);
        modeList.add(high);
        modeList.add(off);
        modeAdapter.notifyDataSetChanged();

        filterList.add(filterOn);
        filterList.add(filterOff);
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, which otherwise makes Android
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(com.tg.app.R.layout.activity_pir_sensitivity);
        // If the extra is null there is no camera, so taps send nothing and no row is marked.
        deviceSettings = getIntent().getParcelableExtra("settings_ext_device_info");
        if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.uuid)) {
            camera = CameraHub.getInstance().getCamera(deviceSettings.uuid);
            if (camera != null) {
                // Registration is paired with the unregister in onPause and the register again in
                // onResume.
                camera.registerICameraListener(this);
            }
        }
        initView();
        modifyToolBar();
        initData();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }
    }

    /**
     * Without a camera the tap is ignored. The status is stored before sending so the reply
     * handler can apply it.
     */
    private void sendAiStatus(int status) {
        if (camera != null) {
            aiStatus = status;
            startSendui();
            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_AI, AVIOCTRLDEFs.Tcis_AiStatus.parseContent(1, status));
        }
    }

    private void sendPirMode(int mode) {
        if (camera != null) {
            pirMode = mode;
            startSendui();
            camera.sendIOCtrl(TciCmd.TCI_CMD_SET_PIR, AVIOCTRLDEFs.Tcis_PirSens.parseContent(mode));
        }
    }

    /**
     * The only button has a null listener, so it just closes the dialog.
     */
    private void showInfoDialog(String title, String info) {
        new TGAlertDialog(PIRSensitivityActivity.this).builder()
                .setTitle(title)
                .setMessage(info)
                .setPositiveButton(R.string.sure, null).show();
    }


    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onSetupFailed() {

    }

    /**
     * Marks exactly the row at index and clears the rest. An index outside the list clears every
     * row.
     */
    private void setSingleFlag(ArrayList<SettingData> list, int index) {
        for (int i = 0; i < list.size(); i++) {
            if (i == index) {
                list.get(i).setFlag(1);
            } else {
                list.get(i).setFlag(0);
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int leb, byte[] buf) {
        // UI and adapters are touched here, so the work is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only replies with leb 1 are read. buf holds a little-endian reply type at offset
                // 0 and a result at offset 4. completeSend ends the sending state for any such
                // reply, including types not handled below.
                if (leb == 1) {
                    int sType = Packet.byteArrayToInt_Little(buf, 0);
                    int result = Packet.byteArrayToInt_Little(buf, 4);
                    completeSend();
                    // For reply type 1094 with result 0, the pending pirMode is saved and the row
                    // is marked: pir 3 marks row 0 and pir 0 marks row 3. A non-zero result leaves
                    // the marks as they were.
                    if (sType == 1094) {
                        if (result == 0) {
                            deviceSettings.pir = pirMode;
                            if (pirMode == 3) {
                                setSingleFlag(modeList, 0);
                            } else if (pirMode == 2) {
                                setSingleFlag(modeList, 1);
                            } else if (pirMode == 1) {
                                setSingleFlag(modeList, 2);
                            } else if (pirMode == 0) {
                                setSingleFlag(modeList, 3);
                            }
                            modeAdapter.notifyDataSetChanged();
                            // The broadcast carries the updated settings so other screens can
                            // refresh.
                            sendUpdateSettingBroadcast(deviceSettings);
                        }
                    } else if (sType == 812) {
                        if (result == 0) {
                            deviceSettings.aiOn = aiStatus;
                            if (aiStatus == 1) {
                                setSingleFlag(filterList, 0);
                            } else {
                                setSingleFlag(filterList, 1);
                            }
                            filterAdapter.notifyDataSetChanged();
                            sendUpdateSettingBroadcast(deviceSettings);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void receiveUpdateConnectStates(int connectState) {

    }
}
