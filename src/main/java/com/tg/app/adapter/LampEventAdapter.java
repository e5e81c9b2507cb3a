/*
 * Binds LampEventMessageBean events to RecyclerView cards. Each card shows a Glide-loaded
 * thumbnail, a start-to-end time span, a highlighted background for the selected card, and a
 * sample label while serviceState is false. A click goes through dispatchItemClick to the
 * OnItemListener as a position. The host moves the highlight with setSelected, which redraws every
 * row. Thumbnails are cleared when a card is recycled, so a reused card does not receive a stale
 * image.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.DateUtil;
import com.tg.app.R;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.LampEventMessageBean;

import java.util.List;

public class LampEventAdapter extends RecyclerView.Adapter<LampEventAdapter.LampEventViewHolder> {
    public static final String TAG = "PlaybackEventAdapter";
    public Context context;
    public List<LampEventMessageBean> messages;
    public OnItemListener itemListener;
    /**
     * Position drawn with the selected background, where -1 means none. setSelected changes it and
     * rebinds all rows.
     */
    public int selectedPosition = -1;
    public DeviceItem device;
    public boolean serviceState;
    public int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;

    }
    public int type;

    public LampEventAdapter(Context context, List<LampEventMessageBean> messageBeans) {
        this.messages = messageBeans;
        this.context = context;
    }

    /**
     * Forwards only the position; the clicked view is ignored. Nothing happens while no listener
     * is set.
     */
    private void dispatchItemClick(int position, View view) {
        if (itemListener != null) {
            itemListener.onClick(position);
        }
    }

    /**
     * 获取子项数量
     * @return int
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    /**
     * 重用外观
     * @param holder
     */
    @Override
    public void onViewRecycled(@NonNull LampEventViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending Glide load into this thumbnail so it cannot land on the card after
        // the card is bound to another event.
        if (holder.thumbnail != null) {
            Glide.with(context).clear(holder.thumbnail);
        }
    }

    public void setType(int type){
        this.type = type;
    }
    public void setDevice(DeviceItem deviceItem){
        this.device = deviceItem;
    }
    public void setDeviceItem(DeviceItem deviceItem){
        this.device = deviceItem;
    }

    /**
     * 绑定外观
     * @param holder
     * @param position 位置
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull LampEventViewHolder holder, int position) {
        LampEventMessageBean event = messages.get(position);
        try {
            // The same image serves as placeholder and error image. Any exception from the request
            // is printed and the rest of the card is still bound.
            Glide.with(context).load(event.getImage_path())
                    .apply(new RequestOptions().error(R.mipmap.virtual).placeholder(R.mipmap.virtual)).into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String timeTotal;
        // Duration in whole seconds. Each timestamp is divided by 1000 before subtracting, so both
        // are truncated separately: 1999 to 5001 gives 5 - 1 = 4.
        long start = (event.getEnd_ts() / 1000) - (event.getStart_ts() / 1000);
        if (start < 60) {
            timeTotal = ResourcesUtil.getString(com.welveto.custom.R.string.txt_sduty_total_time_pre) + start + ResourcesUtil.getString(com.welveto.custom.R.string.second);
        } else {
            // For 3725 s: m = 62, h = 1, and s = 62 % 60 = 2. Despite its name, s holds leftover
            // minutes, not seconds.
            long m = start / 60;
            long h = m / 60;
            long s = m % 60;
            // With hours present, the format string gets h and the leftover minutes. Otherwise
            // only whole minutes appear and remaining seconds are dropped, so 125 s shows 2.
            if (h > 0) {
                timeTotal = String.format(ResourcesUtil.getString(com.welveto.custom.R.string.txt_lamp_sduty_total_time), h, s);
            } else {
                timeTotal = ResourcesUtil.getString(com.welveto.custom.R.string.txt_sduty_total_time_pre) + s + ResourcesUtil.getString(com.welveto.custom.R.string.dialog_week_time_minute);
            }
        }
        holder.nameText.setText(timeTotal);

        String timeSpan = DateUtil.getMinStrToTime(event.getStart_ts()) + " - " + DateUtil.getMinStrToTime(event.getEnd_ts());
        holder.totalTime.setText(timeSpan);
        // The duration text is built and set, but its view is then hidden, so only the time span
        // is visible.
        holder.nameText.setVisibility(View.GONE);

        // The lambda captures the position passed to this bind, so a click reports the position
        // from the card's latest bind.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(position, v));

        if (selectedPosition == position) {
            holder.root.setBackgroundResource(com.welveto.custom.R.drawable.lamp_study_video_background_select);
        } else {
            holder.root.setBackgroundResource(com.welveto.custom.R.drawable.lamp_study_video_background);
        }
        // setServiceState does not refresh rows, so a new state shows only on the next bind.
        if (!serviceState){
            holder.sampleText.setVisibility(View.VISIBLE);
        }else {
            holder.sampleText.setVisibility(View.GONE);
        }

    }


    @SuppressLint("NotifyDataSetChanged")
    public void setSelected(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LampEventAdapter.LampEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the card takes its layout params
        // from the RecyclerView, which attaches it itself.
        @SuppressLint("InflateParams") View itemView = LayoutInflater.from(context).inflate(R.layout.lamp_event_view, parent, false);
        return new LampEventAdapter.LampEventViewHolder(itemView);
    }

    public void setListener(OnItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setServiceState(boolean serviceState) {
        this.serviceState = serviceState;
    }

    public static class LampEventViewHolder extends RecyclerView.ViewHolder {
        public TextView totalTime, nameText,sampleText;
        public SelectableRoundedImageView thumbnail;
        public RelativeLayout root;

        public LampEventViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rel_playback_event_view);
            totalTime = itemView.findViewById(R.id.tv_playback_event_view_time_total);
            thumbnail = itemView.findViewById(R.id.iv_playback_event_view);
            nameText = itemView.findViewById(R.id.tv_playback_event_view_name);
            sampleText = itemView.findViewById(R.id.tv_item_sample);
        }
    }

    public interface OnItemListener {
        void onClick(int position);
    }
}
