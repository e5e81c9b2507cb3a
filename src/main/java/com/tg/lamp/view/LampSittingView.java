/*
 * Shows a list of DeviceBellBean entries through a LampAlertAdapter, together with an add text, a
 * switch row and a layout that showVoiceView shows or hides. The adapter and this view share one
 * list instance, so setList refills that list in place and then tells the adapter to redraw.
 */
package com.tg.lamp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaldefen.view.SettingItemSwitchView;
import com.tg.appcommon.listener.LampViewClickListener;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.lamp.R;
import com.tg.lamp.helper.LampAlertAdapter;

import java.util.ArrayList;
import java.util.List;

public class LampSittingView extends LinearLayout {
    public ListView listView;
    public LampAlertAdapter adapter;
    public TextView tvAdd;
    /**
     * Final and handed to the adapter by reference; it is only cleared and refilled, so the
     * adapter always sees the current entries.
     */
    public final List<DeviceBellBean> deviceBellBeans = new ArrayList<>();
    public SettingItemSwitchView settingItemSwitchView;
    public LampViewClickListener listener;
    public LinearLayout llLayout;


    public LampSittingView(Context context) {
        super(context);
        initView(context);
    }

    public LampSittingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LampSittingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public DeviceBellBean getDeviceBellBean(int index) {
        // Returns null rather than throwing for an index outside 0..size-1, such as -1 or size.
        return index < deviceBellBeans.size() && index >= 0 ? deviceBellBeans.get(index) : null;
    }

    public void setList(List<DeviceBellBean> list) {
        // A null list fails at addAll, after the old entries have already been cleared.
        deviceBellBeans.clear();
        deviceBellBeans.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setOnClickListener(LampViewClickListener listener) {
        this.listener = listener;
    }


    public void showVoiceView(boolean show) {
        llLayout.setVisibility(show ? VISIBLE : GONE);
    }

    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.lamp_sitting, this, true);
        llLayout = view.findViewById(R.id.ll_layout);
        tvAdd = view.findViewById(R.id.tv_add);
        settingItemSwitchView = view.findViewById(R.id.lamp_wifi_light_state);
        adapter = new LampAlertAdapter(deviceBellBeans, context);
        // Looked up on this view itself, which finds it because the layout was inflated into this
        // view.
        listView = findViewById(R.id.settings_list);
        listView.setAdapter(adapter);
    }

}
