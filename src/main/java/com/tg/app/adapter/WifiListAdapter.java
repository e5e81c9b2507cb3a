/*
 * Shows a list of Wi-Fi entries in one of two layouts, fixed by the mode passed at construction.
 * Modes 2 and 4 select AP mode, where each string is parsed as JSON into a WifiAp and only its
 * ssid is shown. Any other mode shows the raw string and gives each row an add-device button that
 * reports the row position to OnAddWifiDeviceClickListener.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.WifiAp;
import com.tg.app.R;

import java.util.ArrayList;

public class WifiListAdapter extends BaseAdapter {
    public ArrayList<String> wifiList;
    public Context context;
    public boolean apMode;
    public OnAddWifiDeviceClickListener listener;
    public int mode;

    public WifiListAdapter(ArrayList<String> wifiList, Context context, OnAddWifiDeviceClickListener listener, int mode) {
        this.wifiList = wifiList;
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        // apMode is fixed here, so every row this adapter inflates uses the same layout and a
        // recycled row always matches the current mode.
        apMode = mode == 2 || mode == 4;
    }

    @Override
    public int getCount() {
        // Assumes wifiList is non-null.
        return wifiList.size();
    }

    @Override
    public Object getItem(int item) {
        return wifiList.get(item);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            if(apMode){
                convertView = LayoutInflater.from(context).inflate(R.layout.ap_wifi_list_item, null);
            }else{
                convertView = LayoutInflater.from(context).inflate(R.layout.lan_wifi_list_item, null);
            }
            holder.item = convertView.findViewById(R.id.item_resolution);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(!apMode){
            //局域网模式连接WiFi
            holder.addWifiDeviceTextView = convertView.findViewById(R.id.add_wifi_device_text_view);
            holder.addWifiDeviceTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddDeviceClick(position);
                }
            });
            holder.item.setText(wifiList.get(position));
        }else{
            //AP模式连接WiFi
            WifiAp wifiAp = JSON.parseObject(wifiList.get(position), WifiAp.class);
            holder.item.setText(wifiAp.ssid);
        }
        return convertView;
    }

    /**
     * Holds the row views; addWifiDeviceTextView is filled only outside AP mode.
     */
    public final class ViewHolder {
        TextView addWifiDeviceTextView;
        TextView item;
    }

    public interface OnAddWifiDeviceClickListener {
        void onAddDeviceClick(int params);
    }
}
