package com.tg.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.adapter.TimeZoneAdapter;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.TimeZoneBean;
import com.tg.network.socket.http.TGHttp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备时区：lists the time zones, the device's one checked. Choosing one tells the backend, which
 * passes it to the device, and returns the updated settings.
 */
public class TimeZoneActivity extends BaseActivity {
    public static final String EXT_SETTINGS = "settings_ext_device_info";

    private DeviceSettingsInfo settingsInfo;
    private final List<TimeZoneBean> zones = new ArrayList<>();
    private TimeZoneAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timezone);
        hideActionBar();
        settingsInfo = getIntent().getParcelableExtra(EXT_SETTINGS);
        initView();
    }

    @Override
    public void initView() {
        TextView title = findViewById(R.id.device_name_toolbar);
        if (title != null) {
            title.setText(getIntent().getStringExtra("device_setting_item_title"));
        }
        setClickBack(null);
        loadZones();
        RecyclerView list = findViewById(R.id.timezone_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TimeZoneAdapter(this, zones);
        adapter.setOnItemClickListener(this::onZoneClick);
        list.setAdapter(adapter);
    }

    /** "GMT+08:00" for an offset of eight hours. */
    static String gmtText(TimeZone zone) {
        int minutes = zone.getRawOffset() / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    private void loadZones() {
        String current = settingsInfo != null ? settingsInfo.timezone : null;
        String[] ids = TimeZone.getAvailableIDs();
        Arrays.sort(ids);
        for (String id : ids) {
            // Only region/city zones; aliases such as "GMT+3" or "EST" are left out.
            if (!id.contains("/") || id.startsWith("Etc/") || id.startsWith("SystemV/")) {
                continue;
            }
            TimeZone zone = TimeZone.getTimeZone(id);
            TimeZoneBean bean = new TimeZoneBean();
            bean.setZone(id);
            bean.setTime(gmtText(zone));
            bean.setSelected(current != null && current.contains(id) ? 1 : 0);
            zones.add(bean);
        }
    }

    private void onZoneClick(int position) {
        TimeZoneBean chosen = zones.get(position);
        for (TimeZoneBean bean : zones) {
            bean.setSelected(bean == chosen ? 1 : 0);
        }
        adapter.notifyDataSetChanged();
        String timezone = chosen.getTime() + "," + chosen.getZone();
        if (settingsInfo != null) {
            TGHttp.setTimezone(String.valueOf(settingsInfo.deviceID), chosen.getTime(), chosen.getZone());
            settingsInfo.timezone = timezone;
            Intent data = new Intent();
            data.putExtra(EXT_SETTINGS, settingsInfo);
            setResult(RESULT_OK, data);
        }
        showToast(R.string.setting_success);
    }
}
