/*
 * Backs a ListView of scanned Wi-Fi access points, drawing each row's name, a lock icon for
 * secured networks, a signal-strength icon and a radio-style selector driven by the point's status
 * field. getView reuses rows through a ViewHolder stored in the view's tag, and it forwards row
 * taps with their position to the listener given at construction.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirolin.base.toolkit.WifiAp;
import com.tg.app.R;

import java.util.ArrayList;

public class DeviceWifiAdapter extends BaseAdapter {

    public ArrayList<WifiAp> wifiList;
    public Context context;
    public OnAddWifiDeviceClickListener clickListener;
    /**
     * Maps a position to the selector image of the row first inflated for it; recycled rows are
     * not added again.
     */
    public SparseArray<ImageView> imageViews;
    public int selectedPosition = -1;// 选中的位置

    public DeviceWifiAdapter(ArrayList<WifiAp> wifiList, Context context,
                             OnAddWifiDeviceClickListener clickListener) {
        this.wifiList = wifiList;
        this.context = context;
        this.clickListener = clickListener;
        imageViews = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int i) {
        return wifiList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row's place in the list and not the
        // access point.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when the ListView offers no recycled view; the holder goes
        // into the view's tag so later calls skip the findViewById lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.device_wifi_list_item, null);
            view.setTag(holder);
            holder.deviceWifiRl = (RelativeLayout) view.findViewById(R.id.device_wifi_rl);
            holder.deviceWifiName = (TextView) view.findViewById(R.id.device_wifi_name_text_view);
            holder.wifiLockImageView = (ImageView) view.findViewById(R.id.device_wifi_lock_image_view);
            holder.wifiSignalImageView = (ImageView) view.findViewById(R.id.device_wifi_signal_image_view);
            holder.wifiSelectorImageView = (ImageView) view.findViewById(R.id.imageButton2);
            imageViews.put(position, holder.wifiSelectorImageView);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        WifiAp info = wifiList.get(position);
        // status 1 marks the selected network with the filled radio icon, and every other value
        // shows the empty one. Both branches set an image, so a recycled row never keeps its
        // previous icon.
        if (info.status == 1) {
            holder.wifiSelectorImageView.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_yes);
        } else {
            holder.wifiSelectorImageView.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_no);
        }

        // A fresh listener is set on every bind so a recycled row reports its current position;
        // clickListener must be non-null when a row is tapped.
        holder.deviceWifiRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });
        holder.deviceWifiName.setText(info.ssid);
        //enctype 1表示无密码，其他表示有密码
        if (info.enctype == 1) {
            // INVISIBLE rather than GONE keeps the icon's space, so names and signal icons stay
            // aligned across open and secured rows.
            holder.wifiLockImageView.setVisibility(View.INVISIBLE);
        }
        else {
            holder.wifiLockImageView.setVisibility(View.VISIBLE);
        }
        // Signal is put into three buckets: 70 and above is strong, 40 and below is low, and
        // anything in between is middle, so a signal of 55 shows the middle icon.
        if (info.signal >= 70) {
            holder.wifiSignalImageView.setImageResource(R.mipmap.wifi_strong);
        }
        else if (info.signal <= 40) {
            holder.wifiSignalImageView.setImageResource(R.mipmap.wifi_low);
        }else {
            holder.wifiSignalImageView.setImageResource(R.mipmap.wifi_middle);
        }
        return view;
    }

    public interface OnAddWifiDeviceClickListener {
        void onItemClick(int position);
    }

    /**
     * Caches a row's child views; it is filled once, when the row is inflated.
     */
    public final class ViewHolder {
        RelativeLayout deviceWifiRl;
        TextView deviceWifiName;
        ImageView wifiSignalImageView;
        ImageView wifiSelectorImageView;
        ImageView wifiLockImageView;
    }
}
