package com.tg.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.welveto.custom.base.UDPDevice;

import java.util.List;

/**
 * The devices found on the local network by the "report device logs" tool. A row shows the
 * device's serial (UUID) and its IP address; tapping it reports the row's index, and the page
 * fetches that device's logs over the LAN. The list is the page's own: it notifies after adding.
 */
public class ReportDeviceLogsAdapter extends RecyclerView.Adapter<ReportDeviceLogsAdapter.DeviceViewHolder> {
    private final List<UDPDevice> devices;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public ReportDeviceLogsAdapter(List<UDPDevice> devices) {
        this.devices = devices;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_ip_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        UDPDevice device = devices.get(position);
        holder.uuid.setText(device.sn == null ? "" : device.sn);
        holder.ip.setText(device.ip == null ? "" : device.ip);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(pos);
            }
        });
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final TextView uuid;
        final TextView ip;

        DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            uuid = itemView.findViewById(R.id.item_resolution);
            ip = itemView.findViewById(R.id.settings_ip);
        }
    }
}
