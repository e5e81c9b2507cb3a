/*
 * Lists TimeActionBean entries as switch rows showing a "from - to" time range and a repeat
 * description. In normal mode the switch shows state; in delete mode a check image shows oldState
 * instead. Switch toggles, check image clicks and row clicks are forwarded with the row's position
 * to one OnTimeActionCheckedChangeListener. setDeleteMode and setList redraw the whole list.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.zaldefen.view.SettingItemSwitchViewEx;
import com.module.commonui.R;
import com.tg.app.activity.device.settings.AddTimeActionActivity;
import com.tg.data.http.entity.TimeActionBean;

import java.util.ArrayList;

public class TimeActionAdapter extends BaseAdapter {

    public OnTimeActionCheckedChangeListener listener;

    public boolean deleteMode = false;

    public final Context context;

    public ArrayList<TimeActionBean> dataList;

    public TimeActionAdapter(ArrayList<TimeActionBean> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_time_action, null);
        }
        SettingItemSwitchViewEx itemView = (SettingItemSwitchViewEx) convertView;
        itemView.setDeleteMode(deleteMode);

        TimeActionBean bean = dataList.get(position);
        if (bean != null) {
            if (deleteMode) {
                itemView.setImageCheckState(bean.oldState == 1);
            } else {
                // The old listener is removed before setChecked, so filling a recycled row does
                // not report a switch change for the position it showed before.
                itemView.setOnCheckedChangeListener(null);
                itemView.setChecked(bean.state == 1);
            }
            itemView.setText(bean.from.getTimeStr() + " - " + bean.to.getTimeStr());
            itemView.setMark(AddTimeActionActivity.getTimeActionStr(bean.repeat));
        }

        // Listeners are set again on every getView, outside the null check, so each one captures
        // the row's current position even when the view is recycled.
        CompoundButton.OnCheckedChangeListener itemListener = (buttonView, isChecked) -> notifyCheckedChanged(position, buttonView, isChecked);
        itemView.setOnCheckedChangeListener(itemListener);

        itemView.setCheckImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image state is flipped first and then read back, so the listener receives
                // the state after the click.
                itemView.changeImageState();
                if (listener != null) {
                    listener.onCheckImageClick(position, itemView.getCheckImageState());
                }
            }
        });

        itemView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Redraws every row because delete mode changes which control each row shows.
     */
    public void setDeleteMode(boolean mode) {
        deleteMode = mode;
        notifyDataSetChanged();
    }

    /**
     * The adapter keeps the given list itself, not a copy, then redraws.
     */
    public void setList(ArrayList<TimeActionBean> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    public void setOnCheckedChangeListener(OnTimeActionCheckedChangeListener l) {
        listener = l;
    }

    /**
     * buttonView is not passed on; only the position and the new checked state reach the listener.
     */
    private void notifyCheckedChanged(int position, CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            listener.onCheckedChanged(position, isChecked);
        }
    }

    public interface OnTimeActionCheckedChangeListener {
        void onCheckedChanged(int position, boolean isChecked);
        void onCheckImageClick(int position, boolean isChecked);
        void onItemClick(int position);
    }
}
