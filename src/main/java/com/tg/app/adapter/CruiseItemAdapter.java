/*
 * Lists cruise tracks from TrackBean entries and picks one of two row layouts by whether the track
 * value is zero. Each row is labelled with its name or a default cruise label, and track values 1
 * and 2 get their own right-hand icon. Taps on that icon pass the row position to a
 * PrePositionAdapter.PrePositionListener, which can be set at any time because the handler looks
 * it up when the tap happens.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.data.bean.TrackBean;

import java.util.List;

public class CruiseItemAdapter extends BaseAdapter {
    public List<TrackBean> trackList;

    public Context context;

    /**
     * Static accessor for the listener field; the click handler in getView reads the listener
     * through it when the tap happens.
     */
    public static PrePositionAdapter.PrePositionListener getPrePositionListener(CruiseItemAdapter adapter) {
        return adapter.prePositionListener;
    }

    public PrePositionAdapter.PrePositionListener prePositionListener;

    public CruiseItemAdapter(List<TrackBean> trackList, Context context) {
        this.trackList = trackList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return trackList.size();
    }

    @Override
    public Object getItem(int position) {
        return trackList.get(position);
    }

    public void setPrePositionListener(PrePositionAdapter.PrePositionListener prePositionListener){
        this.prePositionListener = prePositionListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types mean the list only passes back a convertView that was inflated from the
        // same layout as the row's track kind; this must agree with getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Track 0 maps to type 0 and the plain layout, and any other value maps to type 1 and the
        // view layout, the same split getView uses when inflating.
        return trackList.get(position).track == 0 ? 0 : 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TrackBean bean = trackList.get(position);
        if (convertView == null) {
            int res;
            if (bean.track == 0)
                res = R.layout.layout_item_criuse;
            else
                res = R.layout.layout_item_criuse_view;
            convertView = LayoutInflater.from(context).inflate(res, null);
        }
        // Both layouts need a SettingItemTextViewEx root for this cast.
        SettingItemTextView itemTextView = (SettingItemTextViewEx) convertView;
        String name = bean.name;
        // An empty name falls back to the cruise string followed by track_no, so track_no 3 gives
        // that string with 3 appended.
        itemTextView.setName(StringUtils.isEmpty(name) ? ResourcesUtil.getString(com.welveto.custom.R.string.cruise) + bean.track_no : name);
        if (bean.track == 1) {
            itemTextView.setRightArrow(com.welveto.custom.R.drawable.ic_brirolin_line_scan);
        } else if (bean.track == 2) {
            itemTextView.setRightArrow(R.drawable.cruise);
        }

        itemTextView.getRightArrow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPrePositionListener(CruiseItemAdapter.this) != null){
                    getPrePositionListener(CruiseItemAdapter.this).click(position);
                }
            }
        });


        return convertView;
    }
}
