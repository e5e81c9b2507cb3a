/*
 * Edits the time window and weekdays of the plan mode and sends them to the camera. The incoming
 * DefenceBean fills the two time fields and the weekday mask. Times are changed through a bottom
 * wheel dialog that keeps start before end. Weekdays are changed through
 * AreaAlarmPlanWeekActivity, whose char array is turned back into the mask. Submit sends command
 * 808, and when the reply on channel 1 reports 0, back() copies the fields into the bean and
 * returns it with RESULT_OK.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.welveto.custom.base.DefenceBean;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraMgr;
import com.tg.app.camera.OnICameraListener;
import com.tg.app.view.wheelview.WheelView;
import com.tg.app.widget.BottomDialog;
import com.tg.appcommon.android.DateUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.Packet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AreaAlarmPlanActivity extends DeviceSettingsBaseActivity implements View.OnClickListener, OnICameraListener {

    /**
     * Both directions of the DefenceBean hand-off with AreaAlarmModeActivity use this key.
     */
    public static final String EXT_PLAN_DEFENCE = " ext_plan_defence";

    private BottomDialog bottomDialog;

    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvWeeks;
    private DefenceBean defenceBean;
    /**
     * Weekday flags as '0'/'1' chars in the order AreaAlarmPlanWeekActivity receives: the mask's
     * bit 0 first, then bits 6 down to 1.
     */
    private char[] selects = {};
    /**
     * Seven-bit mask, kept in step with selects; 127 means every day.
     */
    private int weekDays = 0;
    /**
     * Wheel selections of the open time dialog, as two-digit strings.
     */
    private String hourOfDay;
    private String minute;

    private Camera camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_area_alarm_plan);
        // May be null; initData then starts from an empty bean and mask 0.
        defenceBean = getIntent().getParcelableExtra(EXT_PLAN_DEFENCE);
        camera = CameraMgr.getInstance().getCameraByUID(getIntent().getStringExtra("camera_ext_uuid"));
        if (camera != null) {
            camera.registerICameraListener(this);
        }

        initView();
        modifyToolBar();
        initData();
    }


    @Override
    public void initView() {
        backClickEvent();
        ((TextView) findViewById(R.id.device_name)).setText(R.string.area_alarm_mode_plan_settings);

        tvStartTime = findViewById(R.id.tv_area_alarm_plan_time_start);
        tvEndTime = findViewById(R.id.tv_area_alarm_plan_time_end);
        tvWeeks = findViewById(R.id.tv_area_alarm_plan_week);

        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvWeeks.setOnClickListener(this);
        findViewById(R.id.btn_area_alarm_plan_submit).setOnClickListener(this);
    }


    private void initData() {
        if (defenceBean != null) {
            weekDays = defenceBean.getWeekDays();
            if (!TextUtils.isEmpty(defenceBean.getStartTime())) {
                tvStartTime.setText(defenceBean.getStartTime());
            }
            if (!TextUtils.isEmpty(defenceBean.getEndTime())) {
                tvEndTime.setText(defenceBean.getEndTime());
            }
        } else {
            defenceBean = new DefenceBean();
        }

        // Example: mask 62 gives "111110", which is read as the decimal 111110 and padded to
        // "0111110". Moving the last char to the front gives selects "0011111".
        String binaryString = String.format("%07d", Integer.parseInt(Integer.toBinaryString(weekDays)));
        String substring = binaryString.substring(6);
        String substring2 = binaryString.substring(0, 6);
        selects = (substring + substring2).toCharArray();
        parseWeeks();
    }

    private void parseWeeks() {
        if (selects != null) {
            // Mask 65 sets bits 0 and 6, mask 62 sets bits 1 to 5, and mask 127 sets all seven;
            // each has its own label. Any other mask is built from R.array.weeks.
            if (weekDays == 65) {
                tvWeeks.setText(R.string.area_alarm_mode_plan_weekends);
            } else if (weekDays == 62) {
                tvWeeks.setText(R.string.area_alarm_mode_plan_weekdays);
            } else if (weekDays == 127) {
                tvWeeks.setText(R.string.area_alarm_mode_plan_every_day);
            } else {
                String[] stringArray = getResources().getStringArray(R.array.weeks);
                String r = "";
                int length = stringArray.length;
                for (int i = 0; i < length; i++) {
                    if (selects[6 - i] == '1') {
                        if (!LanguageUtils.isZh(this)) {
                            String week = stringArray[i].substring(3);
                            r += String.format("", week);
                        } else {
                            r += String.format("", stringArray[i]);
                        }

                    }
                }
                tvWeeks.setText(r);
            }
        }
    }


    /**
     * No result is set here; RESULT_OK with the plan is set only in back().
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Copies the on-screen times and the current mask into the bean and returns it. It is called
     * only after the device confirms the submit.
     */
    private void back() {
        defenceBean.setWeekDays(weekDays);
        defenceBean.setStartTime(tvStartTime.getText().toString().trim());
        defenceBean.setEndTime(tvEndTime.getText().toString().trim());
        Intent intent = new Intent();
        intent.putExtra(EXT_PLAN_DEFENCE, defenceBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_area_alarm_plan_time_start) {
            timePicker(tvStartTime);
        } else if (id == R.id.tv_area_alarm_plan_time_end) {
            timePicker(tvEndTime);
        } else if (id == R.id.tv_area_alarm_plan_week) {
            Intent intent = new Intent(this, AreaAlarmPlanWeekActivity.class);
            // Passes the current flags; the edited array comes back in onActivityResult.
            intent.putExtra(AreaAlarmPlanWeekActivity.EXT_WEEK_SELECTS, selects);
            startActivityForResult(intent, 0);
        } else if (id == R.id.btn_area_alarm_plan_submit) {
            setDefence();
        }
    }

    /**
     * Sends nothing unless both fields hold text. Example: 08:30 to 18:00 gives the bytes
     * 8,30,0,0,18,0,59,0 with the current mask, the same layout AreaAlarmModeActivity sends for
     * its plan row.
     */
    private void setDefence() {
        String startTime = tvStartTime.getText().toString();
        String endTime = tvEndTime.getText().toString();
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            startSendui();
            byte[] snapDate = new byte[8];
            Date date = DateUtil.string2Date(startTime, "HH:mm");
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            snapDate[0] = (byte) cal.get(Calendar.HOUR_OF_DAY);
            snapDate[1] = (byte) cal.get(Calendar.MINUTE);
            snapDate[2] = 0;
            snapDate[3] = 0;
            date = DateUtil.string2Date(endTime, "HH:mm");
            cal.setTime(date);
            snapDate[4] = (byte) cal.get(Calendar.HOUR_OF_DAY);
            snapDate[5] = (byte) cal.get(Calendar.MINUTE);
            snapDate[6] = 59;
            snapDate[7] = 0;
            // The screen closes only on the confirmation from channel 1, so a failed or missing
            // reply leaves it open.
            if(camera != null) {
                byte[] req = AVIOCTRLDEFs.Tcis_SetDefenceReq.parseContent(snapDate, weekDays, -1);
                camera.sendIOCtrl(808, req);
            }

        }


    }

    /**
     * Opens only when the field already holds an "HH:mm" value, and its two parts preselect the
     * wheels.
     */
    private void timePicker(TextView mTextView) {

        String s = mTextView.getText().toString();
        if (!TextUtils.isEmpty(s) && s.contains(":")) {
            String[] hhmm = s.split(":");
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_area_alarm_plan_week_time, null);
            WheelView wvHour = view.findViewById(R.id.dialog_week_time_hour);
            WheelView wvMin = view.findViewById(R.id.dialog_week_time_minute);
            List<String> hourList = new ArrayList<>();
            List<String> minList = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                hourList.add(String.format("%02d", i));
            }
            for (int i = 0; i < 60; i++) {
                minList.add(String.format("%02d", i));
            }

            // These starting values apply when the user confirms without turning a wheel.
            hourOfDay = hhmm[0];
            minute = hhmm[1];
            wvHour.setItems(hourList, Integer.valueOf(hourOfDay));
            wvMin.setItems(minList, Integer.valueOf(minute));

            wvHour.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, String item) {
                    hourOfDay = item;
                }
            });
            wvMin.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, String item) {
                    minute = item;
                }
            });
            view.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomDialog != null) {
                        bottomDialog.dismiss();
                    }
                }
            });

            view.findViewById(R.id.dialog_week_time_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomDialog != null) {
                        bottomDialog.dismiss();
                    }
                    String selectTime = String.format("%s:%s", hourOfDay, minute);
                    // The rule is strict ordering: a start equal to or after the end is rejected,
                    // and so is an end equal to or before the start. Example: with end 18:00,
                    // choosing 18:00 as start shows the error and keeps the old text.
                    int select_time = DateUtil.getSecondDayHHMM(selectTime);
                    if (mTextView == tvStartTime) {
                        int end_time = DateUtil.getSecondDayHHMM(tvEndTime.getText().toString());
                        if (select_time >= end_time) {
                            Toast.makeText(getBaseContext(), R.string.area_alarm_mode_plan_time_error_start, Toast.LENGTH_LONG).show();
                        } else {
                            tvStartTime.setText(selectTime);
                        }
                    } else {
                        int start_time = DateUtil.getSecondDayHHMM(tvStartTime.getText().toString());
                        if (select_time <= start_time) {
                            Toast.makeText(getBaseContext(), R.string.area_alarm_mode_plan_time_error, Toast.LENGTH_LONG).show();
                        } else {
                            tvEndTime.setText(selectTime);
                        }
                    }
                }
            });

            // If a dialog is still showing, the view just built is dropped and the open dialog
            // stays.
            if (bottomDialog != null && bottomDialog.isShowing()) {
                return;
            }
            bottomDialog = new BottomDialog(this, R.style.ActionSheetDialogStyle);
            bottomDialog.setContentView(view);
            bottomDialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Reverses initData: the first char moves to the end and the string is read as base 2.
            // Example: "0011111" becomes "0111110", which is 62.
            selects = data.getCharArrayExtra(AreaAlarmPlanWeekActivity.EXT_WEEK_SELECTS);
            String binaryString = String.valueOf(selects);
            String substring = binaryString.substring(1);
            String substring2 = binaryString.substring(0, 1);
            weekDays = Integer.parseInt((substring + substring2), 2);
            parseWeeks();
        }
    }


    @Override
    public void receiveIOCtrlData(int sessionChannel, byte[] data) {
        // Channel 1 carries the result at offset 4; 0 ends the progress and returns the plan to
        // the caller.
        if (sessionChannel == 1) {
            final int result = Packet.byteArrayToInt_Little(data, 4);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result == 0) {
                        completeSend();
                        back();
                    }
                }
            });
        }
    }


    @Override
    public void receiveUpdateConnectStates(int states) {

    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public void onDestroy() {
        // The listener added in onCreate is removed only here, unlike AreaAlarmModeActivity, which
        // also unregisters in onPause.
        super.onDestroy();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }
}
