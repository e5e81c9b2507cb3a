/*
 * Lists the users a device is shared with in a RecyclerView, showing each user's phone number or,
 * when that is empty, the email. Taps on a row's delete button are reported by position to the
 * listener given through setOnDeleteDeviceClickListener.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.app.view.SwipeMenuLayout;
import com.tg.data.http.entity.ShareUser;

import java.util.List;

public class DeviceShareAdapter extends RecyclerView.Adapter<DeviceShareAdapter.ShareViewHolder> {
    public Context context;
    public List<ShareUser> users;
    public onDeleteDeviceClickListener deleteListener;

    public DeviceShareAdapter(Context context, List<ShareUser> data) {
        this.context = context;
        this.users = data;
    }

    public interface onDeleteDeviceClickListener {
        void onDelete(int position);
    }

    @Override
    public int getItemCount() {
        // users must be non-null, since the count reads its size directly.
        return users.size();
    }

    public void setOnDeleteDeviceClickListener(onDeleteDeviceClickListener l) {
        this.deleteListener = l;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceShareAdapter.ShareViewHolder holder, int position) {

        // Swiping is switched off on every bind, so the swipe menu never opens by gesture, and the
        // delete button is the only action wired here.
        holder.swipeLayout.setIos(false);
        holder.swipeLayout.setLeftSwipe(true);
        holder.swipeLayout.setSwipeEnable(false);
        String titleStr = "";
        // The phone number takes precedence; the email is used even when it is also empty, which
        // leaves the title blank.
        if (!TextUtils.isEmpty(users.get(position).getPhone())) {
            titleStr = users.get(position).getPhone();
        } else {
            titleStr = users.get(position).getEmail();
        }
        holder.titleView.setText(titleStr);

        // The listener gets the bind-time position. deleteListener has no null check, so it must
        // be set before any delete button can be tapped.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(position);
            }
        });
    }

    @NonNull
    @Override
    public DeviceShareAdapter.ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the layout's own size parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.device_share_list_item, parent, false);
        return new DeviceShareAdapter.ShareViewHolder(view);
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public SwipeMenuLayout swipeLayout;
        public Button deleteButton;

        public ShareViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.rv_device_share_list_item_title);
            swipeLayout = itemView.findViewById(R.id.sml_device_share_item);
            deleteButton = itemView.findViewById(R.id.btn_device_share_item_delete);
        }
    }
}
