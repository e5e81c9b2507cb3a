/*
 * Binds DeviceItem entries to RecyclerView cells, each holding a SplitScreenPlayer and a name
 * label. Binding resolves a Camera for each device through CameraHub and hands it to the player;
 * the player starts when its cell is attached to the window and stops when it is detached. Players
 * call back through playerChanged, which posts a payload-only rebind on the UI thread that
 * refreshes just the player's position and UI. Cell width is half the list's content width, cached
 * in itemWidth and pushed to attached children when it changes.
 */
package com.tg.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.widget.SplitScreenPlayer;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;

import java.util.List;

public class SinglePlayAdapter extends RecyclerView.Adapter<SinglePlayAdapter.SinglePlayViewHolder> implements SplitScreenPlayer.OnSplitScreenPlayerListener {

    public List<DeviceItem> deviceList;
    public static final String TAG = "SinglePlayAdapter";
    public Context context;
    public int pageSize = 0;
    /**
     * index and pageSize only feed the logged itemId, index * pageSize + adapter position; e.g.
     * index 2, pageSize 4 and position 1 give 9.
     */
    public int index = 0;
    public int itemWidth;
    public int pageCount = 0;

    /**
     * One shared marker object; onBindViewHolder matches it with List.contains, which for a plain
     * Object compares identity, so only this instance triggers the partial rebind.
     */
    public static final Object PAYLOAD_UPDATE = new Object();
    public CameraHub cameraHub;
    public SinglePlayAdapter(Context context, List<DeviceItem> cameraList) {
        this.context = context;
        this.deviceList = cameraList;
        cameraHub = CameraHub.getInstance();
    }

    public static Object getPayload() {
        return PAYLOAD_UPDATE;
    }

    @Override
    public int getItemCount() {
        if (deviceList == null) {
            return 0;
        }

        return deviceList.size();
    }

    @Override
    public void playerChanged(final int id) {
        TGLog.i(TAG, "SplitScreenPlayer playerChanged id:" + id);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id is checked inside the posted runnable, so a list that shrank before it
                // runs simply drops out-of-range ids.
                if (id >= 0 && id < SinglePlayAdapter.this.getItemCount()) {
                    SinglePlayAdapter.this.notifyItemChanged(id, SinglePlayAdapter.getPayload());
                }
            }
        });
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns true only when the width really changes, so callers can skip relayout otherwise.
     */
    public boolean setItemWidth(int itemW) {
        if (itemWidth == itemW) {
            return false;
        }
        itemWidth = itemW;
        return true;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Only children already attached are resized here; cells bound later take the cached width in
     * onBindViewHolder. Params are reset only where the width differs, avoiding needless layout
     * passes.
     */
    public void updateAttachedItemWidth(@NonNull RecyclerView parent, int itemW) {
        if (setItemWidth(itemW)) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params.width != itemW) {
                    params.width = itemW;
                    child.setLayoutParams(params);
                }
            }
        }
    }

    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_DOUBLE = 2;

    public class SinglePlayViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public SplitScreenPlayer screenPlayer;
        RelativeLayout layout;

        public SinglePlayViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.rel_quarter_screen_content);
            tvName = itemView.findViewById(R.id.tv_quarter_screen_name);
            screenPlayer = itemView.findViewById(R.id.player_quarter_screen);
        }

    }

    @NonNull
    @Override
    public SinglePlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Example: a parent 1084 px wide with 2 px padding on each side has content 1080, giving
        // (1080 - 2) / 2 = 539 px per cell. Before the parent is measured the content width is 0
        // or less and the cached width is kept.
        int contentWidth = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (contentWidth > 0) {
            int divide = 2;
            int itemW = (contentWidth - divide) / divide;
            setItemWidth(itemW);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_quarter_screen_item, parent, false);
        SinglePlayViewHolder holder = new SinglePlayViewHolder(view);
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SinglePlayViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        TGLog.d(TAG, "SplitScreenPlayer onViewAttachedToWindow id:" + holder.getAdapterPosition() + "  itemId: " + (index * pageSize + holder.getAdapterPosition()));
        // Playback follows window attachment, so only cells on screen stream.
        holder.screenPlayer.play();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull SinglePlayViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        TGLog.d(TAG, "SplitScreenPlayer onViewDetachedFromWindow  id:" + holder.getAdapterPosition() + "  itemId: " + (index * pageSize + holder.getAdapterPosition()));
        holder.screenPlayer.stop();
    }

    @Override
    public void onViewRecycled(@NonNull SinglePlayViewHolder holder) {
        super.onViewRecycled(holder);
        TGLog.d(TAG, "SplitScreenPlayer onViewRecycled id:" + holder.getAdapterPosition() + "  itemId: " + (index * pageSize + holder.getAdapterPosition()));
    }

    @Override
    public void onBindViewHolder(@NonNull SinglePlayViewHolder holder, int position) {
        if (holder != null) {

            int itemW = itemWidth;
            // Falls back to half the screen width while no width has been cached.
            if (itemW <= 0) {
                itemW = context.getResources().getDisplayMetrics().widthPixels / 2;
            }
            ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
            params.width = itemW;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.layout.setLayoutParams(params);

            holder.itemView.setTag(position);
            DeviceItem deviceItem = deviceList.get(position);
            if (deviceItem != null) {
                holder.tvName.setText(deviceItem.name);
                holder.screenPlayer.setDeviceItem(deviceItem);
                holder.screenPlayer.setListener(this);
                holder.screenPlayer.setPosition(position);
                // Only devices with a P2P id, a lock bell relay or a WebRTC attribute get a
                // camera; all others get null so the player has no stream source.
                if (!TextUtils.isEmpty(deviceItem.p2p_id)
                        || DeviceHelper.isExistLockBellRelay(deviceItem)
                        || DeviceTypeHelper.isWebrtc(deviceItem.attrs)) {
                    Camera camera = cameraHub.getCamera(deviceItem.uuid);
                    if (camera == null) {
                        // 先查询Hub内持有对象，无则根据设备数据创建，仍无则取第一个P2P标识创建Cs2Camera
                        camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));
                        if (camera == null) {
                            // This last fallback needs a P2P id longer than 18 characters and uses
                            // only its first 18; shorter ids leave the camera null.
                            if (!TextUtils.isEmpty(deviceItem.p2p_id) && deviceItem.p2p_id.length() > 18) {
                                String p2pId = deviceItem.p2p_id.substring(0, 18);
                                camera = new Cs2Camera(deviceItem.uuid, p2pId, deviceItem.name, deviceItem.password);
                            }
                        }
                    }
                    if (camera != null) {
                        camera.deviceId = deviceItem.id;
                        // With local AP connect on, the camera is switched to LAN search and its
                        // sharing and key fields are left as they are; otherwise bind_type 1 marks
                        // it as not shared, any other value such as 2 as shared, and des_key is
                        // copied over.
                        if (CameraHub.getInstance().isEnableLocalApConnect()) {
                            camera.enableLanSearch();
                        } else {
                            camera.isShared = deviceItem.bind_type != 1;
                            camera.desKey = deviceItem.des_key;
                        }
                    }
                    holder.screenPlayer.setCamera(camera);
                } else {
                    holder.screenPlayer.setCamera(null);
                }
                // Runs after the device and camera are set so the UI reflects the new binding.
                holder.screenPlayer.updateUI();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SinglePlayViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The payload path skips camera lookup and sizing and only refreshes position and UI; any
        // other payload falls through to super, which performs the full bind above.
        if (payloads.contains(getPayload())) {

            holder.screenPlayer.setPosition(position);
            holder.screenPlayer.updateUI();

        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
