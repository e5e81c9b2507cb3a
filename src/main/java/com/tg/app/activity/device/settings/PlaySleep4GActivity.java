/*
 * Lets the user pick a device sleep time from a list whose rows come from the device_sleeps string
 * array and line up by index with sleepTimeOptions. A stored sleepTime of 0 is first replaced by
 * the first option, and the matching row is flagged. Tapping a row flags it and, when the row has
 * a matching option, stores the value and broadcasts the updated settings.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.tg.app.activity.base.DeviceSettingsListBaseActivity;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.ArrayList;

public class PlaySleep4GActivity extends DeviceSettingsListBaseActivity {
    public ArrayList<SettingData> dataList3 = new ArrayList<>();
    public DeviceSettingsInfo settingsInfo;
    /**
     * Row i of device_sleeps maps to sleepTimeOptions[i]; any rows past the third have no value.
     */
    public long[] sleepTimeOptions = new long[] {300000, 600000, 900000};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if (settingsInfo.sleepTime == 0) {
            settingsInfo.sleepTime = sleepTimeOptions[0];
        }
        initView();
        initData();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(R.string.settings_device_sleep);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the list headers so that pos indexes the data rows. For example, with
                // one header, tapping position 2 gives pos 1, which selects 600000.
                int pos = position;
                if (getListView().getHeaderViewsCount() > 0) {
                    pos = pos - getListView().getHeaderViewsCount();
                }
                setFlag(pos);

                // Rows without an option are still flagged, but they neither change sleepTime nor
                // broadcast.
                if (pos < sleepTimeOptions.length) {
                    settingsInfo.sleepTime = sleepTimeOptions[pos];
                    sendUpdateSettingBroadcast(settingsInfo);
                }
            }
        });
        TextView tipView = findViewById(com.tg.app.R.id.setting_base_list_title);
        tipView.setText(R.string.settings_device_sleep_tips);
        tipView.setVisibility(View.VISIBLE);
    }

    private void initData() {
        String[] items = getResources().getStringArray(R.array.device_sleeps);
        for (int i = 0; i < items.length; i++) {
            SettingData data = new SettingData(items[i], 0);
            if (i < sleepTimeOptions.length) {
                // No row is flagged when the stored sleepTime matches none of the options.
                if (settingsInfo.sleepTime == sleepTimeOptions[i]) {
                    data.setFlag(1);
                }
            }
            dataList3.add(data);
        }

        setDataList(dataList3);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSetupFailed() {

    }
}
