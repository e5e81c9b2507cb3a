/*
 * Adapts a list of region beans for a list view and marks one row as selected. setSelectedCode
 * stores the selection, using the first region's name when the value is empty, and refreshes the
 * view. getView then checks that value against each row's name and code to show or hide the check
 * image. It also sets the row's name and fills its image by position through CountryRegionHelper.
 */
package com.tg.login.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.data.http.entity.CountryRegionBean;
import com.tg.login.R;
import com.tg.login.helper.CountryRegionHelper;

import java.util.List;

public class CountryRegionAdapter extends BaseAdapter {
    public String selectedCode;
    public final Context context;
    /**
     * Held by reference, not copied, and may be null; getCount then reports 0.
     */
    public final List<CountryRegionBean> regions;

    public CountryRegionAdapter(Context context, List<CountryRegionBean> list) {
        this.context = context;
        this.regions = list;
    }

    public void setSelectedCode(String selectedCode) {
        // An empty or null value falls back to the first region's name, so row 0 shows as checked.
        // With a null or empty list the empty value is kept and no row is checked.
        if (TextUtils.isEmpty(selectedCode) && regions != null && regions.size() > 0) {
            selectedCode = regions.get(0).getName();
        }
        this.selectedCode = selectedCode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (regions == null) {
            return 0;
        }
        return regions.size();
    }

    @Override
    public Object getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        RegionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.country_region_item2, null);
            holder = new RegionViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_region_name);
            holder.checkImage = convertView.findViewById(R.id.iv_region_check);
            holder.regionImage = convertView.findViewById(R.id.iv_region);
            convertView.setTag(holder);
        } else {
            holder = (RegionViewHolder) convertView.getTag();
        }

        // Every branch sets the visibility explicitly because a recycled row still carries the
        // check state of the row it last showed. A row is checked when the selection equals its
        // name or its code. The plus-sign branch repeats the name comparison.
        if (!TextUtils.isEmpty(selectedCode)) {
            if (selectedCode.equals(regions.get(position).getName())) {
                holder.checkImage.setVisibility(View.VISIBLE);
            }else if (selectedCode.contains("+") && TextUtils.equals(regions.get(position).getName(), selectedCode)){
                holder.checkImage.setVisibility(View.VISIBLE);
            }else if (TextUtils.equals(regions.get(position).getCode(), selectedCode)) {
                holder.checkImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkImage.setVisibility(View.GONE);
            }
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }

        holder.nameView.setText(regions.get(position).getName());
        // The image is picked by position rather than by the bean, so it follows the list's order.
        CountryRegionHelper.setCountryRegionImage(holder.regionImage, position);
        return convertView;
    }

    public static class RegionViewHolder {
        public ImageView checkImage, regionImage;
        public TextView nameView;
    }
}
