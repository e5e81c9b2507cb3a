/*
 * Shows a selectable list built from R.array.weeks, mirrors each row's on/off state into the char
 * array weekFlags as '1' or '0', and hands that array back to the caller. onCreate takes the array
 * from the EXT_WEEK_SELECTS extra, then initView wires the row and submit handlers and initData
 * marks the rows from the flags. Back, up and submit all leave through finishWithResult with
 * RESULT_OK.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.welveto.custom.R;
import com.welveto.custom.base.SettingData;
import com.tg.app.activity.base.DeviceSettingsListBaseActivity;

import java.util.ArrayList;

public class AreaAlarmPlanWeekActivity extends DeviceSettingsListBaseActivity {

    /**
     * The same key carries the incoming flags and the result, so the caller reads back an array in
     * the layout it sent.
     */
    public static final String EXT_WEEK_SELECTS = "ext_week_selects";

    public ArrayList<SettingData> weekDataList = new ArrayList<>();

    /**
     * Replaced by the extra in onCreate; initData and the click handler reach index 6 - position,
     * which is index 6 for row 0, so the array they use needs at least seven entries.
     */
    public char[] weekFlags = new char[]{

    };

    @Override
    public void initView() {
        setTitle(R.string.area_alarm_mode_plan_settings);
        getAdapter().setIconImageResource(com.tg.app.R.mipmap.week_day_check);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingData data = weekDataList.get(position);
                if (data.getFlag() == 0) {
                    data.setFlag(1);
                    // Flags are stored in reverse of list order: row 0 writes weekFlags[6] and row
                    // 6 writes weekFlags[0].
                    weekFlags[6 - position] = '1';
                } else {
                    data.setFlag(0);
                    weekFlags[6 - position] = '0';
                }
                getAdapter().notifyDataSetChanged();
            }
        });

        View footerView = LayoutInflater.from(this).inflate(com.tg.app.R.layout.layout_list_btn, null);
        getListView().addFooterView(footerView, null, false);

        footerView.findViewById(com.tg.app.R.id.btn_list_submit).setOnClickListener(view -> {
            finishWithResult();
        });
    }

    private void initData() {
        String[] weeks = getResources().getStringArray(R.array.weeks);
        for (int i = 0; i < weeks.length; i++) {
            SettingData data = new SettingData(weeks[i], 0);
            // Uses the same reversed mapping as the click handler, e.g. with flags "0000001" row 0
            // starts checked and the rest start unchecked.
            if (weekFlags[6 - i] == '1') {
                data.setFlag(1);
            } else {
                data.setFlag(0);
            }

            weekDataList.add(data);
        }
        this.setDataList(this.weekDataList);
        this.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        char[] flags = getIntent().getCharArrayExtra(EXT_WEEK_SELECTS);
        if (flags != null) {
            weekFlags = flags;
        }
        initView();
        initData();
    }

    public final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(EXT_WEEK_SELECTS, weekFlags);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
