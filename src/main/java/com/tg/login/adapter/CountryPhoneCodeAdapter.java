/*
 * Backs a country list view with phone codes. update() replaces the held list and refreshes the
 * view. getView inflates a row or reuses one, keeps its name TextView in a ViewHolder tag, and
 * shows each entry as its name followed by its code in brackets with a plus sign.
 */
package com.tg.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.data.http.entity.CountryInfo;
import com.tg.login.R;

import java.util.ArrayList;
import java.util.List;

public class CountryPhoneCodeAdapter extends BaseAdapter {

    public final List<CountryInfo> countryList = new ArrayList<>();
    public Context context;

    public CountryPhoneCodeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's reference, so
     * later changes to the caller's list stay hidden until the next update.
     */
    public void update(List<CountryInfo> countryList) {
        this.countryList.clear();
        this.countryList.addAll(countryList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countryList.size();
    }

    @Override
    public Object getItem(int position) {
        return countryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_country_phone_code, null);
            holder.name = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CountryInfo countryInfo = countryList.get(position);
        // For example, name Chile with pc 56 renders as "Chile [+56]".
        holder.name.setText(countryInfo.name + " [+" + countryInfo.pc + "]");
        return convertView;
    }

    public final class ViewHolder {
        public TextView name;
    }
}
