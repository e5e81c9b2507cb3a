/*
 * A switch-mode variant that places each preset point in the slot matching its number, so point n
 * sits at slot n-1 whatever the list order. It also redraws the grid whenever the watch point
 * changes, so the guard badge follows it.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tg.app.bean.DevicePresetPoints;

public class PrePositionFragmentAdapter extends PrePositionAdapter {
    public static final String TAG = "PrePositionFragmentAdapter";

    public PrePositionFragmentAdapter(Context context, PrePositionListener prePositionlistener) {
        super(context, prePositionlistener);
    }

    @Override
    public DevicePresetPoints getDevicePresetPoints(int position) {
        // Returns null for a slot with no matching point; getItemViewType makes such slots add
        // tiles, so item binding never reaches them.
        for (DevicePresetPoints point : this.prePositions) {
            if (point.num == position + 1) {
                return point;
            }
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        for (DevicePresetPoints point : this.prePositions) {
            if (position + 1 == point.num) {
                return ACTION_ITEM;
            }
        }

        return ACTION_ADD;
    }

    @Override
    public String getMode() {
        return MODE_SWITCH;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void setWatchPosInfo(int watchPosNumber, int idleTime) {
        super.setWatchPosInfo(watchPosNumber, idleTime);
        // A full refresh moves the watch badge to the new point.
        this.notifyDataSetChanged();
    }
}
