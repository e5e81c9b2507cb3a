/*
 * Shows a list of selectable days, each item giving the day part of WheelData.date and its week
 * label. onCreateViewHolder stores the parent's context and picks a dark or normal item layout.
 * onBindViewHolder colours each item from selectedPosition, darkMode, highlighted and the item's
 * status. A click runs selectItem, which moves the selection, asks the OnDateItemListener and
 * rebinds every item. context is set only in onCreateViewHolder, so binding relies on RecyclerView
 * creating a holder before it binds one.
 */
package com.tg.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.tg.data.http.entity.WheelData;

import java.util.List;

/**
 * 年月日
 */
public class MessageDateAdapter extends RecyclerView.Adapter<MessageDateAdapter.MessageDateViewHolder> {

    /**
     * Set from the parent view in onCreateViewHolder and null until the first holder is created.
     */
    public Context context;
    public final List<WheelData> dates;
    /**
     * Index of the selected item; it starts at 0, so the first day is selected until changed.
     */
    public int selectedPosition;
    public OnDateItemListener listener;
    public boolean darkMode = false; // 是否为暗黑样式
    /**
     * Only changes the final colour of an unselected item in dark mode whose status is 1: black
     * when set, gray otherwise.
     */
    public boolean highlighted; // 是否高亮显示未选中项
    public void setOnDateItemListener(OnDateItemListener listener) {
        this.listener = listener;
    }

    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }

    public MessageDateAdapter(List<WheelData> dates) {
        this.dates = dates;
    }

    public MessageDateAdapter(List<WheelData> dates, boolean darkMode) {
        this.dates = dates;
        this.darkMode = darkMode;
    }
    public MessageDateAdapter(List<WheelData> dates, boolean darkMode, boolean highlighted) {
        this.dates = dates;
        this.darkMode = darkMode;
        this.highlighted = highlighted;
    }
    /**
     * Only stores the index; the caller must notify the adapter for the selection to show.
     */
    public void setSelectedDay(int day) {
        selectedPosition = day;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageDateViewHolder holder, @SuppressLint("RecyclerView") int position) {
        WheelData wheelData = dates.get(position);
        holder.dateText.setText(wheelData.date);
        // Shows the date text from index 8 onward, so date must have at least eight characters; a
        // ten-character value ending in two day digits shows just those two digits.
        holder.dateText.setText(wheelData.date.substring(8));
        holder.weekDayText.setText(wheelData.week);
        holder.dotView.setVisibility(View.GONE);

        // The selected item shows the shadow background, with white text in dark mode and black
        // text otherwise.
        if (selectedPosition == position) { //选中状态
            holder.bgLayout.setVisibility(View.VISIBLE);
            if (darkMode) {
                holder.dateText.setTextColor(context.getResources().getColor(R.color.white));
                holder.weekDayText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.dateText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_black));
                holder.weekDayText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_black));
            }
            holder.dotView.setBackgroundResource(com.tg.message.R.drawable.shape_playback_date_dot_white);
        } else {
            holder.bgLayout.setVisibility(View.GONE);
            if (darkMode) {
                holder.weekDayText.setTextColor(context.getResources().getColor(highlighted ? R.color.global_customize_fixed_color_black : R.color.global_customize_fixed_color_gray));
                holder.dateText.setTextColor(context.getResources().getColor(highlighted ? R.color.global_customize_fixed_color_black : R.color.global_customize_fixed_color_gray));
            } else {
                holder.weekDayText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
                holder.dateText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
            }
            holder.dotView.setBackgroundResource(com.tg.message.R.drawable.shape_playback_date_dot);
            // The status sets the final unselected colours and overrides those set just above.
            // With status 1 the text is gray in dark mode unless highlighted, and black otherwise;
            // with any other status it is gray in dark mode and dark gray in light mode.
            if (wheelData.status == 1) {
                //暗黑样式，并且非高亮显示
                if (darkMode && !highlighted) {
                    holder.weekDayText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_gray));
                    holder.dateText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_gray));
                } else {
                    holder.weekDayText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_black));
                    holder.dateText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_black));
                }
            } else {
                if (darkMode) {
                    holder.weekDayText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_gray));
                    holder.dateText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_gray));
                } else {
                    holder.weekDayText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
                    holder.dateText.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
                }
            }
        }
        // The bound position is captured here; selectItem calls notifyDataSetChanged, so every row
        // is rebound and takes its current position again.
        holder.itemView.setOnClickListener(v -> selectItem(position, v));

    }

    @NonNull
    @Override
    public MessageDateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // darkMode is read only when holders are created, so changing it later leaves existing
        // items in their old layout.
        int itemLayoutId = darkMode ? com.tg.message.R.layout.layout_message_date_item_for_message_activity : com.tg.message.R.layout.layout_message_date_item;
        View view = LayoutInflater.from(context)
                .inflate(itemLayoutId, parent, false);
        MessageDateViewHolder vh = new MessageDateViewHolder(view);
        //适配不同皮肤
        if (darkMode) {
            try {
                //阴影透明度改30%
                int color = Integer.parseInt("4D" + Integer.toHexString(parent.getContext().getResources().getColor(R.color.global_customize_main_color)).substring(2, 8), 16);
                vh.bgLayout.setShadowColor(color);
            } catch (Exception ignored) {
            }
        }
        return vh;
    }

    /**
     * The selection always moves and all items are redrawn, but listener.onClick runs only when
     * canScrolled returns true; with no listener, only the highlight changes.
     */
    private void selectItem(int position, View view) {
        selectedPosition = position;
        if (listener != null) {
            boolean canScrolled = listener.canScrolled();
            if (canScrolled) {
                listener.onClick(position);
            }
        }
        notifyDataSetChanged();
    }

    public class MessageDateViewHolder extends RecyclerView.ViewHolder {
        ShadowLayout bgLayout;
        TextView weekDayText;
        TextView dateText;
        View dotView;

        public MessageDateViewHolder(@NonNull View itemView) {
            super(itemView);
            bgLayout = itemView.findViewById(com.tg.message.R.id.yc_shadow_layout);
            weekDayText = itemView.findViewById(com.tg.message.R.id.tv_playback_date_week);
            dateText = itemView.findViewById(com.tg.message.R.id.tv_playback_date_day);
            dotView = itemView.findViewById(com.tg.message.R.id.playback_date_dot);
        }
    }

    /**
     * canScrolled is checked before each onClick and decides whether the click is passed on.
     */
    public interface OnDateItemListener {
        void onClick(int position);

        boolean canScrolled();
    }
}
