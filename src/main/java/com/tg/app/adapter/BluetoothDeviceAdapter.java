/*
 * Shows Bluetooth search results in a list, one recycled row per SearchResult, and sets only the
 * device name on each row.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextViewEx;
import com.inuker.bluetooth.library.search.SearchResult;
import com.module.commonui.R;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends BaseAdapter {
    public ArrayList<SearchResult> searchResults;
    public Context mContext;

    public BluetoothDeviceAdapter(ArrayList<SearchResult> searchResults, Context context) {
        this.searchResults = searchResults;
        mContext = context;
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of the inflated layout must be a SettingItemTextViewEx because of the cast
        // below; a recycled view is reused without inflating again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_lockbell_bluetooth, null);
        }
        SettingItemTextViewEx itemTextView = (SettingItemTextViewEx) convertView;
        SearchResult bean = searchResults.get(position);
        // Only the name is set on each bind, so every other part of a recycled row keeps what the
        // layout gave it.
        itemTextView.setMark(bean.getName());
        return itemTextView;
    }
}
