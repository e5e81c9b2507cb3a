/*
 * Shows a list of DeviceItem entries in an AdapterView, one row per device with its name in a
 * TextView. Each row keeps a ViewHolder in its view tag so that recycled rows can be reused.
 */
package com.tg.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.data.bean.DeviceItem;
import com.tg.message.R;

import java.util.ArrayList;

public class MessageSelectAdapter extends BaseAdapter {
    public ArrayList<DeviceItem> items;
    public Context context;

    public MessageSelectAdapter(Context context, ArrayList<DeviceItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id belongs to a slot in the list rather than to a
        // device, and it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and given a fresh holder as its tag. A recycled row gets its
        // holder back from the tag. In both cases the TextView is looked up again and filled with
        // the name at this position.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_select_pop_item,null);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item = convertView.findViewById(R.id.item_text);
        holder.item.setText(items.get(position).name);
        return convertView;
    }

    public final class ViewHolder{
        public TextView item;
    }

}
