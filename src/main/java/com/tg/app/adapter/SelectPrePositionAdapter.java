package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tg.app.R;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.zaldefen.view.SettingItemTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset points a cruise track visits, in visiting order. Each row shows the point's number
 * in the track and its name; its arrow asks the listener to remove it.
 */
public class SelectPrePositionAdapter extends BaseAdapter {
    private final Context context;
    private final PrePositionAdapter.PrePositionListener listener;
    private final List<Integer> numbers = new ArrayList<>();
    private final List<DevicePresetPoints> presetPoints = new ArrayList<>();

    public SelectPrePositionAdapter(Context context, PrePositionAdapter.PrePositionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** prePosition is the track's comma-separated point numbers, e.g. "3,5". */
    @SuppressLint("NotifyDataSetChanged")
    public void setData(String prePosition, String uuid) {
        numbers.clear();
        if (!TextUtils.isEmpty(prePosition)) {
            for (String part : prePosition.split(",")) {
                try {
                    numbers.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                    // A malformed entry is skipped.
                }
            }
        }
        presetPoints.clear();
        List<DevicePresetPoints> stored = ObjectBoxUtil.getDevicePresetPoints(uuid);
        if (stored != null) {
            presetPoints.addAll(stored);
        }
        notifyDataSetChanged();
    }

    /** Appends a point; a point already in the track is refused. */
    public boolean addData(int num) {
        if (numbers.contains(num)) {
            return false;
        }
        numbers.add(num);
        notifyDataSetChanged();
        return true;
    }

    public void remove(int position) {
        numbers.remove(position);
        notifyDataSetChanged();
    }

    /** The track's point numbers, comma-separated. */
    public String getPrePosition() {
        return TextUtils.join(",", numbers);
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return numbers.get(position);
    }

    private String nameOf(int num) {
        for (DevicePresetPoints point : presetPoints) {
            if (point.num == num && !TextUtils.isEmpty(point.name)) {
                return point.name;
            }
        }
        return ResourcesUtil.getString(com.welveto.custom.R.string.message_play_address) + num;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_preposition_criuse, null);
        }
        SettingItemTextView item = (SettingItemTextView) convertView;
        item.setNumber(String.valueOf(position + 1));
        item.setName(nameOf(numbers.get(position)));
        item.showContent(false);
        item.setRightArrow(com.welveto.custom.R.drawable.ic_brirolin_global_more);
        item.getRightArrow().setOnClickListener(v -> {
            if (listener != null) {
                listener.click(position);
            }
        });
        return convertView;
    }
}
