/*
 * Shows SmartSpeakerBean entries as rows displaying only each bean's name, reusing a row view
 * through convertView when the list offers one.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextView;
import com.module.commonui.R;
import com.tg.data.http.entity.SmartSpeakerBean;

import java.util.ArrayList;

public class SmartSpeakerAdapter extends BaseAdapter {

    public Context context;

    public ArrayList<SmartSpeakerBean> dataList;

    public SmartSpeakerAdapter(ArrayList<SmartSpeakerBean> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_lockbell_user, null);
        }
        // The cast needs the inflated layout's root to be a SettingItemTextView; a recycled
        // convertView is expected to be the same kind of view.
        SettingItemTextView itemView = (SettingItemTextView) convertView;
        itemView.setName(dataList.get(position).getName());

        return convertView;
    }
}
