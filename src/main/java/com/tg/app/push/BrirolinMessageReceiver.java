package com.tg.app.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brirolin.feature.device.query.DeviceQuery;
import com.brirolin.feature.video.call.dispatch.VideoChatRequestDistribution;
import com.tg.app.activity.device.doorlock.DoorLockLaunchHelper;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.PushEventBean;
import com.tg.push.PushManager;
import com.tg.push.TGCorePushReceiver;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The app's push receiver. A device call (a doorbell or lock bell ringing, a fall alarm) rings at
 * once while the app is in front and waits for the home screen otherwise; tapping a notification
 * opens the call or the alarm message it is about.
 */
public class BrirolinMessageReceiver extends TGCorePushReceiver {
    private static final String TAG = "BrirolinMessageReceiver";

    private static PushEventBean parse(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return JSON.parseObject(content, PushEventBean.class);
        } catch (RuntimeException e) {
            TGLog.i(TAG, "bad push content: " + e);
            return null;
        }
    }

    private static boolean isCall(PushEventBean bean) {
        return bean != null && !TextUtils.isEmpty(bean.uuid) && VideoChatRequestDistribution.INSTANCE.canLaunchVideoChat(bean);
    }

    private static void launchCall(Context context, PushEventBean bean, String content) {
        VideoChatRequestDistribution.INSTANCE.launch(context, bean.uuid, bean.start_ts, false,
                "tumble".equalsIgnoreCase(bean.tag), content);
    }

    @Override
    public void onNotificationMessageArrived(Context context, String title, String summary, String content) {
        PushEventBean bean = parse(content);
        if (!isCall(bean) || !DoorLockLaunchHelper.isAcceptCall(context, bean.uuid)) {
            return;
        }
        if (TGApplicationBase.isBackGround()) {
            DoorLockLaunchHelper.saveNewCall(context, content);
        } else {
            launchCall(context, bean, content);
        }
    }

    @Override
    public void onNotificationMessageOpened(Context context, String title, String summary, String content) {
        PushEventBean bean = parse(content);
        if (bean != null) {
            openNotificationActivity(context, bean, null, false, content);
        }
    }

    /**
     * Opens what a tapped notification is about: the call when it still rings, else the alarm
     * message of its device. The device is looked up when not given.
     *
     * @param fromIntent the tap reached the home screen as its intent's extras
     * @param json       the message as JSON
     */
    @SuppressLint("CheckResult")
    public static void openNotificationActivity(Context context, PushEventBean bean, DeviceItem device, boolean fromIntent, String json) {
        TGLog.i(TAG, "openNotificationActivity " + bean.message_type + " " + bean.uuid + " fromIntent=" + fromIntent);
        if (isCall(bean)) {
            launchCall(context, bean, json);
            return;
        }
        if (device == null) {
            device = findDevice(bean);
        }
        if (device != null || TextUtils.isEmpty(bean.uuid)) {
            openMessageActivity(context, bean, device);
            return;
        }
        DeviceQuery.INSTANCE.querySingleFull(bean.uuid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> openMessageActivity(context, bean,
                                response.isSuccess ? (DeviceItem) response.content : null),
                        e -> openMessageActivity(context, bean, null));
    }

    /** The device the message is about, among the account's devices the home screen knows. */
    @SuppressWarnings("unchecked")
    private static DeviceItem findDevice(PushEventBean bean) {
        Object devices = TGApplicationBase.getInstance().getGlobalObjectT("ext_event_devices");
        if (!(devices instanceof List)) {
            return null;
        }
        for (DeviceItem item : (List<DeviceItem>) devices) {
            if (item != null && (TextUtils.equals(item.uuid, bean.uuid) || (bean.device_id != 0 && item.id == bean.device_id))) {
                return item;
            }
        }
        return null;
    }

    /** Opens the alarm message of a push on its detail screen. */
    public static void openMessageActivity(Context context, PushEventBean bean, DeviceItem device) {
        MessageDataBean.ItemsBean event = JSON.parseObject(JSON.toJSONString(bean), MessageDataBean.ItemsBean.class);
        if (event == null) {
            return;
        }
        event.desKey = bean.des_key;
        // The push carries an AI summary as plain fields; the event keeps it in its summary.
        if (bean.summary_description != null) event.setSummaryDesc(bean.summary_description);
        if (bean.summary_title != null) event.setSummaryTitle(bean.summary_title);
        if (context instanceof Activity) {
            TGBusiness.getMessageModule().onMessageItemClick((Activity) context, event, device, bean.des_key);
            return;
        }
        // Without a screen to start from, the home screen takes the push (its action_PUSH filter) and opens it.
        PushManager.launchTargetActivity(context, bean.push_title, bean.message, JSON.toJSONString(bean));
    }
}
