/*
 * Binds a list of DeviceBellBean sound entries into RecyclerView rows. Each row shows a
 * description, a play image and, when the entry has a non-empty name, a voice icon. Entries with a
 * negative id and a name also show a delete button. Taps are passed on by adapter position to one
 * OnAlarmClickListener: the delete button goes to onItemDel and the whole row goes to onItemCheck.
 * getItemViewType sorts positions into only, first, middle or tail, but onCreateViewHolder
 * inflates the same layout for every type. setCheckID stores checkId and redraws every row, yet
 * binding does not read checkId.
 */
package com.tg.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.module.commonui.R;
import com.tg.data.http.entity.DeviceBellBean;

import java.util.List;

public class PetSoundAdapter extends RecyclerView.Adapter<PetSoundAdapter.AlarmViewHolder> {
    /**
     * View type values returned by getItemViewType. LIST_ONLY is tested before any position check,
     * so a one-item list gets 3, not 0.
     */
    public static final int LIST_ONLY = 3;
    public static final int LIST_FIRST = 0;
    public static final int LIST_MID = 1;
    public static final int LIST_TAIL = 2;
    public static final String ALARM_DEFAULT = "0";
    public List<DeviceBellBean> beanList;
    public OnAlarmClickListener listener;
    public String checkId;

    public PetSoundAdapter(List<DeviceBellBean> deviceBellBeans) {
        beanList = deviceBellBeans;
    }

    private void onDeleteClick(int position, View view) {
        if (listener != null) {
            listener.onItemDel(position);
        }
    }

    private void onCheckClick(int position, View view) {
        if (listener != null) {
            listener.onItemCheck(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before data arrives.
        return beanList == null ? 0 : beanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (beanList != null) {
            // Example with size 4: position 0 gives LIST_FIRST, position 3 gives LIST_TAIL, and
            // positions 1 and 2 give LIST_MID. With size 1 every position gives LIST_ONLY. A null
            // list falls through to LIST_MID.
            if (beanList.size() == 1) {
                return LIST_ONLY;
            }
            if (position == 0) {
                return LIST_FIRST;
            }
            if (position == beanList.size() - 1) {
                return LIST_TAIL;
            }
        }
        return LIST_MID;
    }

    public void setCheckID(String checkId) {
        this.checkId = checkId;
        // Redraws every visible row, since the change can affect any row.
        notifyDataSetChanged();
    }

    /**
     * Only swaps the list reference and does not notify, so the caller must notify the adapter
     * before rows refresh.
     */
    public void setDeviceBellBeanList(List<DeviceBellBean> beanList) {
        this.beanList = beanList;
    }

    public void setOnAlarmClickListener(OnAlarmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position) {
        DeviceBellBean deviceBellBean = beanList.get(position);
        holder.tvTitle.setText(deviceBellBean.getDescription());
        // Visibility and image are set again on every bind because holders are reused and may
        // still carry another entry's state.
        holder.ivPlay.setVisibility(View.VISIBLE);
        holder.ivPlay.setImageResource(R.mipmap.alarm_play);
        boolean showVoiceIcon = deviceBellBean.getName() != null && !deviceBellBean.getName().isEmpty();
        holder.voiceIcon.setVisibility(showVoiceIcon ? View.VISIBLE : View.GONE);

        // The id string is parsed as an int. Ids of 0 or more never show the delete button. A
        // negative id shows it only when the name is non-empty: id "-2" with name "a" shows it,
        // while id "5" hides it.
        if (Integer.parseInt(deviceBellBean.getId()) >= 0) {
            holder.btnCustom.setVisibility(View.GONE);
        } else {
            boolean showDelIcon = deviceBellBean.getName() != null && !deviceBellBean.getName().isEmpty();
            holder.btnCustom.setVisibility(showDelIcon ? View.VISIBLE : View.GONE);
        }
        // Both lambdas capture the position at bind time, and listeners receive that value.
        holder.btnCustom.setOnClickListener(v -> onDeleteClick(position, v));
        holder.itemView.setOnClickListener(v -> onCheckClick(position, v));
    }

    @NonNull
    @Override
    public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = com.tg.app.R.layout.layout_pet_sound_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AlarmViewHolder(view);
    }

    public static class AlarmViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivPlay, btnCustom, voiceIcon;

        public AlarmViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(com.tg.app.R.id.tv_alarm_item_title);
            ivPlay = itemView.findViewById(com.tg.app.R.id.iv_alarm_item_play);
            btnCustom = itemView.findViewById(com.tg.app.R.id.btn_alert_sound_custom);
            voiceIcon = itemView.findViewById(com.tg.app.R.id.voiceIcon);
        }
    }

    /**
     * Both callbacks receive the adapter position of the tapped row; the caller maps it back to
     * its own list.
     */
    public interface OnAlarmClickListener {
        void onItemDel(int position);
        void onItemCheck(int position);
    }
}
