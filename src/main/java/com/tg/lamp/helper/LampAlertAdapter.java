/*
 * Adapts a list of DeviceBellBean entries to a list view, showing each entry's description as the
 * name of a SettingItemTextView row inflated from the common layout_lamp_item layout.
 */
package com.tg.lamp.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextView;
import com.module.commonui.R;
import com.tg.data.http.entity.DeviceBellBean;

import java.util.List;

public class LampAlertAdapter extends BaseAdapter {
    /**
     * Held by reference, so a caller that edits this same list and then calls notifyDataSetChanged
     * changes what the rows show.
     */
    public final List<DeviceBellBean> deviceBellBeans;
    public final Context context;


    public LampAlertAdapter(List<DeviceBellBean> deviceBellBeans, Context context) {
        this.deviceBellBeans = deviceBellBeans;
        this.context = context;
    }

    @Override
    public int getCount() {
        return deviceBellBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceBellBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row handed back by the list view is reused and only a missing one is inflated; the
        // cast below needs the layout's root to be a SettingItemTextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_lamp_item, null);
        }
        SettingItemTextView view = (SettingItemTextView) convertView;
        view.setName(deviceBellBeans.get(position).getDescription());
        return convertView;
    }
}
