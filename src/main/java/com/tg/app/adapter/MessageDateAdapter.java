/*
 * Shows a row of date items, each with a day-of-month taken from the date string and a weekday.
 * The item at selectedDay is drawn on a highlight background in white. The other items are grey
 * and dimmed unless their status is 1. Tapping an item makes it the selection, tells the listener
 * only if the listener allows scrolling, and redraws every item.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.app.view.recyclerwheel.WheelData;

import java.util.List;

public class MessageDateAdapter extends RecyclerView.Adapter<MessageDateAdapter.MessageDateViewHolder> {

    private List<WheelData> wheelDataList;
    private Context context;

    /**
     * An adapter position. As an int field it starts at 0, so the first item is highlighted until
     * a value is set.
     */
    private int selectedDay;

    /**
     * Stores the position without a refresh. Callers must notify the adapter to redraw.
     */
    public void setSelectedDay(int selectedDay) {
        this.selectedDay = selectedDay;
    }

    public MessageDateAdapter(List<WheelData> wheelDataList) {
        this.wheelDataList = wheelDataList;
    }

    /**
     * canScrolled acts as a gate: when it returns false, the tap still moves the highlight but
     * onClick is not called.
     */
    public interface OnDateItemListener {
        void onClick(int pos);

        boolean canScrolled();
    }

    private OnDateItemListener onDateItemListener;

    public void setOnDateItemListener(OnDateItemListener onDateItemListener) {
        this.onDateItemListener = onDateItemListener;
    }

    @Override
    public MessageDateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept for looking up colors during binding. RecyclerView creates
        // a holder before binding it, so context is set before it is used.
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_message_date_item, parent, false);
        return new MessageDateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageDateViewHolder holder, final int position) {

        final WheelData wheelData = wheelDataList.get(position);
        holder.dateText.setText(wheelData.date);
        // Keeps everything from index 8 on. For a 10-character date this leaves the last 2
        // characters. A date shorter than 8 characters would throw.
        holder.dateText.setText(wheelData.date.substring(8));
        holder.weekDayText.setText(wheelData.week);
        // The dot is hidden for every item, whichever background it is given below.
        holder.dotView.setVisibility(View.GONE);
        if (selectedDay == position) {
            // Alpha is reset to 1 for the selected item because a recycled holder may still carry
            // the 0.3 dimming.
            holder.bgLayout.setAlpha(1.0f);
            holder.bgLayout.setBackgroundResource(R.mipmap.message_date_bg);
            holder.dateText.setTextColor(Color.WHITE);
            holder.weekDayText.setTextColor(Color.WHITE);
            holder.dotView.setBackgroundResource(R.drawable.shape_playback_date_dot_white);
        } else {
            holder.bgLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.weekDayText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
            holder.dateText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
            holder.dotView.setBackgroundResource(R.drawable.shape_playback_date_dot);
            // Only status 1 shows at full opacity. Any other value dims the item to 0.3.
            if (wheelData.status == 1) {
                holder.bgLayout.setAlpha(1.0f);
            } else {
                holder.bgLayout.setAlpha(0.3f);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the listener check, so it changes even when the
                // listener is absent or refuses.
                selectedDay = position;
                if (onDateItemListener != null && onDateItemListener.canScrolled()) {
                    onDateItemListener.onClick(position);
                }
                // A full refresh is needed so the previous item loses its highlight along with the
                // new one gaining it.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return wheelDataList == null ? 0 : wheelDataList.size();
    }

    public class MessageDateViewHolder extends RecyclerView.ViewHolder {
        LinearLayout bgLayout;
        TextView dateText;
        TextView weekDayText;
        View dotView;

        public MessageDateViewHolder(View itemView) {
            super(itemView);
            bgLayout = itemView.findViewById(R.id.ll_playback_date_item_bg);
            weekDayText = itemView.findViewById(R.id.tv_playback_date_week);
            dateText = itemView.findViewById(R.id.tv_playback_date_day);
            dotView = itemView.findViewById(R.id.playback_date_dot);
        }
    }

}
