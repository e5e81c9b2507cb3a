/*
 * Feeds WifiItem entries to a list view. Each row shows the item's uuid as its name, and shows the
 * saved marker only when the item has a password. Rows are recycled through a holder kept in the
 * view tag.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.bean.WifiItem;

import java.util.List;

public class WifiAdapter extends BaseAdapter {
    public Context context;
    public List<WifiItem> wifiItems;

    public WifiAdapter(Context context, List<WifiItem> wifiItems) {
        this.context = context;
        this.wifiItems = wifiItems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return wifiItems == null? 0 : wifiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiItemHolder holder = null;
        // Inflation and view lookups happen only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.wifi_item, null);
            holder = new WifiItemHolder();
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.saveView = convertView.findViewById(R.id.tv_save);
            convertView.setTag(holder);
        }else{
            holder = (WifiItemHolder) convertView.getTag();
        }
        holder.nameView.setText(wifiItems.get(position).getUuid());
        // Visibility is set on every bind because a recycled row may still carry the previous
        // item's state. The marker is hidden whenever StringUtils.isEmpty reports the password
        // empty.
        holder.saveView.setVisibility(StringUtils.isEmpty(wifiItems.get(position).getPassword())?View.GONE : View.VISIBLE);
        return convertView;
    }

    public static class WifiItemHolder{
        public TextView saveView;
        public TextView nameView;
    }
}
