/*
 * Lists, edits and deletes a camera's PTZ cruise tracks and sets how long the camera cruises. On
 * creation it reads the track limit from stored device settings and asks the camera for its track
 * list, connecting first if needed. The camera's binary reply fills trackBeans, which the list
 * adapter shows and which is saved per camera uid. Adding or editing opens AddCruiseActivity, and
 * its result is merged back by track_no. Time changes and track deletions go to the camera as
 * command 1140, and the success reply on channel 1 updates the stored time.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welveto.custom.R;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.CruiseItemAdapter;
import com.tg.app.adapter.PrePositionAdapter;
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
import com.tg.data.helper.ObjectBoxHelper;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CruiseActivity extends DeviceSettingsBaseActivity implements OnICameraListener, PrePositionAdapter.PrePositionListener {

    /**
     * Hides Activity.RESULT_OK inside this class, so every setResult and result check here uses
     * 999 rather than the platform value.
     */
    public static final int RESULT_OK = 999;
    public static final int SETTING_RESULT_OK = 1000;

    public SettingItemTextViewEx cruiseTimeItem;
    public CruiseItemAdapter cruiseAdapter;
    public String selectedTime;
    private String sentTime;
    public BottomDialog bottomDialog;
    /**
     * pspType, tracks, trackTime and active_track are copied from the 12-byte header of the
     * device's track data and reused when building outgoing packets.
     */
    protected short pspType;
    protected short tracks = 0;
    protected short trackTime = 0;
    protected short active_track = 0;
    public DeviceSettingsInfo deviceSettingsInfo;
    /**
     * Defaults to 2 and is replaced by the stored DeviceSettingsInfo.maxTracks when a settings row
     * exists for this uuid.
     */
    public int maxTracks = 2;
    public String deviceUuid;

    public Camera camera;
    public static final String LIST_COUNT = "device_list_count";
    public static final String UUID = "device_uuid";
    public static final String TRACK_NO = "device_track_no";
    public static final String DEVICE_CRUISE_PSPTYPE = "device_criuse_psptype";
    public static final String DEVICE_CRIUSE_TIME = "device_criuse_time";
    public final ArrayList<TrackBean> trackBeans = new ArrayList<>();

    /**
     * Yields the highest track_no in the list, or 0 when it is empty; with tracks 1 and 3 it
     * returns 3, which is passed to AddCruiseActivity as TRACK_NO.
     */
    private int getMaxTrackNo() {
        int max = 0;
        for (TrackBean bean : trackBeans) {
            max = Math.max(max, bean.track_no);
        }
        return max;
    }

    @Override
    public void updateDelStatus() {

    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_cruise);
        hideActionBar();
        deviceUuid = getIntent().getStringExtra(UUID);
        // The stored settings are looked up by the uuid from the launching intent; if the box or
        // the row is missing, maxTracks keeps its default.
        Box<DeviceSettingsInfo> box = ObjectBoxUtil.getDeviceSettingsInfo();
        if (box != null) {
            deviceSettingsInfo = box.query(DeviceSettingsInfo_.uuid.equal(deviceUuid)).build().findFirst();
        }
        if (deviceSettingsInfo != null) {
            maxTracks = deviceSettingsInfo.maxTracks;
        }
        camera = CameraHub.getInstance().getCamera(deviceUuid);
        if (camera != null) {
            // The listener is registered before connect() so the connected state reaches
            // receiveUpdateConnectStates, which then requests the tracks; an already connected
            // camera is asked straight away.
            camera.registerICameraListener(this);
            if (camera.isNotConnected()) {
                camera.connect();
            } else {
                CameraHelper.getPtzTracks(camera);
            }
        }
        initView();
    }

    @Override
    public void onDestroy() {
        // The back button may already have unregistered this listener, so this call can be a
        // repeat.
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        findViewById(com.tg.app.R.id.ib_settings_back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the whole current track list under "device_track_bean_list" with result
                // code 999.
                Intent i = new Intent();
                i.putExtra("device_track_bean_list", getTrackBeans(CruiseActivity.this));
                setResult(RESULT_OK, i);
                if (getActivityCamera(CruiseActivity.this) != null) {
                    getActivityCamera(CruiseActivity.this).unregisterICameraListener(CruiseActivity.this);
                }
                finish();
            }
        });
        findViewById(com.tg.app.R.id.button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the default limit of 2 and two tracks already listed, a toast is shown and
                // no screen opens.
                if (getTrackBeans(CruiseActivity.this).size() >= getMaxTracks(CruiseActivity.this)) {
                    TGToast.showToast(R.string.cruise_max);
                    return;
                }
                startAddCruise(CruiseActivity.this);
            }
        });
        cruiseTimeItem = findViewById(com.tg.app.R.id.setting_cruise_time);
        cruiseTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(CruiseActivity.this, trackTime);
            }
        });
        // The adapter wraps trackBeans itself, so every change to that list must be followed by
        // notifyDataSetChanged.
        cruiseAdapter = new CruiseItemAdapter(trackBeans, this);
        cruiseAdapter.setPrePositionListener(this);
        ListView listView = findViewById(com.tg.app.R.id.settings_list);
        listView.setAdapter(cruiseAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onTrackItemClick(parent, view, position, id);
        });
    }

    public final void onTrackItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rejects any position outside trackBeans, including every position when the list is
        // empty.
        if (trackBeans.size() <= 0 || position < 0 || position >= trackBeans.size()) {
            return;
        }
        TrackBean trackBean = trackBeans.get(position);
    }


    /**
     * These static helpers take the activity and forward to its fields or instance methods, and
     * the anonymous click listeners in initView call them.
     */
    public static Camera getActivityCamera(CruiseActivity cruiseActivity) {
        return cruiseActivity.camera;
    }

    public static ArrayList getTrackBeans(CruiseActivity cruiseActivity) {
        return cruiseActivity.trackBeans;
    }

    public static int getMaxTracks(CruiseActivity cruiseActivity) {
        return cruiseActivity.maxTracks;
    }

    public static void startAddCruise(CruiseActivity cruiseActivity) {
        cruiseActivity.launchAddCruise();
    }

    public static void showTimeDialog(CruiseActivity cruiseActivity, int time) {
        cruiseActivity.openTimeDialog(time);
    }

    /**
     * Extras give AddCruiseActivity the device, the highest current track number, the list size
     * and the current pspType and cruise time.
     */
    public final void launchAddCruise() {
        Intent i = new Intent(this, AddCruiseActivity.class);
        i.putExtra(UUID, deviceUuid);
        i.putExtra(TRACK_NO, getMaxTrackNo());
        i.putExtra(LIST_COUNT, trackBeans.size());
        i.putExtra(DEVICE_CRUISE_PSPTYPE, pspType);
        i.putExtra(DEVICE_CRIUSE_TIME, trackTime);
        startActivityForResult(i, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 999 is handled; any other result, or a missing intent or bean, leaves
        // the list unchanged.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                TrackBean bean = data.getParcelableExtra("add_track_bean");
                if (bean != null) {
                    boolean isFind = false;
                    // Tracks are matched by track_no. A match only has its prePosition, name and
                    // n_psp replaced, and a new number is appended.
                    for (TrackBean trackBean : trackBeans) {
                        if (trackBean.track_no == bean.track_no) {
                            trackBean.prePosition = bean.prePosition;
                            trackBean.name = bean.name;
                            trackBean.n_psp = bean.n_psp;
                            isFind = true;
                            break;
                        }
                    }
                    if (!isFind) {
                        trackBeans.add(bean);
                    }
                    cruiseAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void receiveIOCtrlData(int sessionChannel, byte[] data) {
        // 1143: track list data; 1: result of a previously sent command
        if (1143 == sessionChannel) {
            // When CameraHelper.isCruiseEnable reports true for the data, the reply is ignored and
            // the list stays as it is.
            if (CameraHelper.isCruiseEnable(data)) {
                return;
            }
            TGThreadPool.executeOnUiThread(()->onCruiseDataReceived(data));
        } else if (1 == sessionChannel) {
            // The reply holds the command id as a little-endian int at offset 0 and the result at
            // offset 4, where 0 means success.
            int what = Packet.byteArrayToInt_Little(data, 0);
            int type = Packet.byteArrayToInt_Little(data, 4);
            if (1140 == what) {
                TGLog.d("TG_", "mDeviceSettingsInfo.deviceStatus=========result =" + type);
                TGToast.showToast(type == 0 ? R.string.camera_send_completed : R.string.setting_fail);
                if (type == 0) {
                    // trackTime only takes the new value once the device confirms it. sentTime
                    // holds the time last sent to the device.
                    runOnUiThread(() -> {
                        if (sentTime != null) {
                            trackTime = (short) Integer.parseInt(sentTime);
                            sentTime = null;
                        }
                        // After a confirmed change the current list is saved under the camera uid
                        // before the base class is told the send finished.
                        ObjectBoxHelper.saveTrackBeans(trackBeans, camera.uid);
                        onSendSucceeded();
                    });
                } else {
                    // On failure the pending time is dropped and the label goes back to the last
                    // confirmed trackTime.
                    TGThreadPool.executeOnUiThread(() -> {
                        sentTime = null;
                        updateTimeText();
                    });
                }
            }
        }
    }

    @Override
    public void click(int position) {
        handleItemClick(position);
    }

    /**
     * A row tap from the adapter reaches the edit/delete dialog through click, handleItemClick and
     * showItemMenu, each posting to the UI thread.
     */
    private void handleItemClick(int position) {
        TGThreadPool.executeOnUiThread(() -> showItemMenu(position));
    }

    private void showEditDeleteDialog(int position) {
        // Tapping the title opens the editor for that row, tapping the message deletes it, and
        // cancel only closes the dialog.
        new TGAlertDialog(this)
                .builder(com.module.appcommon.R.layout.dialog_custom_style3, true)
                .setTitle(getString(R.string.edit), v -> onEditClicked(position, v))
                .setMessage(R.string.message_delete_selected, v -> onDeleteClicked(position, v))
                .setNegativeButton(R.string.brirolin_cancel, v -> {
                })
                .show();
    }

    private void onEditClicked(int position, View view) {
        // The position is used as given, with no range check, so it must still index trackBeans
        // when the dialog is tapped.
        TrackBean trackBean = trackBeans.get(position);
        startEditCruise(trackBean);
    }

    public final void onDeleteClicked(int position, View view) {
        deleteTrack(position);
    }

    public final void onCruiseDataReceived(byte[] data) {
        parseCruiseData(data);
    }

    @Override
    public void receiveUpdateConnectStates(int status) {
        TGLog.d("TG_", "===mDeviceSettingsInfo.deviceStatus = " + status);
        if (status == Camera.CONNECTION_STATE_CONNECTED) {
            // Only the connected state triggers a track request; other states are just logged.
            TGThreadPool.executeOnUiThread(()->requestPtzTracks());
        }
    }

    private void requestPtzTracks() {
        CameraHelper.getPtzTracks(camera);
    }

    /**
     * Layout: bytes 0-3 are skipped, then little-endian shorts pspType at 4, tracks at 6,
     * trackTime at 8 and active_track at 10, followed by the track records.
     */
    public final void parseCruiseData(byte[] data) {
        // Replies shorter than 12 bytes are ignored entirely, and nothing is saved or redrawn.
        if (data.length >= 12) {
            int pos = 4;
            pspType = Packet.byteArrayToShort_Little(data, pos);
            pos += 2;
            tracks = Packet.byteArrayToShort_Little(data, pos);
            pos += 2;
            trackTime = Packet.byteArrayToShort_Little(data, pos);
            pos += 2;
            selectedTime = String.valueOf(trackTime);
            active_track = Packet.byteArrayToShort_Little(data, pos);
            pos += 2;
            TGLog.d("len = " + data.length);
            TGLog.d("tracktime = " + trackTime);
            cruiseTimeItem.setContent(trackTime + "秒");
            // If tracks is 0 or pspType is not 1 or 2, trackBeans is not cleared and the old list
            // is saved again unchanged.
            if (tracks > 0) {
                if (pspType == 1 || pspType == 2) {
                    trackBeans.clear();
                    for (int i = 0; i < tracks; i++) {
                        // Each record holds an optional 32-byte name, then track_no, act and
                        // n_psp; with pspType 2 and n_psp 3 a record takes 6 + 3 * 2 = 12 bytes,
                        // and with pspType 1 it takes 44.
                        int headerLen = (pspType == 1 ? 32 : 0) + 6;
                        // A truncated record ends parsing, and the tracks parsed before it are
                        // kept.
                        if (pos + headerLen > data.length) {
                            break;
                        }
                        TrackBean trackBean = new TrackBean();
                        // type 1 carries a 32-byte name before each track
                        if (pspType == 1) {
                            // The 32 name bytes are turned into text and trimmed, so trailing
                            // padding spaces do not reach the list.
                            String name = StringUtils.toString(Packet.sub(data, 32, pos));
                            if (!TextUtils.isEmpty(name)) {
                                name = name.trim();
                            }
                            trackBean.name = name;
                            pos += 32;
                        }
                        trackBean.track_no = Packet.byteArrayToShort_Little(data, pos);
                        pos += 2;
                        trackBean.act = Packet.byteArrayToShort_Little(data, pos);
                        pos += 2;
                        trackBean.n_psp = Packet.byteArrayToShort_Little(data, pos);
                        pos += 2;
                        // A negative count, or a preset list running past the buffer, stops
                        // parsing before this track is added.
                        if (trackBean.n_psp < 0 || pos + trackBean.n_psp * 2 > data.length) {
                            break;
                        }
                        List<String> prepositions = new ArrayList<>();
                        for (int j = 0; j < trackBean.n_psp; j++) {
                            short preposit = Packet.byteArrayToShort_Little(data, pos);
                            pos += 2;
                            prepositions.add(String.valueOf(preposit));
                        }
                        // With n_psp 0 the bean keeps its default prePosition; otherwise presets
                        // are joined as text, e.g. "1,4,7".
                        if (prepositions.size() > 0) {
                            trackBean.prePosition = StringUtils.join(prepositions, ",");
                        }
                        // Parsed tracks are appended to trackBeans, which was cleared above.
                        trackBeans.add(trackBean);
                    }
                }
            }

            // The list is saved and redrawn after every header of 12 or more bytes, even when no
            // track records were read.
            ObjectBoxHelper.saveTrackBeans(trackBeans, camera.uid);
            cruiseAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Sends the same extras as launchAddCruise plus the bean under "add_track_bean", the key
     * onActivityResult reads back, so the edited track is matched by its track_no and updated in
     * place.
     */
    public final void startEditCruise(@NonNull TrackBean trackBean) {
        Intent i = new Intent(this, AddCruiseActivity.class);
        i.putExtra(UUID, deviceUuid);
        i.putExtra(TRACK_NO, getMaxTrackNo());
        i.putExtra(LIST_COUNT, trackBeans.size());
        i.putExtra(DEVICE_CRUISE_PSPTYPE, pspType);
        i.putExtra(DEVICE_CRIUSE_TIME, trackTime);
        i.putExtra("add_track_bean", trackBean);
        startActivityForResult(i, 0);
    }

    /**
     * Offers 10, 20, 30 and 40; a current time of 30 preselects index 2, while a time not in the
     * list such as 15 preselects index 0.
     */
    public final void openTimeDialog(int time) {

        View view = LayoutInflater.from(this).inflate(com.tg.app.R.layout.dialog_whee_time, null);
        TextView tvTitle = (TextView) view.findViewById(com.tg.app.R.id.tv_temperaturehumidity_title);
        tvTitle.setText(R.string.cruise_position_setting_time);
        WheelView wheelView = view.findViewById(com.tg.app.R.id.dialog_week_time_hour);
        int timeIndex = 0;
        List<String> times = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int cruiseTime = (i + 1) * 10;
            if (cruiseTime == time) {
                timeIndex = i;
            }
            times.add(String.valueOf(cruiseTime));
        }
        // selectedTime starts at the current time, so confirming without moving the wheel sends
        // nothing, because it still equals trackTime.
        selectedTime = String.valueOf(time);
        wheelView.setItems(times, timeIndex);
        wheelView.setOnItemSelectedListener((index, s) -> {
            onTimeSelected(index, s);
        });
        view.findViewById(com.tg.app.R.id.dialog_week_time_cancle).setOnClickListener(v -> {
            dismissDialog(v);
        });
        view.findViewById(com.tg.app.R.id.dialog_week_time_submit).setOnClickListener(v -> {
            onTimeConfirmed(v);
        });
        // If a sheet is already showing, the newly inflated view is dropped and the open sheet
        // stays.
        if (bottomDialog != null && bottomDialog.isShowing()) {
            return;
        }
        bottomDialog = new BottomDialog(this, com.tg.app.R.style.ActionSheetDialogStyle);
        bottomDialog.setContentView(view);
        bottomDialog.show();
    }

    public final void onTimeSelected(int index, String item) {
        selectedTime = item;
    }

    public final void dismissDialog(View v) {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    public final void onTimeConfirmed(View v) {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }

        // The label shows the chosen time at once, before the device confirms it; a failed reply
        // resets it through updateTimeText.
        cruiseTimeItem.setContent(selectedTime + ResourcesUtil.getString(R.string.second));

        // Only a time that differs from the confirmed trackTime is sent.
        if (trackTime != Integer.parseInt(selectedTime)) {
            sendCruiseTime(Integer.parseInt(selectedTime));
        }
    }

    public final void updateTimeText() {
        cruiseTimeItem.setContent(trackTime + "");
    }

    /**
     * Packet: 4 zero bytes, then pspType, tracks and the new time as little-endian shorts at 4, 6
     * and 8, with bytes 10-11 left zero, giving 12 bytes in total.
     */
    public final void sendCruiseTime(int time) {
        if (camera != null && camera.isConnected()) {
            int len = 12;
            byte buf[] = new byte[len];
            byte b1[] = Packet.intToByteArray_Little(0);
            byte b2[] = Packet.shortToByteArray_Little(pspType);
            byte b3[] = Packet.shortToByteArray_Little(tracks);
            byte b4[] = Packet.shortToByteArray_Little((short) time);
            System.arraycopy(b1, 0, buf, 0, 4);
            System.arraycopy(b2, 0, buf, 4, 2);
            System.arraycopy(b3, 0, buf, 6, 2);
            System.arraycopy(b4, 0, buf, 8, 2);
            // The value is kept in sentTime so the success reply for command 1140 can copy it into
            // trackTime.
            sentTime = String.valueOf(time);
            camera.sendIOCtrl(1140, buf);
        } else {
            TGToast.showToast(R.string.txt_network_anomaly);
        }
    }

    public final void showItemMenu(int position) {
        TGThreadPool.executeOnUiThread(() -> showEditDeleteDialog(position));
    }

    public final void deleteTrack(int position) {
        // The track is sent to the camera before it leaves the local list, and the list entry is
        // removed whether or not the camera is connected.
        if (position > -1 && position < trackBeans.size()) {
            TrackBean bean = trackBeans.get(position);
            if (bean != null) {
                sendTrackConfig(bean);
            }
            trackBeans.remove(position);
            cruiseAdapter.notifyDataSetChanged();
        }
    }

    public final void sendTrackConfig(@NonNull TrackBean trackBean) {
        if (camera != null && camera.isConnected()) {
            String name = trackBean.name;
            byte b1[] = Packet.intToByteArray_Little(0);
            byte b2[] = Packet.shortToByteArray_Little(pspType);
            byte b3[] = Packet.shortToByteArray_Little((short) 1);
            byte b4[] = Packet.shortToByteArray_Little(trackTime);
            List<Integer> list = trackBean.getPrePosition();
            if (list.size() != trackBean.n_psp) {
                TGLog.d("list.size() != trackBean.n_psp !!!!");
            }
            // Buffer size is 18 bytes plus 2 per preset, plus 32 for the name unless pspType is 2;
            // for pspType 2 with 3 presets that is 24 bytes, of which the writes below fill the
            // first 22 and leave the last 2 zero.
            int len = trackBean.n_psp * 2 + (pspType == 2 ? 18 : 18 + 32);
            byte buf[] = new byte[len];
            int pos = 0;
            // Header: 4 zero bytes, pspType, a track count of 1 and the current trackTime, each as
            // little-endian shorts after the first int.
            System.arraycopy(b1, 0, buf, pos, 4);
            pos += 4;
            System.arraycopy(b2, 0, buf, pos, 2);
            pos += 2;
            System.arraycopy(b3, 0, buf, pos, 2);
            pos += 2;
            System.arraycopy(b4, 0, buf, pos, 2);
            pos += 2;
            // For pspType 1 a 32-byte name field follows; a name of 40 UTF-8 bytes keeps only its
            // first 32, and shorter or empty names leave the rest zero.
            if (pspType == 1) {
                if (!StringUtils.isEmpty(name)) {
                    byte name_buf[] = null;
                    try {
                        name_buf = name.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.arraycopy(name_buf, 0, buf, pos, Math.min(name_buf.length, 32));
                }
                pos += 32;
            }
            // The track record carries track_no, a fixed act value of 1 and n_psp, then one short
            // per preset.
            byte b5[] = Packet.shortToByteArray_Little((short) trackBean.track_no);
            System.arraycopy(b5, 0, buf, pos, 2);
            pos += 2;
            byte b6[] = Packet.shortToByteArray_Little((short) 1);
            System.arraycopy(b6, 0, buf, pos, 2);
            pos += 2;
            byte b7[] = Packet.shortToByteArray_Little((short) trackBean.n_psp);
            System.arraycopy(b7, 0, buf, pos, 2);
            pos += 2;
            // Presets are read from getPrePosition by index up to n_psp; a size mismatch with
            // n_psp is only logged above.
            for (int i = 0; i < trackBean.n_psp; i++) {
                byte b9[] = Packet.shortToByteArray_Little((short) list.get(i).intValue());
                System.arraycopy(b9, 0, buf, pos, 2);
                pos += 2;
            }
            camera.sendIOCtrl(1140, buf);
        } else {
            TGToast.showToast(R.string.txt_network_anomaly);
        }
    }

    /**
     * Runs after a confirmed 1140 reply and hands off to the base class's completeSend and
     * settings broadcast with the stored settings info.
     */
    private void onSendSucceeded() {
        completeSend();
        sendUpdateSettingBroadcast(deviceSettingsInfo);
    }
}
