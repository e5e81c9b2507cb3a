/*
 * Screen for creating or editing one PTZ cruise track: an ordered list of preset positions sent to
 * the camera as a binary IO control message. initData takes the track, device UUID, track time and
 * position type from the intent, connectCamera registers this activity as the camera listener, and
 * initView binds the adapter to the track's comma-separated position list. Positions are added
 * from a wheel dialog listing stored presets not yet in the track, and removed through a confirm
 * dialog; both keep trackBean.prePosition and n_psp in step with the adapter. Saving needs more
 * than one position and builds the message in sendCruiseCommand; when the camera answers type 1140
 * with result 0, the track is returned to the caller with result code 999.
 */
package com.tg.app.activity.device.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.adapter.SelectPrePositionAdapter;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.wheelview.WheelView;
import com.tg.app.widget.BottomDialog;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.bean.TrackBean;
import com.tg.data.media.OnICameraListener;
import com.tg.login.view.TGEditText;

import io.objectbox.Box;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AddCruiseActivity extends DeviceSettingsBaseActivity implements OnICameraListener, PrePositionAdapter.PrePositionListener {

    public static final String ADD_TRACK_BEAN = "add_track_bean";
    public static final String TRACK_BEAN_LIST = "device_track_bean_list";

    public DeviceSettingsInfo deviceSettingsInfo;

    public String mDeviceUUID;

    public TGEditText editText;

    public ImageButton ib_settings_right_toolbar;

    public SelectPrePositionAdapter adapter;

    public ListView settings_list;

    public TextView tv_empty;

    public BottomDialog mBottomDialog;

    /**
     * Taken from the intent and written unchanged into the command header at byte offset 8.
     */
    protected short trackTime = 0;

    /**
     * Decides the message layout: type 1 reserves a 32-byte name field and type 2 has none.
     */
    protected short pspType;

    public Camera mCamera;

    public TrackBean trackBean;

    /**
     * Stored presets offered in the add dialog, minus those already in the track; rebuilt on every
     * dialog open.
     */
    public List<DevicePresetPoints> presetPoints = new ArrayList<>();

    /**
     * Index into presetPoints chosen on the wheel, not a preset number.
     */
    public int prePosition = 0;

    public AddCruiseActivity() {
        // A fresh bean for a new track; initData replaces it when the intent carries an existing
        // one.
        this.trackBean = new TrackBean();
    }

    @Override
    public void initView() {
        findViewById(R.id.ib_settings_back_toolbar).setOnClickListener(this::onBackClick2);
        ib_settings_right_toolbar = findViewById(R.id.ib_settings_right_toolbar);
        editText = findViewById(R.id.editText);
        String name = trackBean.name;
        // A new track gets a default name of the cruise label plus its ordinal, e.g.
        // device_list_count 2 gives label plus 3.
        if (StringUtils.isEmpty(name)) {
            int index = getIntent().getIntExtra("device_list_count", 0);
            name = getString(com.welveto.custom.R.string.cruise) + (index + 1);
        }
        editText.setText(name);
        tv_empty = findViewById(R.id.tv_empty);
        adapter = new SelectPrePositionAdapter(this, this);
        // The adapter is filled from the track's comma-separated position string.
        adapter.setData(trackBean.prePosition, mDeviceUUID);
        settings_list = findViewById(R.id.settings_list);
        settings_list.setAdapter(adapter);
        findViewById(R.id.button_add).setOnClickListener(this::onAddClick);
        ib_settings_right_toolbar.setOnClickListener(this::onSaveClick);
        refreshButtons();
    }

    @Override
    public void click(int position) {
        onPositionClicked(position);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initData sets mDeviceUUID and trackBean, which connectCamera and initView
        // both read.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_cruise);
        hideActionBar();
        initData();
        connectCamera();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops camera callbacks from reaching a destroyed activity.
        if (mCamera != null) {
            mCamera.unregisterICameraListener(this);
        }
    }

    @Override
    public void receiveIOCtrlData(int channel, final byte[] data) {
        switch (channel) {
            case 1:
                // Payload layout read here: a little-endian message type in bytes 0 to 3 and a
                // result code in bytes 4 to 7; only type 1140, the type sendCruiseCommand sends,
                // is handled.
                int avIOCtrlMsgType = Packet.byteArrayToInt_Little(data, 0);
                int result = Packet.byteArrayToInt_Little(data, 4);
                if (avIOCtrlMsgType == 1140) {
                    TGLog.d("TG_", "mDeviceSettingsInfo.deviceStatus=========result =" + result);
                    TGToast.showToast(result == 0 ?
                            com.welveto.custom.R.string.setting_success : com.welveto.custom.R.string.setting_fail);
                    if (result == 0) {
                        // Only a zero result ends the screen, and finishing is posted to the UI
                        // thread because this callback comes from the camera.
                        runOnUiThread(this::finishWithResult);
                    }

                }
                break;
        }
    }

    @Override
    public void receiveUpdateConnectStates(final int state) {
        TGLog.d("TG_", "===mDeviceSettingsInfo.deviceStatus = " + state);
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            TGThreadPool.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Track data is requested only once the connection reports connected, and the
                    // request is posted to the UI thread.
                    requestPtzTracks();
                }
            });
        }
    }

    private void initData() {
        Intent intent = getIntent();
        mDeviceUUID = getIntent().getStringExtra("device_uuid");
        TrackBean intentBean = intent.getParcelableExtra(ADD_TRACK_BEAN);
        this.pspType = getIntent().getShortExtra("device_criuse_psptype", (short) 0);
        this.trackTime = getIntent().getShortExtra("device_criuse_time", (short) 0);
        trackBean.uuid = this.mDeviceUUID;
        if (intentBean == null) {
            // A new track is numbered one past the device_track_no extra, e.g. 2 becomes track 3;
            // a passed-in bean keeps its own number and fields.
            trackBean.track_no = getIntent().getIntExtra("device_track_no", 0) + 1;
        } else {
            trackBean = intentBean;
        }
        Box<DeviceSettingsInfo> deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
        // 判空处理
        if (deviceSettingsInfoBox != null) {
            deviceSettingsInfo = deviceSettingsInfoBox.query(DeviceSettingsInfo_.uuid.equal(mDeviceUUID))
                    .build()
                    .findFirst();
        }
    }

    private void onBackClick2(View view) {
        finish();
    }

    private void onSaveClick(View view) {
        // Saving needs at least two positions, the same threshold refreshButtons uses to show the
        // save icon as active.
        if (adapter.getCount() > 1) {
            sendCruiseCommand(editText.getText());
        }
    }

    private void onAddClick(View view) {
        showPositionDialog();
    }

    public final void showPositionDialog() {
        presetPoints = ObjectBoxUtil.getDevicePresetPoints(mDeviceUUID);
        // At least two stored presets are required before anything is offered.
        if (presetPoints == null || presetPoints.size() < 2) {
            TGToast.showToast(com.welveto.custom.R.string.please_create_preposition);
            return;
        }
        // Presets already in the track are removed, so the dialog offers only unused ones; if all
        // are used the toast is shown again.
        for (Integer integer : trackBean.getPrePosition()) {
            removePresetPoint(integer);
        }
        if (presetPoints == null || presetPoints.size() == 0) {
            TGToast.showToast(com.welveto.custom.R.string.please_create_preposition);
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_whee_time, null);
        TextView title = dialogView.findViewById(R.id.tv_temperaturehumidity_title);
        title.setText(com.welveto.custom.R.string.select_cruise_position);
        WheelView hourwheel = dialogView.findViewById(R.id.dialog_week_time_hour);

        List<String> points = new ArrayList<>();
        for (DevicePresetPoints point : presetPoints) {
            points.add(ResourcesUtil.getString(com.welveto.custom.R.string.pre_position) + point.num);
        }
        // The wheel opens on the middle item and prePosition starts at the same index, so
        // submitting without scrolling adds the shown preset, e.g. 5 presets select index 2.
        prePosition = presetPoints.size() / 2;
        hourwheel.setItems(points, presetPoints.size() / 2);
        hourwheel.setOnItemSelectedListener(this::onPositionSelected);
        dialogView.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(this::onDialogCancel);
        dialogView.findViewById(R.id.dialog_week_time_submit).setOnClickListener(this::onDialogSubmit);
        // An already open dialog is kept rather than stacked with a second one.
        if (mBottomDialog != null && mBottomDialog.isShowing()) return;
        mBottomDialog = new BottomDialog(this, R.style.ActionSheetDialogStyle);
        mBottomDialog.setContentView(dialogView);
        mBottomDialog.show();
    }

    public final void removePresetPoint(int num) {
        for (DevicePresetPoints points : presetPoints) {
            if (points != null && points.num == num) {
                presetPoints.remove(points);
                // Stopping after the first removal is required: continuing the for-each over a
                // modified ArrayList would throw ConcurrentModificationException.
                break;
            }
        }
    }

    public final void onPositionSelected(int position, String text) {
        prePosition = position;
    }

    public final void onDialogCancel(View view) {
        if (mBottomDialog != null) {
            mBottomDialog.dismiss();
        }
    }

    public final void onDialogSubmit(View view) {
        if (mBottomDialog != null) {
            mBottomDialog.dismiss();
        }
        DevicePresetPoints point = presetPoints.get(prePosition);
        if (point != null) {
            // The track string and count change only when the adapter accepts the preset, e.g.
            // "3,5" plus preset 7 gives "3,5,7" and n_psp goes up by one.
            if (adapter.addData(point.num)) {
                if (!StringUtils.isEmpty(trackBean.prePosition)) {
                    trackBean.prePosition += ",";
                }
                trackBean.prePosition += point.num;
                trackBean.n_psp++;
            }
        }
        refreshButtons();
    }

    public final void finishWithResult() {
        // The broadcast and result are sent before finish so the caller receives the updated
        // trackBean.
        completeSend();
        sendUpdateSettingBroadcast(deviceSettingsInfo);
        Intent intent = new Intent();
        intent.putExtra(ADD_TRACK_BEAN, trackBean);
        setResult(999, intent);
        finish();
    }

    public final void onPositionClicked(final int position) {
        // Both this and showDeleteConfirm post to the UI thread, so the dialog appears after two
        // posted steps.
        TGThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDeleteConfirm(position);
            }
        });
    }

    public final void showDeleteConfirm(final int position) {
        TGThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDeleteDialog(position);
            }
        });
    }

    public final void showDeleteDialog(final int position) {
        // Deletion runs from the message view's click handler; the negative button does no work in
        // this class.
        new TGAlertDialog(this).builder(com.module.appcommon.R.layout.dialog_custom_style3)
                .setTitle(getString(com.welveto.custom.R.string.txt_delete_criuse))
                .setMessage(com.welveto.custom.R.string.message_delete_selected, view -> onDeletePosition(position, view))
                .setNegativeButton(com.welveto.custom.R.string.brirolin_cancel, this::onDeletePosition2)
                .show();
    }

    private void onDeletePosition2(View view) {
    }

    public final void onDeletePosition(int position, View view) {
        // The position is checked against the adapter size, then the track string is rebuilt from
        // the adapter so it matches the list after removal.
        if (position < adapter.getCount()) {
            adapter.remove(position);
            trackBean.prePosition = adapter.getPrePosition();
            trackBean.n_psp--;
        }
        refreshButtons();
    }

    public final void sendCruiseCommand(String trackName) {
        // Without a connected camera nothing is built or sent and the user sees a network error
        // toast.
        if (mCamera == null || !mCamera.isConnected()) {
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
            return;
        }
        // Header: a zero int at bytes 0 to 3, pspType at 4 to 5, a track count of 1 at 6 to 7,
        // trackTime at 8 to 9; bytes 10 to 11 stay zero.
        byte[] bytes = Packet.intToByteArray_Little(0);
        byte[] bytes2 = Packet.shortToByteArray_Little((short) pspType);
        byte[] bytes3 = Packet.shortToByteArray_Little((short) 1);//n_track
        byte[] bytes4 = Packet.shortToByteArray_Little(trackTime);

        int count = adapter.getCount();
        // Size is 2 bytes per position plus the fixed part; e.g. type 1 with 3 positions gives 56
        // bytes, with the name at 12 to 43, track number at 44, count at 48 and positions at 50,
        // 52, 54.
        int length = pspType == 0x02 ? count * 2 + 18 : count * 2 + 50;
        byte[] bytes1 = new byte[length];
        System.arraycopy(bytes, 0, bytes1, 0, bytes.length);
        System.arraycopy(bytes2, 0, bytes1, 4, bytes2.length);
        System.arraycopy(bytes3, 0, bytes1, 6, bytes3.length);
        System.arraycopy(bytes4, 0, bytes1, 8, bytes4.length);

        int pspNameStart = 12;
        if (pspType == 0x01) {
            // The name is UTF-8 encoded and cut to at most 32 bytes; the field is zero-filled when
            // the name is empty.
            if (!StringUtils.isEmpty(trackName)) {
                byte[] pspName = null;
                try {
                    pspName = trackName.getBytes(("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                System.arraycopy(pspName, 0, bytes1, pspNameStart, Math.min(pspName.length, 32));
            }
            trackBean.name = trackName;
            pspNameStart += 32;
        }

        byte[] trackNo = Packet.shortToByteArray_Little((short) trackBean.track_no);
        System.arraycopy(trackNo, 0, bytes1, pspNameStart, trackNo.length);

        // Two bytes after the track number are left zero before the position count.
        int pspStart = pspNameStart + 4;
        byte[] pspCount = Packet.shortToByteArray_Little((short) count);
        System.arraycopy(pspCount, 0, bytes1, pspStart, pspCount.length);
        int start = pspStart + 2;

        // Each adapter item is a preset number written as a little-endian short, in list order.
        for (int i = 0; i < count; i++) {
            int id = (Integer) adapter.getItem(i);
            byte[] position = Packet.shortToByteArray_Little((short) id);
            System.arraycopy(position, 0, bytes1, start, position.length);
            start += 2;
        }
        trackBean.name = trackName;
        mCamera.sendIOCtrl(1140, bytes1);
    }

    public final void requestPtzTracks() {
        CameraHelper.getPtzTracks(mCamera);
    }

    public final void connectCamera() {
        // The camera comes from the shared hub; it is connected here only if not already
        // connected, and stays null if the hub has none for this UUID.
        mCamera = CameraHub.getInstance().getCamera(mDeviceUUID);
        if (mCamera != null) {
            mCamera.registerICameraListener(this);
            if (mCamera.isNotConnected()) {
                mCamera.connect();
            }
        }
    }

    public final void refreshButtons() {
        // The save icon shows active only with two or more positions, and the empty hint replaces
        // the list when there are none.
        int resId = adapter.getCount() > 1 ? com.welveto.custom.R.drawable.ic_brirolin_selected : com.welveto.custom.R.drawable.ic_brirolin_no_selected;
        ib_settings_right_toolbar.setImageResource(resId);
        settings_list.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        tv_empty.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateDelStatus() {
    }

    @Override
    public void onSetupFailed() {
    }
}
