/*
 * Feeds a list popup with playback speed labels, one row per array entry, and paints the row whose
 * label equals currentSpeed in the highlight color and every other row white. Rows are recycled
 * through a holder kept in the view tag. setCurrent only stores the value, so the caller must
 * refresh the list to repaint it.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.app.R;

public class PlaybackSpeedAdapter extends BaseAdapter {

    public String[] speeds;
    public String currentSpeed;

    public PlaybackSpeedAdapter(String[] titles) {
        this.speeds = titles;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of failing.
        return speeds == null ? 0 : speeds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the label string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        PlaybackSpeedViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_popwindow_playback_speed_item, parent, false);

            holder = new PlaybackSpeedViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_playback_speed_item);
            convertView.setTag(holder);
        } else {
            holder = (PlaybackSpeedViewHolder) convertView.getTag();
        }
        // An empty label skips both text and color, so a recycled row keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(speeds[position])) {
            holder.textView.setText(speeds[position]);
            if (TextUtils.equals(speeds[position], currentSpeed)) {
                holder.textView.setTextColor(context.getResources().getColor(com.welveto.custom.R.color.playback_speed_select_color));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(com.welveto.custom.R.color.white));
            }
        }
        return convertView;
    }
    public class PlaybackSpeedViewHolder {
        public TextView textView;
    }

    public void setCurrent(String speed) {
        this.currentSpeed = speed;
    }
}
