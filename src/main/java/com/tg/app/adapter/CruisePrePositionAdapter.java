/*
 * Drives a list of numbered preset slots for cruise settings, where the row count comes from
 * setMaxNumber and not from how many points are stored. Each stored DevicePresetPoints is matched
 * to a row by its num, which equals the 0-based row position plus 1, so row 0 shows point 1. Rows
 * show whether a point is stored and whether it is the watch position. A separate selection list
 * gathers points by row for batch removal, and taps on a row's right icon go to the
 * PrePositionListener given at construction.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextView;
import com.module.commonui.R;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.Camera;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡航设置适配器
 */

public class CruisePrePositionAdapter extends BaseAdapter {
    public static final String TAG = CruisePrePositionAdapter.class.getSimpleName();

    public static final String MODE_DIALOG = "mode_dialog";

    protected final Context context;
    protected final PrePositionAdapter.PrePositionListener mPrePositionListener;
    protected Camera mCamera;
    /**
     * getCount returns this value; it stays 0 until setMaxNumber is called, and setMaxNumber does
     * not notify the list on its own.
     */
    public int maxNumber = 0;

    protected final List<DevicePresetPoints> prePositions = new ArrayList<>();

    /**
     * Points picked by row for removal; addPointFromSelected fills it and only
     * clearSelectedPresetPoints empties it.
     */
    protected final List<DevicePresetPoints> selectedPresetPoints = new ArrayList<>();

    protected boolean isEditEnable = false;

    //看门狗信息
    protected int mIdleTime = 30;
    /**
     * The 1-based num of the watch position, or -1 when there is none; it is compared with
     * DevicePresetPoints.num and with position + 1.
     */
    protected int mWatchPosNumber = -1;

    //当前选择的预置点
    protected int mSelectPosition = -1;

    public CruisePrePositionAdapter(Context context, PrePositionAdapter.PrePositionListener prePositionListener) {
        this.context = context;
        this.mPrePositionListener = prePositionListener;
    }

    public void addData(DevicePresetPoints bean) {
        prePositions.add(bean);
        notifyDataSetChanged();
    }

    public void addPointFromSelected(int position) {
        DevicePresetPoints devicePresetPoints = getDevicePresetPoints(position);
        // Nothing is added when slot position + 1 has no stored point.
        if (devicePresetPoints != null) {
            selectedPresetPoints.add(devicePresetPoints);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearPointFromSelected() {
        // Each selected point is removed from the stored list by List.remove. If a removed point
        // is the watch point, the watch number and idle time go back to their defaults of -1 and
        // 30. The selection itself stays filled until clearSelectedPresetPoints is called.
        for (DevicePresetPoints points : selectedPresetPoints) {
            TGLog.d(TAG, "number  = " + points.num + "mWatchPosNumber = " + mWatchPosNumber);
            if (mWatchPosNumber == points.num) {
                mWatchPosNumber = -1;
                mIdleTime = 30;
            }
            prePositions.remove(points);
        }
        notifyDataSetChanged();
    }

    public void clearSelectedPresetPoints()
    {
        selectedPresetPoints.clear();
    }

    @Override
    public int getCount() {
        // This is the slot count, not the number of stored points, so slots without a point still
        // get a row.
        return maxNumber;
    }

    public DevicePresetPoints getDevicePresetPoints(int position) {
        // Linear search for the point whose num is position + 1; position 4 finds num 5, and an
        // empty slot gives null.
        for (DevicePresetPoints points : prePositions) {
            if (points.num == (position + 1)) {
                return points;
            }
        }
        return null;
    }

    public int getIdleTime() {
        return mIdleTime;
    }


    @Override
    public Object getItem(int position) {

        // A position outside 0 to stored count minus 1 gives null. Inside that range, the point
        // with num position + 1 is returned, or else the stored point at index position; with
        // stored nums [3, 5] and position 1 there is no num 2, so the point at index 1 (num 5) is
        // returned.
        if (position < 0 || position >= prePositions.size()) return null;

        for (int j = 0; j < prePositions.size(); j++) {
            if (position == prePositions.get(j).num - 1) {
                return prePositions.get(j);
            }
        }
        return prePositions.get(position);


    }

    @Override
    public long getItemId(int position) {
        // The row id is the point's id, or 0 when getItem finds nothing.
        Object item = getItem(position);
        if (item == null)
            return 0;
        DevicePresetPoints info = (DevicePresetPoints) item;

        return info.id;
    }

    public String getMode() {
        return MODE_DIALOG;
    }

    public int getPrePositionState(int pos) {
        // Returns 2 for the watch slot, 1 for a slot with a stored point and 0 otherwise. The
        // watch check runs first, so the watch slot returns 2 even with no stored point; pos 2
        // with mWatchPosNumber 3 gives 2.
        int num = pos + 1;
        if (num == mWatchPosNumber) {
            return 2;
        }
        for (DevicePresetPoints points : prePositions) {
            if (points.num == num) {
                return 1;
            }
        }
        return 0;
    }

    public List<DevicePresetPoints> getPrePositions() {
        return prePositions;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public List<DevicePresetPoints> getSelectedPresetPoints() {
        return selectedPresetPoints;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_preposition_criuse, null);
        }
        SettingItemTextView items = (SettingItemTextView) convertView;
        // Colors, name and background are all set again on every bind because rows are recycled
        // and each slot looks different.
        boolean isPresetPoint = isPresetPosition(position);
        int number = position + 1;
        items.setNumber(String.valueOf(number));
        items.setRightArrow(com.welveto.custom.R.drawable.ic_brirolin_global_more);
        items.showContent(false);

        items.setNameColor(ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_black));
        items.setNumberColor(ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_black));
        if (isPresetPoint) {
            items.setBackgroundResource(R.drawable.shape_white_r10);
            // The watch slot shows the set label followed by the tip text in parentheses.
            if (mWatchPosNumber != -1 && mWatchPosNumber == number) {
                items.setName(ResourcesUtil.getString(com.welveto.custom.R.string.device_function_setting) + "(" +
                        ResourcesUtil.getString(com.welveto.custom.R.string.txt_preposition_tip) + ")");
            } else {
                items.setName(com.welveto.custom.R.string.device_function_setting);
            }
        } else {
            items.setName(com.welveto.custom.R.string.device_function_no_setting);
            items.setBackgroundResource(R.drawable.shape_gray_r10);
        }


        items.getRightArrow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mPrePositionListener != null)
                    mPrePositionListener.click(position);
            }
        });


        return convertView;
    }

    public int getWatchPosNumber() {
        return mWatchPosNumber;
    }

    public boolean isEditEnable() {
        return isEditEnable;
    }

    /**
     * Takes the 1-based num itself, unlike the lookups that take a row position.
     */
    public boolean isExistDevicePresetPoints(int number) {
        for (DevicePresetPoints points : prePositions) {
            if (points.num == number) {
                return true;
            }
        }
        return false;
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(String tgfDeviceUID) {
        // Appends the points loaded for the device UID to the current list without clearing it
        // first; a null result leaves the list and the UI unchanged.
        List<DevicePresetPoints> tempPrePositions = ObjectBoxUtil.getDevicePresetPoints(tgfDeviceUID);
        if (tempPrePositions != null) {
            prePositions.addAll(tempPrePositions);
            notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setEditEnable(boolean editEnable) {
        isEditEnable = editEnable;
        // Entering edit mode resets the selected position to -1.
        if (editEnable) {
            mSelectPosition = -1;
        }
        notifyDataSetChanged();
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setWatchPosInfo(int watchPosNumber, int idleTime) {
        //看门狗没有值变化，不更新UI
        if (mWatchPosNumber == watchPosNumber)
            return;
        // Because of the early return above, a call with the same watch number but a new idle time
        // does not store that idle time.
        mWatchPosNumber = watchPosNumber;
        mIdleTime = idleTime;
        notifyDataSetChanged();
    }

    public final boolean isPresetPosition(int position) {
        TGLog.d(TAG, "position = " + position);
        // True when a stored point has num position + 1, the same mapping getView uses for the row
        // label; each compared num is logged.
        for (int i = 0; i < prePositions.size(); i++) {
            TGLog.d(TAG, "prePositions.get(i).num = " + prePositions.get(i).num);
            if (position == prePositions.get(i).num - 1) {
                return true;
            }
        }
        return false;
    }

    public void setData(List<DevicePresetPoints> devicePresetPointsList) {
        // Replaces the stored points with the given list, whereas setData(String) appends.
        prePositions.clear();
        prePositions.addAll(devicePresetPointsList);
        notifyDataSetChanged();
    }
}
