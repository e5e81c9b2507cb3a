/*
 * Base screen for device settings pages that show a list of SettingData rows in a ListView backed
 * by a SettingAdapter. onCreate inflates the shared layout, binds the adapter to dataList and
 * wires the toolbar. Subclasses then fill or replace rows through setDataList and mark one
 * selected row through setFlag. Both the toolbar back button and the system back key cancel
 * timeRunnable on mHandler before finishing. Settings changes leave the screen as an in-process
 * local broadcast.
 */
package com.tg.app.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveto.custom.base.SettingData;
import com.tg.app.R;
import com.tg.app.adapter.SettingAdapter;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceSettingsListBaseActivity extends DeviceSettingsBaseActivity {
    /**
     * Created in onCreate around dataList, so it is null until then and every method that notifies
     * it must run after onCreate.
     */
    public SettingAdapter adapter;
    /**
     * The one list instance handed to the adapter; methods change its contents in place rather
     * than reassigning the field.
     */
    public ArrayList<SettingData>   dataList = new ArrayList<>();
    public ListView         listView;
    public RelativeLayout   listLayout;
    public TextView         titleView;

    @Override
    public void backClickEvent() {
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops any pending timeRunnable on mHandler before closing, so it cannot run after
                // the screen finishes.
                mHandler.removeCallbacks(timeRunnable);
                finish();
            }
        });
    }

    public SettingAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void sendUpdateSettingBroadcast(DeviceSettingsInfo deviceInfo) {
        Intent intent = new Intent();
        intent.setAction("Intent_action_device_settings");
        intent.putExtra("settings_ext_device_info", deviceInfo);
        // Local broadcasts stay inside the app process, so receivers must register with
        // LocalBroadcastManager for "Intent_action_device_settings" and read the
        // "settings_ext_device_info" extra.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        mHandler.removeCallbacks(timeRunnable);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.device_settings_list_base);
        listLayout = (RelativeLayout) findViewById(R.id.list_layout);
        listView = (ListView) findViewById(R.id.settings_list);
        titleView = (TextView) findViewById(R.id.device_name);
        // The adapter is built only after setContentView, so listView exists when it is attached.
        adapter = new SettingAdapter(dataList, this);
        listView.setAdapter(adapter);
        modifyToolBar();
        // Called after setContentView because it looks up back_toolbar in the inflated layout.
        backClickEvent();
    }

    public void setTitle(String string) {
        titleView.setText(string);
    }

    @Override
    public void setTitle(int id) {
        titleView.setText(id);
    }

    /**
     * Copies the given rows into the existing dataList rather than storing the argument, so the
     * adapter built on that list sees the new rows once notified.
     */
    public void setDataList(ArrayList<SettingData> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        adapter.notifyDataSetChanged();
    }

    public List<SettingData> getDataList() {
        return dataList;
    }

    /**
     * Only the row whose index equals flag gets 1 and every other row gets 0. For example, with
     * three rows and flag 1 the flags become 0, 1, 0. A flag outside 0..size-1, such as -1, clears
     * every row.
     */
    public void setFlag(final int flag) {
        hideLoading();
        for (int i = 0; i < dataList.size(); i++) {
            if (i == flag) {
                dataList.get(i).setFlag(1);
            } else {
                dataList.get(i).setFlag(0);
            }
        }
        // The refresh is posted through mHandler rather than run directly, so the adapter redraws
        // when that handler runs the message.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initView() {
    }

    public void updateUI() {
        listLayout.setBackgroundColor(getResources().getColor(com.welveto.custom.R.color.settings_bg_color));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // A -1 top margin pulls the list up by one pixel over the edge above it; the cast requires
        // listView's parent to be a RelativeLayout.
        layoutParams.topMargin = -1;
        listView.setLayoutParams(layoutParams);
    }

    public ListView getListView() {
        return listView;
    }
}
