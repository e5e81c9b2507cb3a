/*
 * Renders WheelData days as selectable playback date cells and highlights the cell whose position
 * equals selectedDay. onCreateViewHolder stores the parent's Context in a field, and
 * onBindViewHolder uses it for the today/yesterday strings and the normal text colour. Tapping a
 * cell sets selectedDay to its position, reports that position to OnDateItemListener, then rebinds
 * every cell so the old and new selections repaint. An unselected day is fully opaque when its
 * status is 1 and dimmed to 30% otherwise.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.tg.data.http.entity.WheelData;

import java.util.List;

public class PlaybackDateAdapter extends RecyclerView.Adapter<PlaybackDateAdapter.PlaybackDateViewHolder> {
    /**
     * Stays null until set. Taps still move the selection without it; only the callback is
     * skipped.
     */
    public OnDateItemListener dateItemListener = null;
    /**
     * An index into wheelDataList, not a day of the month. The default 0 selects the first cell.
     */
    public int selectedDay = 0;
    public List<WheelData> wheelDataList;
    /**
     * Assigned in onCreateViewHolder. Binding reads it, which works because RecyclerView creates a
     * holder before binding one.
     */
    public Context context;

    public PlaybackDateAdapter(List<WheelData> wheelDataList) {
        this.wheelDataList = wheelDataList;
    }

    @Override
    public int getItemCount() {
        return wheelDataList == null ? 0 : wheelDataList.size();
    }

    public void setOnDateItemListener(OnDateItemListener dateItemListener) {
        this.dateItemListener = dateItemListener;
    }

    public void setSelectedDay(int day) {
        // Does not notify, so the highlight moves only when the caller refreshes the adapter.
        this.selectedDay = day;
    }

    @Override
    public void onBindViewHolder(@NonNull PlaybackDateViewHolder holder, int position) {
        WheelData message = wheelDataList.get(position);
        holder.dateText.setText(message.date);
        // The localized today and yesterday labels are shown in full. Any other date string shows
        // only the text from index 8 onward, so a 10-character value keeps its last 2 characters.
        if (TextUtils.equals(message.date, context.getString(R.string.playback_today)) || TextUtils.equals(message.date, context.getString(R.string.playback_yesterday))) {
            holder.dateText.setText(message.date);
        } else {
            holder.dateText.setText(message.date.substring(8));
        }
        holder.weekDayText.setText(message.week);
        // The dot is hidden on every bind. The branches below still give it a white or normal
        // background, which shows only if something else makes it visible.
        holder.dotView.setVisibility(View.GONE);
        if (selectedDay == position) {
            // Opacity goes back to 1 for the selected cell because a reused holder may still hold
            // 0.3 from an unselected bind.
            holder.bgLayout.setAlpha(1.0f);
            holder.bgLayout.setBackgroundResource(com.tg.app.R.drawable.shape_playback_date_selected);
            holder.dateText.setTextColor(Color.WHITE);
            holder.weekDayText.setTextColor(Color.WHITE);
            holder.dotView.setBackgroundResource(com.tg.message.R.drawable.shape_playback_date_dot_white);
        } else {
            holder.bgLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.weekDayText.setTextColor(context.getResources().getColor(R.color.playback_date_normal));
            holder.dateText.setTextColor(context.getResources().getColor(R.color.playback_date_normal));
            holder.dotView.setBackgroundResource(com.tg.message.R.drawable.shape_playback_date_dot);

            // Only status 1 keeps an unselected day fully opaque; any other value dims it to 0.3.
            if (message.status == 1) {
                holder.bgLayout.setAlpha(1.0f);
            } else {
                holder.bgLayout.setAlpha(0.3f);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedDay is updated before the callback so the listener sees the new
                // selection. notifyDataSetChanged then rebinds every cell, which moves the
                // highlight.
                selectedDay = position;
                if (dateItemListener != null) {
                    dateItemListener.onClick(position);
                }
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public PlaybackDateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored for onBindViewHolder, which needs it for strings and colours.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(com.tg.app.R.layout.layout_playback_date_item, parent, false);
        PlaybackDateViewHolder playbackDateViewHolder = new PlaybackDateViewHolder(view);
        return playbackDateViewHolder;
    }

    public class PlaybackDateViewHolder extends RecyclerView.ViewHolder {
        LinearLayout bgLayout;
        TextView weekDayText;
        TextView dateText;
        View dotView;

        public PlaybackDateViewHolder(@NonNull View itemView) {
            super(itemView);
            bgLayout = itemView.findViewById(com.tg.app.R.id.ll_playback_date_item_bg);
            weekDayText = itemView.findViewById(com.tg.app.R.id.tv_playback_date_week);
            dateText = itemView.findViewById(com.tg.app.R.id.tv_playback_date_day);
            dotView = itemView.findViewById(com.tg.app.R.id.playback_date_dot);
        }
    }

    /**
     * Receives the position of the tapped cell, which has already become selectedDay.
     */
    public interface OnDateItemListener {
        void onClick(int position);
    }
}
