package com.tg.app.adapter;

import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;

import java.util.List;

/**
 * The devices found as Wi-Fi hotspots while adding a device, one row per hotspot name.
 */
public class ApDeviceAdapter extends RecyclerView.Adapter<ApDeviceAdapter.ApViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    protected final List<ScanResult> scanResults;
    protected final OnItemClickListener listener;

    public ApDeviceAdapter(List<ScanResult> scanResults, OnItemClickListener listener) {
        this.scanResults = scanResults;
        this.listener = listener;
    }

    @LayoutRes
    protected int getItemLayout() {
        return R.layout.device_add_ap_item;
    }

    @NonNull
    @Override
    public ApViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
        return new ApViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ApViewHolder holder, int position) {
        holder.name.setText(scanResults.get(position).SSID);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return scanResults == null ? 0 : scanResults.size();
    }

    public static class ApViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public ApViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_device_add_ap_name);
        }
    }
}
