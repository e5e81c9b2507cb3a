package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.welveto.custom.base.SettingData;

import java.util.List;

/**
 * The suggested device names on the "name your device" step of the hotspot add flow (living
 * room, door, ...). A row shows the name with a check mark on the chosen one (flag 1); tapping a
 * row reports its position, and the page puts the name into the edit box and moves the flag.
 * The list is the page's own: it notifies after changing it.
 */
public class SetNameAdapter extends RecyclerView.Adapter<SetNameAdapter.NameViewHolder> {
    private final List<SettingData> dataList;
    private final Context context;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public SetNameAdapter(List<SettingData> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @NonNull
    @Override
    public NameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_binding_name_builtin, parent, false);
        return new NameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NameViewHolder holder, int position) {
        SettingData data = dataList.get(position);
        holder.name.setText(data.getName());
        boolean checked = data.getFlag() == 1;
        holder.checked.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setSelected(checked);
        // No divider under the last name.
        if (holder.splitLine != null) {
            holder.splitLine.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                onItemClickListener.onItemClick(pos);
            }
        });
    }

    static class NameViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView checked;
        final View splitLine;

        NameViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            checked = itemView.findViewById(R.id.checked);
            splitLine = itemView.findViewById(R.id.split_line);
        }
    }
}
