/*
 * Lets the user pick one of three area-alarm modes for a camera and keeps that choice in step with
 * the device. On create it looks up the camera and its stored DeviceSettingsInfo, builds the list,
 * and asks the device for its current setting with command 810. The reply on channel 811 is
 * decoded in receiveIOCtrlData to select a row. Picking a row sends command 808 through
 * setDefence. The plan row also shows a footer that opens AreaAlarmPlanActivity, and the plan it
 * returns is saved as JSON in the stored record.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.base.DefenceBean;
import com.welveto.custom.base.SettingData;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsListBaseActivity;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraMgr;
import com.tg.app.camera.OnICameraListener;
import com.tg.app.util.LogUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.DateUtil;
import com.tg.appcommon.android.Packet;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 定向报警模式设置
 */
public class AreaAlarmModeActivity extends DeviceSettingsListBaseActivity implements OnICameraListener {
    private Camera camera;
    private View footerView;
    /**
     * Plan last taken from the device reply, the stored JSON or AreaAlarmPlanActivity; setDefence
     * reads it for position 2 and the footer passes it on.
     */
    private DefenceBean defenceBean;
    private Box<DeviceSettingsInfo> deviceSettingsInfoBox;
    /**
     * Stored settings row for this camera; null when the camera is unknown or no row matches, and
     * then updateDefence saves nothing.
     */
    private DeviceSettingsInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_area_alarm_mode);
        camera = CameraMgr.getInstance().getCameraByUID(getIntent().getStringExtra("camera_ext_uuid"));
        if (camera != null) {
            camera.registerICameraListener(this);
            deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
            // Matches uuid case-sensitively; findFirst gives null when there is no row.
            info = deviceSettingsInfoBox.query().equal(DeviceSettingsInfo_.uuid, camera.uid, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst();
        }

        // Runs even when camera is null so the list still appears; only the device request inside
        // is skipped.
        getMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is dropped in onPause and added back here, so device replies reach this
        // screen while it is resumed.
        if(null != camera) {
            camera.registerICameraListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null != camera) {
            camera.unregisterICameraListener(this);
        }
    }


    @Override
    public void onSetupFailed() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void getMode() {
        SettingData smart = new SettingData(getString(R.string.area_alarm_mode_smart), 0);
        smart.setMark(getString(R.string.area_alarm_mode_smart_mark));
        SettingData all_day = new SettingData(getString(R.string.area_alarm_mode_all_day), 0);
        all_day.setMark(getString(R.string.area_alarm_mode_all_day_mark));
        SettingData plan = new SettingData(getString(R.string.area_alarm_mode_plan), 0);
        plan.setMark(getString(R.string.area_alarm_mode_plan_mark));

        // List order fixes the positions used everywhere else: 0 smart, 1 all day, 2 plan,
        // matching the flag values in setDefence and receiveIOCtrlData.
        ArrayList<SettingData> modeDataList = new ArrayList<>();
        modeDataList.add(smart);
        modeDataList.add(all_day);
        modeDataList.add(plan);

        setDataList(modeDataList);
        getListView().setOnItemClickListener((parent, view, position, id) -> {
            startSendui();
            if (position == 2) {
                // Guards against adding the footer twice when the plan row is tapped again.
                if(getListView().getFooterViewsCount() == 0){
                    getListView().addFooterView(footerView, null, false);
                }
                // A stored plan replaces defenceBean before setDefence(2) reads it; without one,
                // the bean built from the device reply, if any, is used.
                if(null != info && !TextUtils.isEmpty(info.areaAlarmPlanTime)) {
                    defenceBean = JSON.parseObject(info.areaAlarmPlanTime, DefenceBean.class);
                }
            } else {
                if(getListView().getFooterViewsCount() > 0){
                    getListView().removeFooterView(footerView);
                }
            }
            setDefence(position);
            setFlag(position);
        });
        // Built after the click listener is set, which works because the listener only runs on a
        // later tap.
        footerView = LayoutInflater.from(this).inflate(R.layout.area_alarm_mode_plan_settings, null);

        footerView.setOnClickListener(v -> {
            Intent intent = new Intent(AreaAlarmModeActivity.this, AreaAlarmPlanActivity.class);
            intent.putExtra(AreaAlarmPlanActivity.EXT_PLAN_DEFENCE, defenceBean);
            if (camera != null) {
                intent.putExtra("camera_ext_uuid", camera.uid);
            } else {
                intent.putExtra("camera_ext_uuid", getIntent().getStringExtra("camera_ext_uuid"));
            }
            // The edited plan comes back in onActivityResult with request code 0.
            startActivityForResult(intent, 0);
        });
        if (camera != null) {
            startSendui();
            // Queries the current setting with a one-byte zero payload; the answer is handled on
            // channel 811.
            camera.sendIOCtrl(810, new byte[1]);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // AreaAlarmPlanActivity returns RESULT_OK only after the device accepted the plan, so
            // here the plan is only saved locally.
            defenceBean = data.getParcelableExtra(AreaAlarmPlanActivity.EXT_PLAN_DEFENCE);
            updateDefence();
        }
    }


    /**
     * Writes defenceBean as JSON into the stored record; does nothing if either the bean or the
     * record is null.
     */
    public void updateDefence() {
        if (defenceBean != null && info != null) {
            info.areaAlarmPlanTime = JSON.toJSONString(defenceBean);
            deviceSettingsInfoBox.put(info);
        }
    }

    /**
     * Builds an 8-byte time window for the chosen row and sends it with command 808 plus a weekday
     * mask. For flag 2 without a complete plan, weekDays stays -1 and nothing is sent.
     */
    private void setDefence(int flag) {
        byte[] bytes = new byte[8];
        int weekDays = -1;

        if (flag == 0) {
            // A first byte of 0xff is what receiveIOCtrlData reads back as start hour 255, which
            // selects the smart row.
            bytes[0] = (byte) 0xff;
            bytes[1] = (byte) 0x2;
            weekDays = 0x7f;
        } else if (flag == 1) {
            // The all-day window runs from 00:00:00 to 23:59:59, and 0x7f sets all seven weekday
            // bits.
            bytes[0] = 0;
            bytes[1] = 0;
            bytes[2] = 0;
            bytes[3] = 0;
            bytes[4] = 23;
            bytes[5] = 59;
            bytes[6] = 59;
            bytes[7] = 0;
            weekDays = 0x7f;
        } else if (flag == 2) {
            if (defenceBean != null && !TextUtils.isEmpty(defenceBean.getStartTime()) && !TextUtils.isEmpty(defenceBean.getEndTime())) {
                // Example: start "08:30" and end "18:00" give the bytes 8,30,0,0,18,0,59,0.
                Date date = DateUtil.string2Date(defenceBean.getStartTime(), "HH:mm");
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                bytes[0] = (byte) cal.get(Calendar.HOUR_OF_DAY);
                bytes[1] = (byte) cal.get(Calendar.MINUTE);
                bytes[2] = 0;
                bytes[3] = 0;
                date = DateUtil.string2Date(defenceBean.getEndTime(), "HH:mm");
                cal.setTime(date);
                bytes[4] = (byte) cal.get(Calendar.HOUR_OF_DAY);
                bytes[5] = (byte) cal.get(Calendar.MINUTE);
                bytes[6] = 59;
                bytes[7] = 0;
                weekDays = defenceBean.getWeekDays();
                LogUtils.d("" + JSON.toJSONString(defenceBean));
            }
        }
        if (camera != null && weekDays != -1) {
            byte[] req = AVIOCTRLDEFs.Tcis_SetDefenceReq.parseContent(bytes, weekDays, -1);
            camera.sendIOCtrl(808, req);
        }
    }

    @Override
    public void receiveIOCtrlData(int sessionChannel, byte[] data) {
        if (sessionChannel == 811) {
            // The flag defaults to 1, so a reply with count 0 selects the all-day row.
            int flag = 1;
            // The entry count is a little-endian int at offset 0.
            int count = Packet.byteArrayToInt_Little(data, 0);
            LogUtils.d("Cs2Camera TCI_CMD_GET_DEFENCE_RESP count " + count);
            if (count > 0) {
                // Start hour sits at offset 4; masking with 0xff maps the signed byte to 0–255 so
                // the 255 marker can match.
                int startHour = data[4] & 0xff;
                if (startHour == 255) {
                    flag = 0;
                } else {
                    byte startMinute = data[5];
                    byte endHour = data[8];
                    byte endMinute = data[9];
                    defenceBean = new DefenceBean();
                    // The weekday mask is a little-endian int at offset 20.
                    int weekDay = Packet.byteArrayToInt_Little(data, 20);
                    // Exactly 00:00–23:59 on every day (mask 127) is shown as the all-day row, not
                    // as a plan.
                    if (startMinute == 0 && startHour == 0 && endHour == 23 && endMinute == 59 && weekDay == 127) {
                        defenceBean.setStartTime("00:00");
                        defenceBean.setEndTime("23:59");
                        defenceBean.setWeekDays(127);
                        setFlag(1);
                    } else {
                        // Example: the bytes 8,30,18,0 with mask 62 become 08:30 to 18:00 on mask
                        // 62.
                        defenceBean.setStartTime(String.format("%02d:%02d", startHour, startMinute));
                        defenceBean.setEndTime(String.format("%02d:%02d", endHour, endMinute));
                        defenceBean.setWeekDays(weekDay);
                        flag = 2;
                        LogUtils.d(JSON.toJSONString(defenceBean));
                    }
                }
            }
            final int finalFlag = flag;
            // Views are touched only inside runOnUiThread, because this callback may arrive off
            // the main thread.
            runOnUiThread(() -> {
                if (finalFlag == 2) {
                    if(getListView().getFooterViewsCount() == 0){
                        getListView().addFooterView(footerView, null, false);
                    }
                    // A plan read from the device is also saved into the stored record.
                    updateDefence();
                } else {
                    if(getListView().getFooterViewsCount() > 0) {
                        getListView().removeFooterView(footerView);
                    }
                }
                setFlag(finalFlag);
                completeSend();
            });
        } else if (sessionChannel == 1) {
            // The result is a little-endian int at offset 4; only 0 calls completeSend.
            final int result = Packet.byteArrayToInt_Little(data, 4);
            runOnUiThread(() -> {
                if (result == 0) {
                    completeSend();
                }
            });
        }
    }

    @Override
    public void receiveUpdateConnectStates(int states) {

    }
}
