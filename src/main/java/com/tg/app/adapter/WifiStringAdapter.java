/*
 * Lists plain strings in the same row layout as WifiAdapter, showing each string as the name and
 * always hiding the saved marker. Rows are recycled through a holder kept in the view tag, and a
 * null list counts as empty.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.app.R;

import java.util.List;

public class WifiStringAdapter extends BaseAdapter {
    public Context context;
    public List<String> wifiStrings;

    public WifiStringAdapter(Context context, List<String> wifiStrings) {
        this.context = context;
        this.wifiStrings = wifiStrings;
    }

    @Override
    public int getCount() {
        return wifiStrings == null? 0 : wifiStrings.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiStrings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiStringItemHolder holder = null;
        if(convertView == null){
            // Uses the same wifi_item layout and view ids as WifiAdapter, so a change to that
            // layout affects both lists.
            convertView = LayoutInflater.from(context).inflate(R.layout.wifi_item, null);
            holder = new WifiStringItemHolder();
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.saveView = convertView.findViewById(R.id.tv_save);
            convertView.setTag(holder);
        }else{
            holder = (WifiStringItemHolder) convertView.getTag();
        }
        holder.nameView.setText(wifiStrings.get(position));
        // The marker's starting visibility comes from the shared layout, so it is hidden on every
        // bind rather than left to the layout.
        holder.saveView.setVisibility(View.GONE);
        return convertView;
    }

    public static class WifiStringItemHolder {
        public TextView saveView;
        public TextView nameView;
    }
}
