/*
 * Shows playback events as RecyclerView rows using three kinds of view: an empty placeholder for
 * beans tagged "empty", a landscape detail row, and a portrait detail row. The portrait layout
 * depends on new-app support, whether the device is a car, and the type field. Detail rows load a
 * thumbnail with Glide, show a lock icon from PlaybackEventLockStateProvider, and build a title
 * from the tag name, tag message, a tag-to-label mapping or an AI summary, plus a time line.
 * Placeholder rows show a start–end range instead. selectedIndex sets each row's opacity and, in
 * portrait, its margins. Taps are reported to OnItemListener by position. setDeviceItem, setType
 * and setLandscape are read when views are created and bound, so they affect only rows created or
 * bound afterwards.
 */
package com.tg.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welveto.custom.constant.TrackingConstants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.DateUtils;
import com.tg.app.view.PlaybackEventLockStateProvider;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.PopWindowBean;
import com.tg.message.helper.WebViewItemHelper;
import com.tg.message.msg.MessageDisplay;
import com.tg.message.msg.MessageDisplayMapping;

import java.util.List;

public class PlaybackEventAdapter extends RecyclerView.Adapter<PlaybackEventAdapter.EventSimpleViewHolder> {
    public static final String TAG = "PlaybackEventAdapter";
    public static final String CLOUD_LIST_LOG_TAG = "云录像列表展示数据";

    /**
     * View type values for detail rows. The placeholder uses its layout resource id as its view
     * type, so these values must stay different from that id.
     */
    public static final int VIEW_TYPE_LANDSCAPE = 888;
    public static final int VIEW_TYPE_PORTRAIT = 999;
    public final List<EventMessageBean> eventList;
    public final Context context;
    public OnItemListener listener;

    public final WebViewItemHelper webItemHelper;
    public PopWindowBean popWindowBean;
    /**
     * -1 means no row is selected, so every row is drawn at 0.3 opacity.
     */
    public int selectedIndex = -1;

    public DeviceItem deviceItem;
    /**
     * Compared with 1, which gives car devices their compact row and duration-suffixed title, and
     * with 2, which is required for the AI cloud-storage title and label.
     */
    public int type;
    public boolean isLandscape;
    public PlaybackEventLockStateProvider lockStateProvider;

    public PlaybackEventAdapter(Context context, List<EventMessageBean> eventList, WebViewItemHelper webItemHelper) {
        this.webItemHelper = webItemHelper;
        this.eventList = eventList;
        this.context = context;
    }

    private void onItemClicked(int position, View view) {
        if (listener != null) {
            listener.onClick(position);
        }
    }

    /**
     * Acts on the helper passed in, not on the webItemHelper field. A null argument does nothing.
     */
    public void closeWebItem(WebViewItemHelper webItemHelper) {
        if (webItemHelper != null) {
            webItemHelper.removeView();
        }
    }

    @Override
    public int getItemCount() {
        return eventList == null ? 0 : eventList.size();
    }

    @Override
    public int getItemViewType(int position) {
        EventMessageBean bean = eventList.get(position);
        // The "empty" tag is checked before orientation, so placeholder rows use the same layout
        // in both orientations.
        if (TextUtils.equals(bean.getTag(), "empty")){
            return R.layout.playback_event_view_ai_empty;
        }

        if (this.isLandscape) {
            return VIEW_TYPE_LANDSCAPE;
        }else {
            return VIEW_TYPE_PORTRAIT;
        }
    }


    /**
     * 判断当前webview显示在第几位item上面
     */
    public int getWebItemIndex() {
        // item_number counts from 1. Example: item_number 3 with 10 events checks index 2 and
        // returns 2 if its tag is "AD". item_number 12 with 10 events checks the last index, 9. A
        // missing bean, an item_number of 0 or less, or a non-"AD" tag gives -1.
        if (popWindowBean != null) {
            if (popWindowBean.item_number > 0) {
                if (popWindowBean.item_number >= eventList.size()) {
                    if (eventList.get(eventList.size() - 1).getTag().equals("AD")) {
                        return eventList.size() - 1;
                    }
                } else if (eventList.get(popWindowBean.item_number - 1).getTag().equals("AD")) {
                    return popWindowBean.item_number - 1;
                }
            }
        }

        return -1;
    }

    public void setPopWindowBean(PopWindowBean popWindowBean) {
        this.popWindowBean = popWindowBean;
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public PopWindowBean getPopWindowBean() {
        return popWindowBean;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public void setEventLockStateProvider(PlaybackEventLockStateProvider provider) {
        this.lockStateProvider = provider;
    }

    /**
     * Minutes are the total seconds divided by 60; seconds are the remainder after removing whole
     * hours, then whole minutes. Example: 3725 gives allSeconds 125, minutes 62, seconds 5, so
     * "62'5''". 60 gives "1'", and 0 gives an empty string.
     */
    public final String formatDuration(int durationInSeconds) {
        StringBuilder text = new StringBuilder();
        int allSeconds = durationInSeconds % 3600;
        int minutes = durationInSeconds / 60;
        int seconds = allSeconds % 60;
        if (minutes > 0) {
            text.append(minutes).append("'");
        }
        if (seconds > 0) {
            text.append(seconds).append("''");
        }
        return text.toString();
    }

    /**
     * Fallback order: tag name, tag message, the label mapped from the tag, then the unknown-event
     * string.
     */
    public final String getEventTitle(EventMessageBean message) {
        if (message == null) {
            return context.getResources().getString(com.welveto.custom.R.string.message_event_unknown);
        }
        if (!TextUtils.isEmpty(message.getTag_name())) {
            return message.getTag_name();
        }
        if (!TextUtils.isEmpty(message.getTag_msg())) {
            return message.getTag_msg();
        }
        MessageDisplay msgDisplay = MessageDisplayMapping.get(message.getTag());
        if (msgDisplay != null) {
            return context.getString(msgDisplay.msgLabelResId);
        }
        return context.getResources().getString(com.welveto.custom.R.string.message_event_unknown);
    }

    /**
     * Uses the same sources as getEventTitle with tag message first, so a bean with both fields
     * gets different text from the two methods.
     */
    public final String getEventMessage(EventMessageBean message) {
        if (message == null) {
            return context.getResources().getString(com.welveto.custom.R.string.message_event_unknown);
        }
        if (!TextUtils.isEmpty(message.getTag_msg())) {
            return message.getTag_msg();
        }
        if (!TextUtils.isEmpty(message.getTag_name())) {
            return message.getTag_name();
        }
        MessageDisplay msgDisplay = MessageDisplayMapping.get(message.getTag());
        if (msgDisplay != null) {
            return context.getString(msgDisplay.msgLabelResId);
        }
        return context.getResources().getString(com.welveto.custom.R.string.message_event_unknown);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull EventSimpleViewHolder holder, int position) {
        EventMessageBean eventMessageBean = eventList.get(position);
        String imagePath = eventMessageBean.getImage_path();
        // The layout params are read once and changed below. They are set back on the views only
        // in the portrait branch near the end.
        ViewGroup.MarginLayoutParams ivImageParams = (ViewGroup.MarginLayoutParams) holder.ivImage.getLayoutParams();
        ViewGroup.MarginLayoutParams relLayoutParams = (ViewGroup.MarginLayoutParams) holder.relLayout.getLayoutParams();
        if (holder instanceof EventDetailViewHolder) {
            EventDetailViewHolder detailHolder = (EventDetailViewHolder) holder;
            // Without a provider the icon is hidden, so a reused row cannot keep another event's
            // lock icon. Layouts without the lock view leave lockIcon null, which is skipped.
            if (detailHolder.lockIcon != null && lockStateProvider != null) {
                boolean isLocked = lockStateProvider.isEventLocked(eventMessageBean);
                detailHolder.lockIcon.setVisibility(isLocked ? View.VISIBLE : View.GONE);
            } else if (detailHolder.lockIcon != null) {
                detailHolder.lockIcon.setVisibility(View.GONE);
            }
            if (StringUtils.isEmpty(imagePath)) {
                // INVISIBLE rather than GONE keeps the thumbnail's space so text stays aligned
                // across rows.
                detailHolder.ivImage.setVisibility(View.INVISIBLE);
            } else {
                try {
                    // The same image is used as placeholder and as error image, so a failed load
                    // looks like a load still in progress.
                    RequestOptions options = new RequestOptions().error(R.mipmap.virtual).placeholder(R.mipmap.virtual);
                    Glide.with(context)
                            .load(eventMessageBean.getImage_path())
                            .apply(options)
                            .into(detailHolder.ivImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailHolder.ivImage.setVisibility(View.VISIBLE);
            }
            if (DeviceHelper.isCar(deviceItem)) {
                if (type == 1) {
                    // For a car device with type 1, the bean in the list is re-tagged before the
                    // title is worked out. Later tag lookups and later binds of this row then see
                    // "g-sensor".
                    eventList.get(position).setTag("g-sensor");
                }
            }
            detailHolder.tvTimeTotal.setVisibility(View.VISIBLE);
            // Seconds between the start and end strings, used for the name suffix and the
            // total-time text.
            int totalTime = DateUtils.getSecondsDifference(eventMessageBean.getStart_time(), eventMessageBean.getEnd_time());
            EventMessageBean eventMessage = eventList.get(position);
            if (eventMessage == null) {
                return;
            }
            String currentMessage = getEventMessage(eventMessage);
            // Beans with an AI tag take their title from getEventTitle, where tag name comes
            // first. Other beans use getEventMessage, where tag message comes first.
            boolean isAiMessageTag = TrackingConstants.INSTANCE.getAiTags().contains(eventMessage.getTag());
            // Counts as an AI cloud event only when type is 2, the device supports and has enabled
            // the AI cloud storage service, and the bean reports itself as such an event.
            boolean isAiCloudEvent = type == 2 &&
                    DeviceItemHelper.supportsAiCloudStorageService(deviceItem) &&
                    DeviceItemHelper.isAiCloudStorageServiceEnabled(deviceItem) &&
                    eventMessage.isAiCloudStorageEvent();
            String displayTitle = isAiMessageTag ? getEventTitle(eventMessage) : currentMessage;
            // The summary title replaces the chosen title only when it is non-empty.
            if (isAiCloudEvent && !TextUtils.isEmpty(eventMessage.getSummary().title)) {
                displayTitle = eventMessage.getSummary().title;
            }
            TGLog.d(CLOUD_LIST_LOG_TAG, "position=" + position + ", start_time=" + eventMessage.getStart_time() + ", end_time=" + eventMessage.getEnd_time() + ", tag=" + eventMessage.getTag() + ", isAiMessage=" + isAiMessageTag + ", tag_name=" + eventMessage.getTag_name() + ", tag_msg=" + eventMessage.getTag_msg() + ", defaultTitle=" + currentMessage + ", displayTitle=" + displayTitle);
            // A car device with type 1 appends the duration: title "X" with 75 seconds gives "X
            // 1'15''". An empty title shows only the duration.
            if (!StringUtils.isEmpty(displayTitle)) {
                if (DeviceHelper.isCar(deviceItem)) {
                    if (type == 1) {
                        String currentMsg = displayTitle + " " + formatDuration(totalTime);
                        detailHolder.tvName.setText(currentMsg);
                    } else {
                        detailHolder.tvName.setText(displayTitle);
                    }
                } else {
                    detailHolder.tvName.setText(displayTitle);
                }
            } else {
                detailHolder.tvName.setText(formatDuration(totalTime));
            }
            detailHolder.tvTimeTotal.setText(formatDuration(totalTime));
            String currentTime = DateUtil.formatTimeHHmmss(eventMessageBean.getStartTimeSec());
            // The time line gets at most one suffix: the AI cloud storage label for AI cloud
            // events, otherwise the message text for AI-tagged beans, otherwise none.
            if (isAiCloudEvent) {
                currentTime = currentTime + " | " + context.getString(com.welveto.custom.R.string.playback_ai_cloud_storage);
            } else if (isAiMessageTag && !TextUtils.isEmpty(currentMessage)) {
                currentTime = currentTime + " | " + currentMessage;
            }
            detailHolder.tvTime.setText(currentTime);
            if (DeviceHelper.isCar(deviceItem)) {
                if (type == 1) {
                    // Compact car row: the thumbnail and total time are hidden, but the image
                    // keeps an 80dp width and gap so text lines up.
                    relLayoutParams.leftMargin = DimenUtil.dp2px(context, 10);
                    ivImageParams.rightMargin = DimenUtil.dp2px(context, 10);
                    ivImageParams.width = DimenUtil.dp2px(context, 80);
                    detailHolder.ivImage.setVisibility(View.INVISIBLE);
                    detailHolder.tvTimeTotal.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Placeholder rows show characters 11 to 15 of the start and end strings in a
            // formatted range.
            String startTime = eventMessageBean.getStart_time().substring(11, 16);
            String endTime = eventMessageBean.getEnd_time().substring(11, 16);
            // The first row with id 1000 replaces its end time with a fixed label string.
            if (position == 0 && eventMessageBean.getId() == 1000) {
                endTime = context.getResources().getString(com.welveto.custom.R.string.message_event_ai_empty_today_last);
            }
            holder.tvName.setText(context.getResources().getString(com.welveto.custom.R.string.message_event_ai_empty, startTime, endTime));
        }

        if(!isLandscape) {
            // In portrait, the selected row sits flush left at full opacity, with a 10dp image gap
            // on detail rows. Other rows are indented 20dp and dimmed to 0.3. The params are set
            // back so the margins take effect.
            if (selectedIndex == position) {
                relLayoutParams.leftMargin = DimenUtil.dp2px(context, 0);
                ivImageParams.rightMargin = DimenUtil.dp2px(context, holder instanceof EventDetailViewHolder ? 10 : 0);
                holder.relLayout.setAlpha(1.0f);
            } else {
                relLayoutParams.leftMargin = DimenUtil.dp2px(context, 20);
                ivImageParams.rightMargin = DimenUtil.dp2px(context, 0);
                holder.relLayout.setAlpha(0.3f);
            }
            holder.relLayout.setLayoutParams(relLayoutParams);
            holder.ivImage.setLayoutParams(ivImageParams);
        }else {
            // In landscape only opacity marks the selection; margins are not set back on the
            // views.
            if (selectedIndex == position) {
                holder.relLayout.setAlpha(1.0f);
            } else {
                holder.relLayout.setAlpha(0.3f);
            }
        }
        // The position is captured at bind time and passed unchanged to the listener.
        holder.itemView.setOnClickListener(v -> PlaybackEventAdapter.this.onItemClicked(position, v));
    }

    @NonNull
    @Override
    public EventSimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        EventSimpleViewHolder viewHolder;
        // Landscape and placeholder types are checked first. Every other type is a portrait detail
        // row whose layout is chosen below.
        if (viewType == VIEW_TYPE_LANDSCAPE) {
            view = LayoutInflater.from(context).inflate(R.layout.playback_event_view_lanscape, parent, false);
            viewHolder = new EventDetailViewHolder(view);
        } else if (viewType == R.layout.playback_event_view_ai_empty) {
            view = LayoutInflater.from(context).inflate(R.layout.playback_event_view_ai_empty, parent, false);
            viewHolder = new EventSimpleViewHolder(view);
        }else {
            // New-app support is checked before the car check. Only a car device with type 1 and
            // no new-app support gets the 4G layout; every other case uses playback_event_view.
            if(DeviceItemHelper.isSupportNewApp(deviceItem, true)){
                view = LayoutInflater.from(context).inflate(R.layout.playback_event_view, parent, false);
            }else {
                if (DeviceHelper.isCar(deviceItem)) {
                    if (type == 1) {
                        view = LayoutInflater.from(context).inflate(R.layout.playback_event_view_4g, parent, false);
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.playback_event_view, parent, false);
                    }
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.playback_event_view, parent, false);
                }
            }
            viewHolder = new EventDetailViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull EventSimpleViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof EventDetailViewHolder) {
            SelectableRoundedImageView ivImage = ((EventDetailViewHolder) holder).ivImage;
            if (ivImage != null) {
                Glide.with(context).clear(ivImage);
            }
        }
    }

    /**
     * Holds the views shared by placeholder and detail rows. Layouts that lack one of these ids
     * leave that field null.
     */
    public static class EventSimpleViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        SelectableRoundedImageView ivImage;
        RelativeLayout relLayout;

        public EventSimpleViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_playback_event_view);
            relLayout = itemView.findViewById(R.id.rel_playback_event_view);
            tvName = itemView.findViewById(R.id.tv_playback_event_view_name);
        }
    }

    /**
     * Adds the time, total-time and lock views used only by detail rows. The lock view is
     * null-checked during binding, so layouts without it still bind.
     */
    public class EventDetailViewHolder extends EventSimpleViewHolder {
        public TextView tvTime;
        public TextView tvTimeTotal;
        public ImageView lockIcon;

        public EventDetailViewHolder(View view) {
            super(view);
            tvTime = itemView.findViewById(R.id.tv_playback_event_view_time);
            tvTimeTotal = itemView.findViewById(R.id.tv_playback_event_view_time_total);
            lockIcon = itemView.findViewById(R.id.iv_playback_event_lock);
        }
    }

    public interface OnItemListener {
        void onClick(int position);
    }
}
