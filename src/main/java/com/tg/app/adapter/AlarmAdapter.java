package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.data.http.entity.DeviceBellBean;

import java.util.List;

/**
 * Lists the alarm sounds a device can play. The row whose id is the checked id shows as selected;
 * a row can be played, and recorded sounds (negative ids) can be deleted.
 */
public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder> {
    public List<DeviceBellBean> beanList;
    /** Where the list is shown, e.g. "device_alarm"; kept for the rows' behaviour per page. */
    public final String from;
    public OnAlarmClickListener listener;
    public String checkId;

    public AlarmAdapter(List<DeviceBellBean> deviceBellBeans, String from) {
        this.beanList = deviceBellBeans;
        this.from = from;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setCheckID(String checkId) {
        this.checkId = checkId;
        notifyDataSetChanged();
    }

    /** Swaps the list without notifying; the caller refreshes. */
    public void setDeviceBellBeanList(List<DeviceBellBean> beanList) {
        this.beanList = beanList;
    }

    public void setOnAlarmClickListener(OnAlarmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return beanList == null ? 0 : beanList.size();
    }

    @NonNull
    @Override
    public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_alarm_item, parent, false);
        return new AlarmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position) {
        DeviceBellBean bean = beanList.get(position);
        holder.tvTitle.setText(bean.getDescription());
        boolean checked = TextUtils.equals(checkId, bean.getId());
        holder.itemView.setSelected(checked);
        holder.tvTitle.setSelected(checked);
        if (holder.voiceIcon != null) {
            holder.voiceIcon.setVisibility(TextUtils.isEmpty(bean.getName()) ? View.GONE : View.VISIBLE);
        }
        if (holder.btnCustom != null) {
            boolean recorded = isRecorded(bean);
            holder.btnCustom.setVisibility(recorded ? View.VISIBLE : View.GONE);
            holder.btnCustom.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemDel(holder.getBindingAdapterPosition());
                }
            });
        }
        if (holder.ivPlay != null) {
            holder.ivPlay.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemPlayClick(holder.getBindingAdapterPosition());
                }
            });
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemCheck(holder.getBindingAdapterPosition());
            }
        });
    }

    /** Sounds the user recorded have negative ids. */
    private static boolean isRecorded(DeviceBellBean bean) {
        try {
            return Integer.parseInt(bean.getId()) < 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static class AlarmViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final ImageView ivPlay;
        final ImageView btnCustom;
        final ImageView voiceIcon;

        public AlarmViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_alarm_item_title);
            ivPlay = itemView.findViewById(R.id.iv_alarm_item_play);
            btnCustom = itemView.findViewById(R.id.btn_alert_sound_custom);
            voiceIcon = itemView.findViewById(R.id.voiceIcon);
        }
    }

    public interface OnAlarmClickListener {
        void onItemCheck(int position);

        void onItemPlayClick(int position);

        void onItemDel(int position);
    }
}
