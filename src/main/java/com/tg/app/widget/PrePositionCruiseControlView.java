/*
 * Lists a camera's cruise preset points and lets the user add, delete and jump to presets and set
 * a watch position, keeping the list in step with the device. setCamera stores the camera and
 * channel and, when connected, requests the preset list. Device replies come in through
 * receiveIOCtrlData, which decodes them and posts list updates to the UI thread. Dialog buttons
 * reach onItemButtonClick through dialogListener, and row taps reach onItemClick. Confirmed
 * changes are saved locally with ObjectBoxUtil under the camera uid, and several methods use
 * camera without a null check, so they rely on setCamera having run.
 */
package com.tg.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.adapter.CruisePrePositionAdapter;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

public class PrePositionCruiseControlView extends PrePositionControlView {
    public static final String TAG7 = "PrePositionCruiseControlView";
    /**
     * Holds the preset list, selection and watch-position state. It is created in initView, which
     * every constructor calls after super.
     */
    public CruisePrePositionAdapter adapter2;
    /**
     * Channel sent with each preset command. It is 0 until setCamera sets it.
     */
    public short channelIndex = 0;

    public PrePositionCruiseControlView(Context context) {
        super(context);
        initView(context);
    }

    public PrePositionCruiseControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PrePositionCruiseControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Records the current PTZ position as device preset position + 1, because rows are zero-based
     * and device numbers one-based (row 0 becomes preset 1). The point is added to the adapter
     * before the device answers, then the whole adapter list is saved.
     */
    private void setPrePosition(int position) {
        if (camera == null || !camera.isConnected()) {
            TGToast.showToast(R.string.camera_send_failed);
            return;
        }
        DevicePresetPoints devicePresetPoints = new DevicePresetPoints();
        devicePresetPoints.name = "";
        devicePresetPoints.pos = this.ptzPos;
        devicePresetPoints.num = position + 1;
        // With no PTZ position known, x, y and z keep their defaults while pos is stored as null.
        if (ptzPos != null) {
            devicePresetPoints.x = ptzPos.x;
            devicePresetPoints.y = ptzPos.y;
            devicePresetPoints.z = ptzPos.z;
        }
        devicePresetPoints.uuid = camera.uid;
        adapter2.addData(devicePresetPoints);
        TGLog.d(TAG7, "pspType = " + pspType);
        CameraHelper.setCruisePresetPoints(camera, channelIndex, pspType, devicePresetPoints);
        ObjectBoxUtil.saveDevicePresetPoints(adapter2.getPrePositions(), camera.uid);
    }

    /**
     * A state of 0 makes the method return without sending anything. Otherwise it sends PTZ
     * command 12 with the one-based preset number.
     */
    private void setPrePositionFromClickItem(int position) {
        int state = getPrePositionState(position);
        if (state == 0) {
            return;
        }
        if (camera == null || !camera.isConnected()) {
            return;
        }
        camera.sendPTZCMD(12, 0, (byte) (position + 1));

        // The success toast is shown 100 ms later without waiting for any device reply.
        TGThreadPool.executeOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                TGToast.showToast(R.string.operation_successful);

            }
        }, 100);
    }

    public final PrePositionListDialog.PrePositionListDialogListener dialogListener = (view, which, position) -> onItemButtonClick(view, which, position);

    /**
     * Each parsed point takes the camera uid, or keeps its own when camera is null. The stored
     * maximum preset count for this camera is passed to the adapter, with 0 when the box or record
     * is missing. The list is then replaced and saved.
     */
    private void onPresetPointsReceived(byte[] data) {
        List<DevicePresetPoints> presetPoints = CameraHelper.getPresetPointsResp(data, false);
        TGLog.d(TAG7, "size =" + presetPoints.size());
        if (presetPoints.size() > 0) {
            for (DevicePresetPoints point : presetPoints) {
                point.uuid = camera != null ? camera.uid : point.uuid;
                TGLog.d(TAG7, "num =" + point.num);
            }
        }
        Box<DeviceSettingsInfo> deviceSettingsInfos = ObjectBoxUtil.getDeviceSettingsInfo();
        if (deviceSettingsInfos != null) {
            Query<DeviceSettingsInfo> deviceSettingsInfoQuery = deviceSettingsInfos.query(DeviceSettingsInfo_.uuid.equal(camera.uid))
                    .build();
            DeviceSettingsInfo deviceSettingsInfo = deviceSettingsInfoQuery.findFirst();
            // Closes the query as soon as findFirst has returned.
            deviceSettingsInfoQuery.close();
            adapter2.setMaxNumber(deviceSettingsInfo != null ? deviceSettingsInfo.maxPresetPoint : 0);
        } else {
            adapter2.setMaxNumber(0);
        }

        adapter2.setData(presetPoints);

        if (camera != null) {
            ObjectBoxUtil.saveDevicePresetPoints(presetPoints, camera.uid);
        }
    }

    @Override
    public void click(final int position) {
        showCreateDialog(position);
    }

    @Override
    public void init() {
        adapter2.clearSelectedPresetPoints();
    }


    public void deletedPresetPoints(final int position) {
        if (!camera.isConnected()) {
            TGToast.showToast(R.string.camera_send_failed);
            return;
        }
        int channelCount = (int) TGApplicationBase.getInstance().getGlobalObject("device_track_no");
        // The delete is sent when device_track_no is not -1 and at most 0, or when more than two
        // presets exist. For example, with -1 and two presets the tip is shown, while with three
        // presets the delete goes ahead.
        if ((channelCount != -1 && channelCount <= 0) || adapter2.getPrePositions().size() > 2) {

            // Marks the point as selected so exitEditMode can clear it once the device confirms
            // command 1108.
            adapter2.addPointFromSelected(position);
            List<DevicePresetPoints> devicePresetPointsList = new ArrayList<>();
            devicePresetPointsList.add(adapter2.getDevicePresetPoints(position));
            CameraHelper.deletedPresetPoints(camera, (byte) channelIndex, pspType, devicePresetPointsList);
        } else {
            TGToast.showToast(R.string.delete_preposition_tip);
        }
    }

    @Override
    public void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(com.tg.app.R.layout.layout_pre_position_curise_ctl, null);
        addView(view);

        ListView recyclerView = view.findViewById(com.tg.app.R.id.pre_position_recyclerview);
        adapter2 = new CruisePrePositionAdapter(context, this);

        View rl_bkg = view.findViewById(com.tg.app.R.id.rl_bkg);
        // Hides the rl_bkg view.
        rl_bkg.setVisibility(GONE);

        recyclerView.setAdapter(adapter2);
        recyclerView.setOnItemClickListener((parent, itemView, position, id) -> onItemClick(parent, itemView, position, id));
    }

    @Override
    public void updateDelStatus() {
    }


    @Override
    public void receiveIOCtrlData(int type, @NonNull byte[] data) {
        TGLog.d(TAG7, "type = " + type);
        switch (type) {
            case 1107://巡航预置点
                // Takes pspType from byte 2 of the payload and keeps it for later set and delete
                // commands. The list is parsed on the UI thread because parsing updates the
                // adapter.
                pspType = Packet.byteArrayToByte_Little(data, 2);
                TGLog.d(TAG7, "pspType1 = " + pspType);
                if (isSupportWatchPos) {
                    CameraHelper.getWatchPosCMD(camera, channelIndex);
                }
                TGThreadPool.executeOnUiThread(() -> onPresetPointsReceived2(data));
                break;
            case 1113://查看位置返回
                // Reads the preset number at offset 4 and the idle time at offset 8, both
                // little-endian. The idle time also becomes curSelectIdleTime, which later
                // setWatchPosition calls reuse.
                int num = Packet.byteArrayToInt_Little(data, 4);
                int times = curSelectIdleTime = Packet.byteArrayToInt_Little(data, 8);

                TGLog.d(TAG7, "num = " + num + ", times = " + ", adapter.isExistDevicePresetPoints(num) = " + (adapter2.isExistDevicePresetPoints(num)));
                // -1 is the number this class sends to clear the watch position, so it is not
                // applied. A number not in the list is ignored too.
                if (num != -1 && adapter2.isExistDevicePresetPoints(num)) {
                    adapter2.setWatchPosInfo(num, times);
                }

                break;

            case 1:
                int cmd = CameraHelper.getSetCommand(data);
                int result = CameraHelper.getSetCommandResult(data);

                // 1108: 设置预置点结果, 1110: 巡航观察点设置结果
                if (cmd == 1108 || cmd == 1110) {
                    TGToast.showToast(result == 0 ? R.string.camera_send_completed : R.string.camera_send_failed);

                    if (cmd == 1108) {
                        // A 1108 result finishes the edit on the UI thread.
                        TGThreadPool.executeOnUiThread(() -> onSetCommandResult(result));
                    } else {
                        TGLog.d(TAG7, "adapter.getWatchPosNumber() = " + adapter2.getWatchPosNumber());
                        if (isSupportWatchPos) {
                            // For 1110, the adapter's own watch number and idle time are applied
                            // again and then re-requested from the device.
                            int numWatchPos = adapter2.getWatchPosNumber();
                            int times2 = curSelectIdleTime = adapter2.getIdleTime();

                            adapter2.setWatchPosInfo(numWatchPos, times2);
                            CameraHelper.getWatchPosCMD(camera, channelIndex);
                        }
                    }

                }
                break;
        }
    }

    @Override
    public void setCamera(@NonNull Camera camera, short channel) {
        this.camera = camera;
        this.channelIndex = channel;
        // The adapter gets the uid before any request. When the camera is offline, no list request
        // is sent.
        adapter2.setData(camera.uid);
        adapter2.setCamera(camera);

        if (camera.isConnected()) {
            CameraHelper.getPresetPointsListCMD(camera, channel);
        }
    }

    /**
     * 退出编辑模式
     */
    public final void exitEditMode(int result) {
        // Only result 0 clears the points marked for deletion, so after a failure they stay
        // marked.
        if (result == 0) {
            adapter2.clearPointFromSelected();
        }
    }

    /**
     * num is a zero-based row and is sent as num + 1; for example, row 3 becomes preset 4. A num
     * of -2 becomes -1, the value that clears the watch position.
     */
    public final void setWatchPosition(int num, int times) {
        if (camera == null || !camera.isConnected()) {
            return;
        }

        adapter2.setWatchPosInfo(num + 1, times);

        CameraHelper.settWatchPosCMD(camera, channelIndex, num + 1, times);
    }

    public final void onPresetPointsReceived2(byte[] data) {
        onPresetPointsReceived(data);
    }

    public final void onItemButtonClick(View view, int which, int position) {
        int id = view.getId();
        // tv2 deletes the preset. tv3 acts on which: 0 stores a preset, 1 sets the watch position
        // with the last idle time, and 2 clears it.
        if (id == com.tg.app.R.id.tv2) {
            deletedPresetPoints(position);
        } else if (id == com.tg.app.R.id.tv3) {
            if (which == 0) {
                setPrePosition(position);
            } else if (which == 1) {
                setWatchPosition(position, curSelectIdleTime);
            } else if (which == 2) {
                setWatchPosition(-2, curSelectIdleTime);
            }
        }
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setPrePositionFromClickItem(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void showCreateDialog(final int position) {
        // The dialog builder receives the slot's state along with its position.
        PrePositionListDialog builder = new PrePositionListDialog(context).builder(position, getPrePositionState(position));
        builder.setListener(dialogListener);
        builder.show();
    }

    public final int getPrePositionState(final int i) {
        return adapter2.getPrePositionState(i);
    }

    public final void onSetCommandResult(int result) {
        // The watch number is read before exitEditMode changes the adapter.
        int numWatchPos = adapter2.getWatchPosNumber();
        exitEditMode(result);
        if (result == 0) {
            ObjectBoxUtil.saveDevicePresetPoints(adapter2.getPrePositions(), camera.uid);
        }

        // If the watch position names a preset no longer in the list, the device is told to clear
        // it with -1 and 0.
        if (numWatchPos != -1 && !adapter2.isExistDevicePresetPoints(numWatchPos)) {
            CameraHelper.settWatchPosCMD(camera, channelIndex, -1, 0);
        }

        TGLog.d(TAG7, "num = " + numWatchPos + ", times = " + ", adapter.isExistDevicePresetPoints(num) = " + (adapter2.isExistDevicePresetPoints(numWatchPos)));
    }


}
