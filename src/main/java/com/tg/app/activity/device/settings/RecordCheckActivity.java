/*
 * Offers a two-row choice between cloud and SD card recording for one device and stores the choice
 * per device in preferences under "pre_playback_type_" plus the device id. initView reads the
 * stored value to decide which row is marked. The item click handler remarks the rows through
 * setFlag and writes the new value back.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingAdapter;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.ArrayList;

public class RecordCheckActivity extends DeviceSettingsBaseActivity {
    public static final String TAG = "RecordCheckActivity";
    public ArrayList<SettingData> settingDataList = new ArrayList<>();
    /**
     * Static, so it is shared by all instances; it holds the last value the click handler wrote.
     */
    public static int flag;
    public SettingAdapter adapter;
    public DeviceSettingsInfo deviceSettingsInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_record_check);
        hideActionBar();
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        initView();
        backClickEvent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void initView() {
        RelativeLayout layout = (RelativeLayout) findViewById(com.tg.app.R.id.toolbar);
        TextView titleName = (TextView) layout.findViewById(com.tg.app.R.id.device_name);
        titleName.setText(getString(R.string.record_check_style));
        ListView listView = (ListView) findViewById(com.tg.app.R.id.record_check_list);
        SettingData data1 = null;
        SettingData data2 = null;
        // A stored 0 marks the SD card row and a stored 1 marks the cloud row. Example: value 1
        // gives cloud flag 1 and SD card flag 0.
        int TypeFlag = PreferenceUtil.getInt(getBaseContext(), "pre_playback_type_" + deviceSettingsInfo.deviceID);
        // 云录像与SD卡录像两项数据
        if (TypeFlag == 0) {
            data1 = new SettingData(getString(R.string.cloud_record), 0);
            data2 = new SettingData(getString(R.string.sdcard_record), 1);
        } else if (TypeFlag == 1) {
            data1 = new SettingData(getString(R.string.cloud_record), 1);
            data2 = new SettingData(getString(R.string.sdcard_record), 0);
        }
        // Cloud is always at position 0 and SD card at position 1; the click handler relies on
        // this order.
        settingDataList.add(data1);
        settingDataList.add(data2);
        adapter = new SettingAdapter(settingDataList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 (SD card) stores 0 and position 0 (cloud) stores 1, matching how
                // initView reads the value, so reopening the screen shows the same selection.
                setFlag(position);
                if (position == 1)
                    flag = 0;
                else if (position == 0)
                    flag = 1;
                PreferenceUtil.setInt(getBaseContext(), "pre_playback_type_" + deviceSettingsInfo.deviceID, flag);
            }
        });
    }

    @Override
    public void onSetupFailed() {

    }

    /**
     * Gives flag 1 only to the row at position and 0 to all the others, then notifies the adapter
     * so the list redraws.
     */
    private void setFlag(int position) {
        for (int i = 0; i < settingDataList.size(); i++) {
            if (i == position) {
                settingDataList.get(i).setFlag(1);
            } else {
                settingDataList.get(i).setFlag(0);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
