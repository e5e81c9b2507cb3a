package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.DateUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tg.app.R;
import com.tg.data.http.entity.LampEventMessageBean;

import java.util.List;

/**
 * The event list of a passive doorbell / lock bell (the device pushes a snapshot, or a clip on a
 * paid plan, each time it is rung or sees motion). A row shows the snapshot, the event name
 * (with its icon) and the time; the selected row is highlighted. The list is the fragment's own:
 * it notifies after changing it.
 */
public class DoorBellEventAdapter extends RecyclerView.Adapter<DoorBellEventAdapter.EventViewHolder> {
    private final Context context;
    private final List<LampEventMessageBean> messages;
    private OnItemListener itemListener;
    private int selectedPosition = -1;

    public interface OnItemListener {
        void onClick(int position);
    }

    public DoorBellEventAdapter(Context context, List<LampEventMessageBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setListener(OnItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /** Highlights {@code position} (-1 for none); both the old and new rows are redrawn. */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_door_bell_event_item, parent, false);
        return new EventViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        LampEventMessageBean event = messages.get(position);
        try {
            Glide.with(context).load(event.getImage_path())
                    .apply(new RequestOptions().error(R.mipmap.virtual).placeholder(R.mipmap.virtual))
                    .into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (holder.icon != null) {
            if (TextUtils.isEmpty(event.getTag_icon())) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                Glide.with(context).load(event.getTag_icon()).into(holder.icon);
            }
        }
        String name = !TextUtils.isEmpty(event.getTag_msg()) ? event.getTag_msg() : event.getTag_name();
        holder.name.setText(name == null ? "" : name);
        holder.time.setText(DateUtil.getMinStrToTime(event.getStart_ts()));

        holder.root.setBackgroundResource(selectedPosition == position
                ? com.welveto.custom.R.drawable.lamp_study_video_background_select
                : com.welveto.custom.R.drawable.lamp_study_video_background);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && itemListener != null) {
                itemListener.onClick(pos);
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull EventViewHolder holder) {
        super.onViewRecycled(holder);
        // A late image for the previous row must not land in the reused one.
        Glide.with(context).clear(holder.thumbnail);
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {
        final View root;
        final TextView time;
        final TextView name;
        final ImageView icon;
        final ImageView thumbnail;

        EventViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            time = itemView.findViewById(R.id.doorbell_event_item_datetime);
            name = itemView.findViewById(R.id.doorbell_event_item_name);
            icon = itemView.findViewById(R.id.doorbell_event_item_image);
            thumbnail = itemView.findViewById(R.id.iv_doorbell_event_view);
        }
    }
}
