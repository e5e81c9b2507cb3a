/*
 * Lists NotificationSetting entries as switch rows in a ListView. Each switch tap is reported,
 * with the row's setting, index and switch view, to an OnSwitchListener. The adapter keeps its own
 * list, which update replaces as a whole. Rows are recycled through a ViewHolder around the single
 * switch view.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemSwitchView;
import com.tg.app.R;
import com.tg.message.msg.NotificationSetting;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingAdapter extends BaseAdapter {
    /**
     * The adapter owns this list. update clears it and copies the caller's entries, so later edits
     * to the caller's list show only after the next update.
     */
    public final List<NotificationSetting> settings = new ArrayList<>();
    public OnSwitchListener switchListener;
    public Context context;

    public NotificationSettingAdapter(Context context) {
        this.context = context;
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public Object getItem(int index) {
        return settings.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.notification_settings_item, null);
            viewHolder.item = (SettingItemSwitchView) view.findViewById(R.id.switch_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        NotificationSetting setting = settings.get(index);

        // The checked state is set from the stored setting on every bind, so a recycled row does
        // not keep the previous row's switch position.
        viewHolder.item.setChecked(setting.enabled);
        viewHolder.item.setText(setting.mainLabel);
        // Rebound on every getView so a recycled row reports the setting and index it shows now.
        viewHolder.item.setSwitchOnClickListener(v -> dispatchSwitchChanged(viewHolder, setting, index, v));
        return view;
    }

    public void update(List<NotificationSetting> settings) {
        this.settings.clear();
        this.settings.addAll(settings);
        notifyDataSetChanged();
    }

    /**
     * Reports the switch's checked state at click time rather than setting.enabled. switchListener
     * is called without a null check, so it has to be set before any tap.
     */
    public final void dispatchSwitchChanged(ViewHolder viewHolder, NotificationSetting setting, int index, View view) {
        switchListener.onSwitchStatusChanged(viewHolder.item.isChecked(), setting, index, viewHolder.item);
    }

    public interface OnSwitchListener {
        void onSwitchStatusChanged(boolean isChecked, NotificationSetting setting, int index, SettingItemSwitchView switchView);
    }

    public final class ViewHolder {
        public SettingItemSwitchView item;
    }

}
