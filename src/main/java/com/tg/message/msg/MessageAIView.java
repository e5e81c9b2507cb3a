/*
 * Shows one AI-detected event message as a card: icon, label, device name, date and time, a
 * live-or-playback caption, a buy entry and an alert-settings link. A MessageDataHolder must be
 * set through setMessagePlayManager before refresh or any click handler runs, because every one of
 * them reads it without a null check. refresh fills the views from the holder's event and stores
 * isLive, which onServeClick later passes on. The click handlers hand the holder's device and
 * event to the app module obtained from TGBusiness, casting the context to an Activity, so the
 * view must be inflated with an Activity context.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.brirolin.module.statistics.BrirolinBizEventReport;
import com.brirolin.module.statistics.BrirolinBizStatisticsConstants;
import com.tg.appcommon.android.ClickableSpanHelper;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.http.entity.MessageDataBean;

public class MessageAIView extends FrameLayout {
    public static final String TAG = "_MessagePlay#MessageAIView";

    /**
     * Set only by refresh; until it runs, onServeClick passes the default false.
     */
    public boolean isLive = false;
    public static final int DEFAULT_COUNT = 4;

    public MessageDataHolder messageDataHolder;
    public TextView dateText;
    public TextView deviceNameText;
    public ImageView messageIcon;
    public TextView messageLabel;
    public TextView timeText;
    public View fullVideoLine;
    public View buyView;
    public TextView alertSettingText;

    /**
     * Every constructor ends in initViews, so the child views exist as soon as construction
     * returns.
     */
    public MessageAIView(Context context) {
        super(context);
        initViews(context);
    }

    public MessageAIView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MessageAIView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Returns early for a missing event or a no-media tag, leaving whatever the views showed
     * before. A non-empty tag message wins over the mapped or unknown label resource.
     */
    public void refresh() {
        MessageDataBean.ItemsBean item = messageDataHolder.getEventMessage();
        if (item == null || MessageDisplayMapping.isNoMediaEvent(item.getTag())) return;

        MessageDisplay messageDisplay = MessageDisplayMapping.get(item.getTag());
        if (messageDisplay != null) {
            messageIcon.setImageResource(messageDisplay.iconResId);
            messageLabel.setText(!TextUtils.isEmpty(item.getTagMsg()) ? item.getTagMsg() : getResources().getText(messageDisplay.msgLabelResId));
        } else {
            messageIcon.setImageResource(R.drawable.ic_brirolin_global_icon_unknown);
            messageLabel.setText(!TextUtils.isEmpty(item.getTagMsg()) ? item.getTagMsg() : getResources().getText(R.string.message_event_unknown));
        }

        // A fixed fallback string is shown when the nickname is empty.
        deviceNameText.setText(!TextUtils.isEmpty(item.getNickname()) ? item.getNickname() : "未知设备");

        // Only a start time with exactly one space is used: the part before it has hyphens
        // replaced by dots for the date, the part after is shown as the time; any other shape
        // leaves both texts unchanged.
        if (!TextUtils.isEmpty(item.getStart_time())) {
            String[] split = item.getStart_time().split(" ");
            if (split != null && split.length == 2) {
                String date = split[0].replace("-", ".");
                dateText.setText(date);
                timeText.setText(split[1]);
            }
        }

        // startTs is compared with the current time in seconds, so it must also be in seconds for
        // the one-minute window to mean anything.
        isLive = inAMinute((System.currentTimeMillis() / 1000), messageDataHolder.getEventMessage().getStartTs());
        ((TextView) findViewById(com.tg.message.R.id.full_video_tv)).setText(isLive ? R.string.message_play_live : R.string.message_cloud_service_playback);
        BrirolinBizEventReport.reportEvent(getContext(), BrirolinBizStatisticsConstants.Super_AI_Page_View_Count);
    }

    public void setMessagePlayManager(MessageDataHolder messagePlayManager) {
        this.messageDataHolder = messagePlayManager;
    }

    // Both timestamps are in seconds
    public static boolean inAMinute(long now, long last) {
        // Example: now 1000 and last 950 give 50, so true; last 900 gives 100, so false. A last
        // value later than now gives a negative difference and also counts as true.
        return now - last <= 60;
    }

    public final void onBuyClick(View view) {
        TGBusiness.getAppModule().launchSuperAIPay(getContext(), messageDataHolder.getDeviceItem());
        BrirolinBizEventReport.reportEvent(getContext(), BrirolinBizStatisticsConstants.Super_AI_Page_Pay_Click_Count);
    }

    /**
     * Without a URL the device item is required and the app module decides the serve flow from
     * isLive; with a URL only events whose message type is "notice" open playback, and other types
     * do nothing. The device_id must parse as a long, since Long.parseLong throws on anything
     * else.
     */
    public final void onServeClick() {
        if (messageDataHolder.getEventMessage() == null)
            return;
        if (messageDataHolder.getEventMessage() == null || TextUtils.isEmpty(messageDataHolder.getEventMessage().getUrl())) {

            if (messageDataHolder.getDeviceItem() == null) {
                TGToast.showToast(R.string.message_device_no_found);
                return;
            }

            TGBusiness.getAppModule().onClickServeBtn((Activity) getContext(), isLive, messageDataHolder.getDeviceItem(),
                    messageDataHolder.getEventMessage(), false);
        } else {
            if (TextUtils.equals(messageDataHolder.getEventMessage().getMessageType(), "notice")) {
                TGBusiness.getAppModule().openServePlay((Activity) getContext(),
                        messageDataHolder.getEventMessage().getUrl(),
                        Long.parseLong(messageDataHolder.getEventMessage().getDevice_id()),
                        messageDataHolder.getEventMessage().getUuid(), 0, 1);
            }
        }
    }

    /**
     * A missing device item gives a network-error toast, while a missing event returns silently.
     * The four temperature and humidity tags open the temperature-humidity screen; every other tag
     * opens the notification screen.
     */
    public final void onAlertSettingClick(View view) {
        if (messageDataHolder.getDeviceItem() != null) {
            IAppModule appModule = TGBusiness.getAppModule();
            if (messageDataHolder.getEventMessage() == null) return;
            if (TextUtils.equals(messageDataHolder.getEventMessage().getTag(), "tempL")
                    || TextUtils.equals(messageDataHolder.getEventMessage().getTag(), "tempH")
                    || TextUtils.equals(messageDataHolder.getEventMessage().getTag(), "humidL")
                    || TextUtils.equals(messageDataHolder.getEventMessage().getTag(), "humidH")) {
                appModule.jump2TemperatureHumidityActivity((Activity) getContext(), messageDataHolder.getDeviceItem(), messageDataHolder.getDeviceSettingsInfo());
            } else {
                appModule.jump2NotificationActivity((Activity) getContext(), messageDataHolder.getDeviceItem(), messageDataHolder.getDeviceSettingsInfo());
            }
        } else {
            TGToast.showToast(R.string.network_error);
        }
    }

    public final void initViews(Context context) {

        // Inflates with this as the root, so the layout's views become children of this
        // FrameLayout and findViewById below can resolve them.
        LayoutInflater.from(context).inflate(com.tg.message.R.layout.layout_message_super_ai, this);

        TextView topTitle = findViewById(com.tg.message.R.id.top_title);
        topTitle.setText(Html.fromHtml(getResources().getString(R.string.present_by_super_ai_push)));

        messageIcon = findViewById(com.tg.message.R.id.message_icon);
        messageLabel = findViewById(com.tg.message.R.id.message_label);

        deviceNameText = findViewById(com.tg.message.R.id.tv_device_name);

        dateText = findViewById(com.tg.message.R.id.tv_date);
        timeText = findViewById(com.tg.message.R.id.tv_time);
        fullVideoLine = findViewById(com.tg.message.R.id.line_full_video);
        buyView = findViewById(com.tg.message.R.id.buy);
        alertSettingText = findViewById(com.tg.message.R.id.tv_alert_setting);

        buyView.setOnClickListener(this::onBuyClick);
        fullVideoLine.setOnClickListener(v -> onFullVideoLineClick(this));

        // Turns the layout's own text into a clickable span that calls onAlertSettingClick;
        // LinkMovementMethod is what lets a tap on that span reach its handler.
        alertSettingText.setText(ClickableSpanHelper.getClickableSpanForMessage(alertSettingText.getText().toString(), this::onAlertSettingClick));
        alertSettingText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void onFullVideoLineClick(MessageAIView view) {
        view.onServeClick();
    }
}
