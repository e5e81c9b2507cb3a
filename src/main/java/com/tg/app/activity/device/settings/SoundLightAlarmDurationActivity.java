/*
 * Lets the user pick one of four alarm durations from a list and returns the choice to the caller.
 * The starting index comes from the intent, defaulting to 3, and initData flags that row. Tapping
 * a row and pressing back both finish with RESULT_OK, carrying the index and its label text.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.tg.app.activity.base.DeviceSettingsListBaseActivity;

import java.util.ArrayList;

public class SoundLightAlarmDurationActivity extends DeviceSettingsListBaseActivity {

    public final ArrayList<SettingData> settingList = new ArrayList<>();
    /**
     * The array order defines the index returned, from 0 for the first label to 3 for continuous.
     */
    public final int[] durationLabelIds = {
            R.string.sound_light_alarm_duration_10s,
            R.string.sound_light_alarm_duration_20s,
            R.string.sound_light_alarm_duration_30s,
            R.string.sound_light_alarm_duration_continuous
    };
    public int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index must be 0 to 3, because finishWithResult and onDurationItemClick use it to
        // index durationLabelIds.
        selectedIndex = getIntent().getIntExtra("ext_sound_light_alarm_duration_index", 3);
        initView();
        initData();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(R.string.sound_light_alarm_duration);
        ((TextView) findViewById(com.tg.app.R.id.setting_base_list_title)).setVisibility(View.GONE);
        getListView().setOnItemClickListener(this::onDurationItemClick);
    }

    private void initData() {
        // Clearing first means a repeated call rebuilds exactly one row per label instead of
        // appending duplicates.
        settingList.clear();
        for (int i = 0; i < durationLabelIds.length; i++) {
            SettingData settingData = new SettingData(getString(durationLabelIds[i]),
                    i == selectedIndex ? 1 : 0);
            settingList.add(settingData);
        }
        setDataList(settingList);
        getAdapter().notifyDataSetChanged();
    }

    private void onDurationItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count toward the reported position, so they are subtracted to get an index
        // into settingList.
        if (getListView().getHeaderViewsCount() > 0) {
            position -= getListView().getHeaderViewsCount();
        }
        selectedIndex = position;
        setFlag(position);
        Intent data = new Intent();
        data.putExtra("ext_sound_light_alarm_duration_index", selectedIndex);
        data.putExtra("ext_sound_light_alarm_duration_label", getString(durationLabelIds[selectedIndex]));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("ext_sound_light_alarm_duration_index", selectedIndex);
        data.putExtra("ext_sound_light_alarm_duration_label", getString(durationLabelIds[selectedIndex]));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
