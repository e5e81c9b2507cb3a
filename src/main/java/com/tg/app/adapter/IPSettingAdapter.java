/*
 * Feeds a list of SettingData rows to a ListView and shows each row either as a read-only text row
 * or as an editable IP row. getView picks the layout from the row's flag: flag 1 fills a TextView,
 * and any other flag fills an IPEditText. Both layouts use the widget id settings_ip. A ViewHolder
 * therefore records which kind it was built for by which of its fields is non-null, and a recycled
 * row is checked against that before it is reused.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveto.custom.base.SettingData;
import com.zaldefen.view.IPEditText;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;

import java.util.ArrayList;

public class IPSettingAdapter extends BaseAdapter {
	public ArrayList<SettingData> data;
	public Context ctx;
	/**
	 * Holds one row's widgets. Exactly one of mac and mIPEditText is set, matching the layout the
	 * holder was created with.
	 */
	public final class ViewHolder {
		public TextView item;
		public IPEditText mIPEditText;
		public TextView mac;
	}

	public IPSettingAdapter(ArrayList<SettingData> items,Context ctx) {
		this.data = items;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		SettingData itemData = data.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			// In the flag-1 layout the settings_ip widget is a TextView. In the other layout the
			// same id is an IPEditText, so the cast must follow the flag.
			if(itemData != null && itemData.getFlag() == 1){
				view = LayoutInflater.from(ctx).inflate(R.layout.settings_mac_item,
						null);
				holder.mac = (TextView)view.findViewById(R.id.settings_ip);
			}else{
				view = LayoutInflater.from(ctx).inflate(R.layout.settings_ip_item,
						null);
				holder.mIPEditText = (IPEditText) view.findViewById(R.id.settings_ip);
			}

			// Both layouts carry item_resolution for the row label, so this lookup is shared by
			// both branches.
			holder.item= (TextView) view.findViewById(R.id.item_resolution);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
			// A recycled row may have been built for the other kind. If the holder lacks the
			// widget this row needs, a fresh layout is inflated with a holder of its own.
			if(itemData != null && itemData.getFlag() == 1){
				if(holder.mac == null){
					holder = new ViewHolder();
					view = LayoutInflater.from(ctx).inflate(R.layout.settings_mac_item,
							null);
					holder.mac = (TextView)view.findViewById(R.id.settings_ip);
					holder.item= (TextView) view.findViewById(R.id.item_resolution);
					view.setTag(holder);
				}
			}else{
				if(holder.mIPEditText == null){
					holder = new ViewHolder();
					view = LayoutInflater.from(ctx).inflate(R.layout.settings_ip_item,
							null);
					holder.mIPEditText = (IPEditText) view.findViewById(R.id.settings_ip);
					holder.item= (TextView) view.findViewById(R.id.item_resolution);
					view.setTag(holder);
				}
			}
		}
		 
		holder.item.setText(itemData.getName());
		// The holder was matched to this same flag above, so the field used here is the non-null
		// one.
		if (itemData.getFlag() == 1) {
			holder.mac.setText(itemData.getMark());
		} else {
			String ip = itemData.getMark();
			// An empty mark clears the IP field, which a recycled row may still fill with
			// another row's address.
			if (!StringUtils.isEmpty(ip)) {
				holder.mIPEditText.setIpText(ip);
			} else {
				// Each of the four segment fields is blanked separately because setIpText is only
				// called for a non-empty mark.
				holder.mIPEditText.firstText.setText("");
				holder.mIPEditText.secondText.setText("");
				holder.mIPEditText.thirdText.setText("");
				holder.mIPEditText.fourthText.setText("");
			}
		}
		// Returns view rather than convertView, so the list takes the replacement row whenever a
		// recycled row of the other kind was swapped out.
		return view;
	}

}
