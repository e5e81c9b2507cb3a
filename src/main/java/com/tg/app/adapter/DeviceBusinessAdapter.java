/*
 * Fills a device's list of service and function entries in a RecyclerView, one row per DataItem.
 * Each row's tag picks its icon, its label and whether a not-purchased marker and a count dot
 * show, often branching on device-kind checks in DeviceHelper and on purchase fields of the
 * current DeviceItem. Rows with tag 23 use a separate layout and are painted from the adapter-wide
 * ServiceStatusData, while rows flagged as server data are painted from their own
 * ServiceStatusData. The DeviceItem must be set before binding, since rows are left unfilled
 * without it, and taps are forwarded to the registered listener.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.R;
import com.welveto.custom.base.ServiceBought;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.dotview.DotTextView;
import com.ixdevex.icam.core.common.util.ColorUtils;
import com.noober.background.drawable.DrawableCreator;
import com.tg.app.activity.device.DeviceBusinessActivity;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.ServiceStatusData;

import java.util.List;

public class DeviceBusinessAdapter extends RecyclerView.Adapter<DeviceBusinessAdapter.DeviceBusinessViewHolder> {
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder compares only against
     * DEVICE_ITEM_TYPE, so any other value inflates the wifi-use-service layout.
     */
    protected static final int DEVICE_ITEM_TYPE = 1;
    protected static final int USE_WIFI_ITEM_TYPE = 2;

    /**
     * Backing rows in display order; may be null, in which case the list shows no rows.
     */
    public List<DeviceBusinessActivity.DataItem> dataItems;

    /**
     * Device whose kind and purchase state choose the icons, labels and markers; while it is null,
     * onBindViewHolder binds nothing, not even the click handler.
     */
    public DeviceItem deviceItem;

    public OnItemClickListener onItemClickListener;

    /**
     * Status used only by bindServiceStatus for the tag-23 row, separate from the per-item status
     * read on server-data rows.
     */
    public ServiceStatusData serviceStatusData;

    /**
     * Receives the DataItem of the tapped row; the tapped view itself is not passed on.
     */
    public interface OnItemClickListener {
        void onClick(DeviceBusinessActivity.DataItem data);
    }

    public DeviceBusinessAdapter(List<DeviceBusinessActivity.DataItem> dataItems) {
        this.dataItems = dataItems;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        if (dataItems == null) {
            return 0;
        }
        return dataItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bounds check covers positions past the list; those positions, and every tag other
        // than 23, fall back to the standard item layout. Example: if the third item has tag 23,
        // position 2 gets type 2 and every other position type 1.
        if (dataItems != null && position < dataItems.size()) {
            int tag = dataItems.get(position).tag;
            if (tag == 23) {
                return USE_WIFI_ITEM_TYPE;
            }
        }
        return DEVICE_ITEM_TYPE;
    }

    /**
     * None of these setters calls a notify method, so rows already on screen keep their old
     * content until the caller refreshes the adapter.
     */
    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setServiceStatusDataForMore(ServiceStatusData data) {
        this.serviceStatusData = data;
    }

    /**
     * Null-safe dispatch; with no listener registered, taps are ignored.
     */
    public final void notifyItemClick(final DeviceBusinessActivity.DataItem item, View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onClick(item);
        }
    }

    /**
     * Paints the wifi-use-service row from the adapter-wide status; when that status is null the
     * row is left as it was inflated or last bound.
     */
    public final void bindServiceStatus(@NonNull DeviceBusinessViewHolder holder) {
        if (serviceStatusData != null) {
            // The background is a rounded rectangle with a 10 dp corner radius, converted to
            // pixels for the screen density, filled with the colour string from the status as
            // parsed by ColorUtils.
            holder.wifiServiceRow.setBackground(new DrawableCreator.Builder()
                    .setSolidColor(ColorUtils.parseColor(serviceStatusData.getBgColor()))
                    .setCornersRadius(SizeUtils.dp2px(10))
                    .build());
            serviceStatusData.getIcon();
            // Glide ties the load to the icon view, so the new image replaces whatever a recycled
            // holder showed.
            Glide.with(holder.iconView)
                    .load(serviceStatusData.getIcon())
                    .into(holder.iconView);
            holder.nameView.setText(serviceStatusData.getMsg());
            // The message colour also comes from a server-supplied colour string.
            holder.nameView.setTextColor(ColorUtils.parseColor(serviceStatusData.getMsgColor()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceBusinessViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (deviceItem != null) {
            // The item is captured as a final local, so the click lambda reports the item bound
            // here; the next bind of this holder installs a new listener.
            final DeviceBusinessActivity.DataItem item = dataItems.get(position);
            holder.itemView.setOnClickListener(v -> notifyItemClick(item, v));
            // Server-data rows take their icon and label from the item's own status and hide the
            // marker and dot; if that status is null, nothing on the row is changed.
            if (item.isServerData) {
                if (item.serviceStatusData != null) {
                    holder.notPurchasedView.setVisibility(View.GONE);
                    holder.dotView.setVisibility(View.GONE);
                    ServiceStatusData serviceStatusData = item.serviceStatusData;
                    Glide.with(holder.iconView)
                            .load(serviceStatusData.getIcon())
                            .into(holder.iconView);
                    holder.nameView.setText(serviceStatusData.getMsg());
                }
            } else {
                // Hidden first because holders are recycled; only tags 1, 2, 3 and 6 can turn it
                // back on, and only when the matching purchase data is missing.
                holder.notPurchasedView.setVisibility(View.GONE);
                switch (item.tag) {
                    // Message entry. The default icon is set first and then overwritten for
                    // passive devices, so the last call wins: a passive lock bell ends with the
                    // lock-bell icon and cloud-video label, any other passive doorbell with the
                    // passive player icon and guest-message label. Lamps get the generic message
                    // label only when isContainsIPCFromUdf is true.
                    case 0: {
                        //消息
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_msg_list);
                        if (DeviceHelper.isPassiveDoorBellDevice(deviceItem) || DeviceHelper.isPassiveLockBell(deviceItem)) {
                            holder.iconView.setImageResource(R.drawable.ic_brirolin_global_passive_device_player);
                            if (DeviceHelper.isPassiveLockBell(deviceItem)) {
                                holder.iconView.setImageResource(R.drawable.ic_brirolin_list_passive_device_lockbell);
                                holder.nameView.setText(R.string.text_label_cloud_video);
                            } else {
                                holder.nameView.setText(R.string.txt_guest_message);
                            }
                        } else if (DeviceHelper.isLockBell(deviceItem)) {
                            holder.nameView.setText(R.string.device_function_lock_dell_msg);
                        } else if (DeviceHelper.isLamp(deviceItem)) {
                            if (DeviceHelper.isContainsIPCFromUdf(deviceItem)) {
                                holder.nameView.setText(R.string.device_function_msg);
                            } else {
                                holder.nameView.setText(R.string.message_lamp);
                            }
                        } else {
                            holder.nameView.setText(R.string.device_function_msg);
                        }
                        break;
                    }
                    case 1: {
                        // Cloud-storage entry. Doorbells, lock bells and bird feeders share this
                        // branch: 4G bird feeders, matched by either check, get the 4G label and
                        // icon, active doorbells get the cloud-video look, and the rest get the
                        // VIP label and icon. This branch never shows the not-purchased marker.
                        if (DeviceHelper.isDoorBell(deviceItem) || DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
                            if (DeviceHelper.is4GBirdFeederDevice(deviceItem) || (DeviceHelper.isBirdFeeder(deviceItem) && DeviceHelper.is4GDevice(deviceItem))) {
                                holder.nameView.setText(R.string.device_4g_birdfeede);
                                holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_4g_vip_list);

                            } else {
                                holder.nameView.setText(R.string.txt_vip);
                                holder.iconView.setImageResource(R.drawable.ic_brirolin_global_vip);
                                if (DeviceHelper.isActiveDoorBellDevice(deviceItem)) {
                                    holder.nameView.setText(R.string.text_label_cloud_video);
                                    holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_list);
                                }
                            }

                        } else {
                            // For other devices, server_bought.server equal to 0 selects the free
                            // cloud icon with no marker. Any other value, or a null server_bought,
                            // takes the second path, where the marker appears when server_data is
                            // null or isNoSDCardServer is true.
                            if (deviceItem.server_bought != null && deviceItem.server_bought.server == 0) {
                                holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_free_list);
                            } else {
                                holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_list);
                                if (deviceItem.server_data == null
                                        || DeviceItemHelper.isNoSDCardServer(deviceItem)) {
                                    holder.notPurchasedView.setVisibility(View.VISIBLE);
                                }
                            }
                            holder.nameView.setText(R.string.text_label_cloud_video);
                        }

                        break;
                    }
                    case 2: {
                        // AI entry on the same pattern with ai_server: 0 gives the red icon and no
                        // marker, while any other value or a null server_bought gives the new
                        // icon, plus the marker when ai_server_data is null. The label depends
                        // only on isSuperAiService.
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_new);
                        if (deviceItem.server_bought != null && deviceItem.server_bought.ai_server == 0) {
                            holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_red);
                        } else {
                            holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_new);
                            if (deviceItem.ai_server_data == null) {
                                holder.notPurchasedView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (DeviceItemHelper.isSuperAiService(deviceItem)) {
                            holder.nameView.setText(R.string.device_function_super_ai);
                        } else {
                            holder.nameView.setText(R.string.device_function_ai);
                        }
                        break;
                    }
                    case 3: {
                        //切换4G流量展示
                        if (DeviceHelper.isLifetimeTraffic(deviceItem)) {
                            holder.nameView.setText(R.string.text_label_cloud_video);
                            holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_list);
                        } else {
                            holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_4g_vip_list);
                            holder.nameView.setText(R.string.device_function_4g);
                        }
                        if (deviceItem.sim_server_data == null) {
                            holder.notPurchasedView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case 4: {
                        //设置
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_setting_list);
                        holder.nameView.setText(R.string.text_settings);
                        break;
                    }
                    case 5: {
                        //分享
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_share_list);
                        holder.nameView.setText(R.string.device_function_share);
                        break;
                    }
                    case 6: {
                        //车载服务
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_car_vip_list);
                        holder.nameView.setText(R.string.settings_device_car);
                        // The marker shows whenever the car service data is absent.
                        if (deviceItem.car_server_data == null) {
                            holder.notPurchasedView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case 7: {
                        //轨迹
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_drive_record_list);
                        holder.nameView.setText(R.string.device_function_track);
                        break;
                    }
                    case 8: {
                        //升级
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_upgrade_list);
                        holder.nameView.setText(R.string.device_function_upgrade);
                        break;
                    }
                    case 9: {
                        //历史录像
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_sdcard_video_list);
                        holder.nameView.setText(R.string.local_cn);
                        break;
                    }
                    case 10: {
                        //电子围栏
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_electric_fence_list);
                        holder.nameView.setText(R.string.device_function_electric_fence);
                        break;
                    }
                    case 11: {
                        //日志
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_lock_dell_log);
                        holder.nameView.setText(R.string.device_function_lock_dell_log);
                        break;
                    }
                    case 12: {
                        //呼叫
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_no_call_list);
                        // This case also recolours the label, and the label text depends on
                        // whether the device is a lamp.
                        holder.nameView.setTextColor(ResourcesUtil.getResources().getColor(R.color.lock_dell_no_call_color));
                        if (DeviceHelper.isLamp(deviceItem)) {
                            holder.nameView.setText(R.string.device_function_lamp_no_call);
                        } else {
                            holder.nameView.setText(R.string.device_function_lock_dell_no_call);
                        }
                        break;
                    }
                    case 13: {
                        //学习助手
                        holder.iconView.setImageResource(R.drawable.ic_global_study_assistant);
                        holder.nameView.setText(R.string.txt_study_assistant);
                        break;
                    }
                    case 14: {
                        //学习助手服务
                        holder.iconView.setImageResource(R.drawable.ic_global_study_assistant_service);
                        holder.nameView.setText(R.string.txt_study_assistant_service);
                        break;
                    }
                    case 15: {
                        //客服服务
                        int customerMessageCount = DeviceHelper.getCustomerMessageCount(deviceItem);
                        holder.iconView.setImageResource(R.drawable.brirolin_global_customer_service);
                        if (holder.dotView != null) {
                            holder.dotView.setVisibility(customerMessageCount > 0 ? View.VISIBLE : View.GONE);
                            if (customerMessageCount > 0) {
                                holder.dotView.setTipsCount(customerMessageCount);
                            }
                        }
                        holder.nameView.setText(R.string.txt_customer_service);
                        break;
                    }
                    case 16: {
                        //鸟类图片
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_pic_bird);
                        holder.nameView.setText(R.string.pictures_birds);
                        break;
                    }
                    case 17: {
                        //数据统计
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_statistics);
                        holder.nameView.setText(R.string.text_data_statistics);
                        break;
                    }
                    case 18: {
                        //门铃消息
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_msg_list);
                        holder.nameView.setText(R.string.device_function_lock_dell_msg);
                        break;
                    }
                    case 19: {
                        //绑定微信设置
                        holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_wechat);
                        holder.nameView.setText(R.string.wchat_setting);
                        break;
                    }
                    case 20: {
                        //作业
                        holder.iconView.setImageResource(com.tg.app.R.drawable.svg_homework);
                        holder.nameView.setText(R.string.homework_record);
                        break;
                    }
                    case 21: {
                        //Car local
                        holder.iconView.setImageResource(com.tg.app.R.drawable.ic_common_live);
                        holder.nameView.setText(R.string.device_item_car_local);
                        break;
                    }
                    case 22: {
                        //喂鸟记录
                        holder.iconView.setImageResource(com.tg.app.R.drawable.ic_record_black);
                        holder.nameView.setText(R.string.feed_records_button_text);
                        break;
                    }
                    case 23: {
                        //wifi使用服务提示
                        bindServiceStatus(holder);
                        break;
                    }
                    case 24: {
                        //水质检测
                        holder.iconView.setImageResource(R.drawable.ic_water_quality);
                        holder.nameView.setText(R.string.water_quality_detect);
                        break;
                    }
                    case 25: {
                        //兑换中心
                        holder.iconView.setImageResource(com.brirolin.module.qrcode.biz.R.drawable.ic_duihuan);
                        holder.nameView.setText(R.string.device_business_redeem);
                        break;
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public DeviceBusinessViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself, while passing
        // parent still applies the layout params of the XML root.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == DEVICE_ITEM_TYPE ? com.tg.app.R.layout.layout_device_business_list_item : com.tg.app.R.layout.layout_device_business_wifi_use_service, parent, false);
        return new DeviceBusinessAdapter.DeviceBusinessViewHolder(view);
    }

    /**
     * One holder class serves both layouts; findViewById yields null for ids the inflated layout
     * lacks, so which fields are usable depends on the view type.
     */
    public class DeviceBusinessViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView notPurchasedView;
        public DotTextView dotView;
        public View wifiServiceRow;

        public DeviceBusinessViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(com.tg.app.R.id.iv_device_business_list_item_icon);
            nameView = itemView.findViewById(com.tg.app.R.id.tv_layout_device_business_list_item_name);
            notPurchasedView = itemView.findViewById(com.tg.app.R.id.tv_device_business_list_item_not_purchased);
            dotView = itemView.findViewById(com.tg.app.R.id.dot_view);
            wifiServiceRow = itemView.findViewById(com.tg.app.R.id.rl_device_business_wifi_use_service);
        }
    }
}
