/*
 * Lets the user pick one of several sleep times and pushes each choice out at once by broadcasting
 * the updated DeviceSettingsInfo. onCreate reads the settings from the intent and defaults a zero
 * sleep time. initView then adds the click handler and a tips header, and initData builds rows
 * from R.array.device_sleeps, marking the row whose time matches.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.tg.app.activity.base.DeviceSettingsListBaseActivity;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.ArrayList;

public class BatterySleepActivity extends DeviceSettingsListBaseActivity {

    public ArrayList<SettingData> sleepDataList = new ArrayList<>();
    public DeviceSettingsInfo settings;
    /**
     * Values are milliseconds in row order: 300000, 600000 and 900000, that is 5, 10 and 15
     * minutes.
     */
    public long[] sleepTimes = new long[]{
            1000 * 60 * 5,
            1000 * 60 * 10,
            1000 * 60 * 15
    };

    @Override
    public void initView() {
        super.initView();
        setTitle(R.string.settings_device_sleep);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (getListView().getHeaderViewsCount() > 0) {
                    // The header view takes list position 0, e.g. with one header a tap on the
                    // first option arrives as 1 and is shifted to 0, giving 5 minutes.
                    position -= getListView().getHeaderViewsCount();
                }
                setFlag(position);
                // Rows beyond the length of sleepTimes are flagged but send nothing.
                if (position < sleepTimes.length) {
                    settings.sleepTime = sleepTimes[position];
                    sendUpdateSettingBroadcast(settings);
                }
            }
        });
        View view = LayoutInflater.from(this).inflate(com.tg.app.R.layout.layout_list_textview, null);
        TextView title = view.findViewById(com.tg.app.R.id.tv_list);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
        lp.topMargin = 0;
        title.setLayoutParams(lp);
        title.setText(R.string.settings_device_sleep_tips);

        getListView().addHeaderView(view, null, false);
    }

    private void initData() {
        String[] devices = getResources().getStringArray(R.array.device_sleeps);
        for (int i = 0; i < devices.length; i++) {
            SettingData data = new SettingData(devices[i], 0);
            // If the stored time matches none of the three values, no row starts checked.
            if (i < sleepTimes.length && settings.sleepTime == sleepTimes[i]) {
                data.setFlag(1);
            }
            sleepDataList.add(data);
        }
        this.setDataList(this.sleepDataList);
        this.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settings = getIntent().getParcelableExtra("settings_ext_device_info");
        // Zero is treated as unset and replaced by the first option, so that row starts checked.
        if (settings.sleepTime == 0) {
            settings.sleepTime = sleepTimes[0];
        }
        initView();
        initData();
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

}
