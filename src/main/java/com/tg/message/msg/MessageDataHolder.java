/*
 * Holds the state behind one event-message page: the event, its device, the device's stored
 * settings, and flags derived from them, such as how the event is displayed and whether its paid
 * media can be viewed. A page calls one of the init methods, which fill the fields and, when an
 * event is present, run initData; that picks the display type, loads the settings record and then
 * calls loadCameraInfo, which reuses the given device or fetches it by uuid. Once a device is
 * known, refresh4GService may update its service status in place, and updateSettingsFromDevice
 * copies device fields into the settings record and replaces desKey. The caller's Runnable is
 * posted to the main thread when loading finishes, and a registered DeviceItemChangeListener is
 * told about a fetched device. The other predicates combine device type, purchased services and
 * the prestore window to decide which ads, downloads and entries to offer.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.constant.TrackingConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DeviceFieldMappingKt;
import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;
import com.tg.appcommon.util.GoogleUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.R;

import io.objectbox.Box;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class MessageDataHolder {
    public static final String LOG_TAG = "_MessagePlay#MessageDataHolder";

    /**
     * Origin value that finishPage checks to choose the slide-out exit animation.
     */
    public static final int PUSH_ORIGIN_JPUSH = 1;
    /**
     * Intent extra keys; init(Intent, Runnable) reads them, and finishPage and fillTestMessage
     * write the event and key extras with the same names.
     */
    public static final String EXT_PUSH_ORIGIN = "ext_push_orgin";
    private static final String EXT_EVENT_MESSAGE = "ext_event_message";
    private static final String EXT_DEVICE_DES_KEY = "ext_device_des_key";
    private static final String IS_SHARE_ITEM = "is_share_item";
    public static final String EXT_DEVICE = "EXT_DEVICE";

    // 普通消息
    public static final int MSG_EVENT_TYPE_TEXT = 100;
    // 视频消息
    public static final int MSG_EVENT_TYPE_VIDEO = 200;
    // 地图
    public static final int MSG_EVENT_TYPE_MAP = 300;
    /*
     * AI 事件
     */
    public static final int MSG_EVENT_TYPE_AI = 400;
    // 图片
    public static final int MSG_EVENT_TYPE_IMAGE = 500;

    public static final String DEVICE_VIP_4G = "device_4g_vip_";


    public Context context;
    /**
     * Starts as plain text and is recomputed by initData from the event's image, tag, message
     * type, position and pay state.
     */
    public int displayType = MSG_EVENT_TYPE_TEXT;
    public int origin = 0;

    /**
     * Taken first from the event or intent, then overwritten by updateSettingsFromDevice with the
     * device's own key once the device is known.
     */
    public String desKey;

    public boolean isShare = false;
    public boolean canLive = false;

    public MessageDataBean.ItemsBean eventMessage;
    public DeviceItem mDeviceItem;
    /**
     * Filled by initData from the store or as a new empty record, so updateSettingsFromDevice has
     * a target to write into.
     */
    public DeviceSettingsInfo mDeviceSettingsInfo;

    /**
     * Read per event uuid in initData; stays 0 until then.
     */
    public int rotation = 0;

    public MessageDataHolder(Context context) {
        this.context = context;
    }


    public static boolean hasPrestore(DeviceItem device) {
        if (device == null || device.server_data == null) {
            return false;
        }

        // Prestore applies only to built-in service whose preview period is positive and at least
        // as long as the saved period; for example preview 7 and save 3 gives true, while preview
        // 0 gives false.
        return device.server_data.built_in
                && device.server_data.preview_days > 0
                && device.server_data.preview_days >= device.server_data.save_days;
    }


    public static boolean inPrestoreFree(DeviceItem device, String time) {
        if (device == null || device.server_data == null) {
            return false;
        }
        // The date-only format makes the day-based branch compare calendar days, not exact times.
        SimpleDateFormat format = TimeUtils.getSafeDateFormat("yyyy-MM-dd");
        // A positive save_seconds takes priority: the event must fall within that many seconds
        // before now, compared at whole-second precision.
        if (device.server_data.save_seconds > 0) {
            return TimeUtils.string2Millis(time) / 1000 >= TimeUtils.getNowMills() / 1000 - device.server_data.save_seconds;
        } else {
            // 按天计算的时间差
            long disDiff = TimeUtils.getTimeSpan(TimeUtils.getNowString(format), time, format, 86400000) + 1L;
            // Example: an event two days before today gives a span of 2, plus 1 is 3, so it is
            // free when save_days is 3 or more.
            long limitDay = device.server_data.save_days;
            return disDiff <= limitDay;
        }

    }

    public boolean isLockBellMessage() {
        // A lamp is never treated as a lock bell, even if its event tag matches, so this check
        // must stay first.
        if (mDeviceItem != null && DeviceTypeHelper.isLamp(mDeviceItem.device_type)) {
            return false;
        }
        if (mDeviceItem != null && DeviceTypeHelper.isLockBell(mDeviceItem.device_type)) {
            return true;
        }
        // Without a lock-bell device type, the event tag alone decides: lock_abnormal, lock_alarm
        // or doorbell.
        if (eventMessage != null) {
            return TextUtils.equals(eventMessage.getTag(), "lock_abnormal")
                    || TextUtils.equals(eventMessage.getTag(), "lock_alarm")
                    || TextUtils.equals(eventMessage.getTag(), "doorbell");
        }
        return false;
    }

    public MessageDataBean.ItemsBean getEventMessage() {
        return eventMessage;
    }

    public void setEventMessage(MessageDataBean.ItemsBean eventMessage) {
        this.eventMessage = eventMessage;
    }

    public boolean getShare() {
        return isShare;
    }

    public String getDesKey() {
        return desKey;
    }

    public DeviceItem getDeviceItem() {
        return mDeviceItem;
    }

    public DeviceSettingsInfo getDeviceSettingsInfo() {
        return mDeviceSettingsInfo;
    }

    public int getDisplayType() {
        return displayType;
    }

    public boolean shouldShowCloudServiceAd() {
        return shouldShowCloudServiceAd(true);
    }

    /**
     * With checkOnline false only the lack of a cloud sentry service matters; every type exclusion
     * and the online check below are skipped.
     */
    public boolean shouldShowCloudServiceAd(boolean checkOnline) {
        if (mDeviceItem == null) {
            return false;
        }
        if (!checkOnline) {
            return !DeviceItemHelper.isHasCloudSentryServer(mDeviceItem);
        }
        if (DeviceItemHelper.isSimpleFeedDevice(mDeviceItem)) {
            return false;
        }
        if (mDeviceItem.isLamp()) {
            return false;
        }

        if (mDeviceItem.isCar()) {
            return false;
        }
        if (mDeviceItem.is4GDevice()) {
            return false;
        }
        // Lock bells whose attrs JSON has service set to audio-pic or only-pic get no ad.
        if (mDeviceItem.device_type != null && DeviceTypeHelper.isLockBell(mDeviceItem.device_type)
                && (isContains(mDeviceItem.attrs, "service", "audio-pic")
                || isContains(mDeviceItem.attrs, "service", "only-pic"))) {
            return false;
        }
        // Bird feeders return here, before the online check, and show the ad only while they have
        // no AI service data.
        if(mDeviceItem.device_type != null && DeviceTypeHelper.isBirdFeeder(mDeviceItem.device_type)) {
            return mDeviceItem.ai_server_data == null;
        }

        if (checkOnline && !isDeviceOnline()) {
            return false;
        }
        // For the remaining devices the ad shows only when online and without cloud service data.
        return mDeviceItem.server_data == null;
    }

    public boolean isDeviceOnline() {
        return mDeviceItem != null && mDeviceItem.is_online == 1;
    }

    public int videoRotation() {
        return rotation;
    }

    /**
     * Treats a missing event, an empty device id or the id "0" as having no device, which makes
     * loadCameraInfo skip all device work.
     */
    public boolean noDeviceInfo() {
        if (null == eventMessage) {
            return true;
        }
        return "0".equals(eventMessage.getDevice_id()) ||
                TextUtils.isEmpty(eventMessage.getDevice_id());
    }

    /**
     * Parses result as a JSON object and compares the string under key to value, ignoring case; an
     * empty result gives false, and text that is not JSON makes the parser throw to the caller.
     */
    public static boolean isContains(String result, String key, String value) {

        if (StringUtils.isEmpty(result)) {
            return false;
        }
        JSONObject json = JSON.parseObject(result);
        if (json != null) {
            return StringUtils.equalsIgnoreCase(json.getString(key), value);
        }

        return false;
    }

    /**
     * Static wrappers so the anonymous observer in loadCameraInfo can act on the holder it was
     * created by.
     */
    public static void syncDeviceSettings(MessageDataHolder model) {
        model.updateSettingsFromDevice();
    }

    public static void refreshService(MessageDataHolder model) {
        model.refresh4GService();
    }

    /**
     * With a null event only the fields are set; no display type, settings or device load happens
     * and the callback is never posted.
     */
    public void init(Context context, int origin, MessageDataBean.ItemsBean eventMessage, DeviceItem mDeviceItem, Runnable callback) {
        initImpl(origin, eventMessage, mDeviceItem);
        if(eventMessage == null) {
            return;
        }
        initData(context, callback);
    }

    public void initData(Context context, Runnable callback) {
        // Requires eventMessage to be set, since its uuid is read here.
        rotation = DeviceTypeStorage.readDeviceRotation(context, eventMessage.getUuid());

        // 标签为通知、无图片
        displayType = MSG_EVENT_TYPE_TEXT;
        TGLog.i(LOG_TAG, "init: origin = " + origin);
        TGLog.i(LOG_TAG, "init: isPay = " + isPay());
        TGLog.i(LOG_TAG, "init: desKey set = " + !TextUtils.isEmpty(desKey));
        TGLog.i(LOG_TAG, "init: eventMessage = " + eventMessage);
        TGLog.i(LOG_TAG, "init: rotation = " + rotation);
        TGLog.i(LOG_TAG, "init: mDeviceItem = " + mDeviceItem);
        // 标签为无媒体 或者 推送为通知
        if (!TextUtils.isEmpty(eventMessage.getImage_path()) && !MessageDisplayMapping.isNoMediaEvent(eventMessage.getTag()) && !TextUtils.equals(eventMessage.getMessageType(), "notice")) {
            // 有位置
            if (!TextUtils.isEmpty(eventMessage.getPos())) {
                displayType = MSG_EVENT_TYPE_MAP;
            } else {
                if (isPay()) {
                    displayType = MSG_EVENT_TYPE_VIDEO;
                } else {
                    displayType = MSG_EVENT_TYPE_IMAGE;
                }
            }
        } else {
            // 标签为通知、无图片
            displayType = MSG_EVENT_TYPE_TEXT;
        }
        TGLog.i(LOG_TAG, "init: displayType = " + displayType);

        // Looks up the stored settings for this uuid; a query failure is swallowed and, like a
        // missing record, leaves a fresh empty record in place.
        Box<DeviceSettingsInfo> deviceBox = (Box<DeviceSettingsInfo>) TGBusiness.getMessageModule().getDeviceSettingsInfo();
        try {
            mDeviceSettingsInfo = deviceBox.query(DeviceSettingsInfo_.uuid.equal(eventMessage.getUuid())).build().findFirst();
        } catch (Throwable err) {
        }
        if (null == mDeviceSettingsInfo) {
            mDeviceSettingsInfo = new DeviceSettingsInfo();
        }
        // Runs last because the device steps it may trigger write into mDeviceSettingsInfo.
        loadCameraInfo(callback);
    }

    /**
     * Copies the key and share flag from the event so they are set even if no device is ever
     * loaded.
     */
    public void initImpl(int origin, MessageDataBean.ItemsBean eventMessage, DeviceItem device) {
        this.origin = origin;
        this.desKey = eventMessage == null ? null : eventMessage.desKey;
        this.isShare = eventMessage != null && eventMessage.isShare;
        this.eventMessage = eventMessage;
        this.mDeviceItem = device;
    }

    public void setOnDeviceItemChange(DeviceItemChangeListener deviceItemChangeListener) {
        this.mDeviceItemChangeListener = deviceItemChangeListener;
    }

    DeviceItemChangeListener mDeviceItemChangeListener;

    /**
     * Requires a non-null eventMessage. Tags in the new-tag set need isPay 1 and, unless the tag
     * is ai_summary, a device that does not have only the AI sentry service; other tags need just
     * isPay 1. Both then pass when there is no prestore, or when the event lies in the free
     * window: isPay 1 with prestore but outside the window gives false.
     */
    public boolean isPay() {
        String tag = eventMessage.getTag();
        TGLog.i("MessageAdapter2", "isPay: " + eventMessage.getIsPay() + ", tag = " + tag +
                ",isOnlyAiSentryServer()" + DeviceItemHelper.isOnlyAiSentryServer(mDeviceItem)
                + "，hasPrestore() = " + hasPrestore(mDeviceItem) + ", inPrestoreFree() = " + inPrestoreFree(mDeviceItem, eventMessage.getStart_time()));
        // Every new-tag event returns inside this block and never reaches the general rule below.
        if (TrackingConstants.INSTANCE.getNewTags().contains(tag)) {
            if (eventMessage.getIsPay() == 1) {
                if (!StringUtils.equalsIgnoreCase(eventMessage.getTag(), "ai_summary") && DeviceItemHelper.isOnlyAiSentryServer(mDeviceItem)) {
                    return false;
                } else {
                    if (!hasPrestore(mDeviceItem)) {
                        return true;
                    }
                    if (inPrestoreFree(mDeviceItem, eventMessage.getStart_time())) {
                        return true;
                    }
                    return false;
                }
            } else {
                return false;
            }
        }
        if (eventMessage.getIsPay() == 1) {
            if (!hasPrestore(mDeviceItem)) {
                return true;
            }
            if (inPrestoreFree(mDeviceItem, eventMessage.getStart_time())) {
                return true;
            }
        }
        return false;

    }

    public boolean shouldDownloadVideo() {
        TGLog.i(LOG_TAG, "isGoogleChannel1 =" + GoogleUtils.isGoogleChannel() + ",isOnlyAiSentry = " + DeviceItemHelper.isOnlyAiSentryServer(mDeviceItem)
                + ",isCloudStorageNormal = " + DeviceItemHelper.isCloudStorageNormal(mDeviceItem) + ",isPay =" + isPay());
        // On the Google channel a device with only AI sentry downloads exactly when its cloud
        // storage is normal; other devices there, and all devices elsewhere, follow isPay.
        if (GoogleUtils.isGoogleChannel()) {
            if (DeviceItemHelper.isOnlyAiSentryServer(mDeviceItem) && DeviceItemHelper.isCloudStorageNormal(mDeviceItem)) {
                return true;
            }
            return DeviceItemHelper.isOnlyAiSentryServer(mDeviceItem) ? false : isPay();
        } else {
            return isPay();
        }
    }
    /**
     * The full-video entry is hidden without a device, for lock-bell messages and for passive
     * doorbells.
     */
    public boolean shouldShowFullVideoEntry() {
        if (mDeviceItem == null) {
            return false;
        } else if (isLockBellMessage()) {
            return false;
        } else if ((mDeviceItem == null ? false : DeviceTypeHelper.isPassiveDoorBellDevice(mDeviceItem.device_type))) {
            return false;
        }
        return true;
    }

    public interface DeviceItemChangeListener {
        void onDeviceItemChange(DeviceItem deviceItem);
    }

    /**
     * Returns the possibly updated event to the caller as the result, then closes; push-opened
     * pages leave with the slide-out animation, which must follow finish to take effect.
     */
    public void finishPage(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra(EXT_EVENT_MESSAGE, eventMessage);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            if (origin == PUSH_ORIGIN_JPUSH) {
                activity.overridePendingTransition(0, R.anim.push_botton_out);
            }
        }
    }


    /**
     * query单个设备云服务状态
     * 有返回就替换本地数据
     */
    public final void queryServiceStatus() {
        // query单个
        ServiceInfoHelper.getServiceInfo(mDeviceItem.uuid, new ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onError(int errorCode, String errorInfo) {
                String string = "errorCode = " + errorCode + " , errorInfo = " + errorInfo;
                TGLog.i(LOG_TAG, "[query][onResponseError] " + string);
            }

            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> resp) {
                TGLog.i(LOG_TAG, "[query][onSuccess] resp = " + resp);
                if (resp != null) {
                    DeviceServiceStatusBean statusInfo = resp.get(mDeviceItem.uuid);
                    if (statusInfo != null) {
                        DeviceFieldMappingKt.applyService(mDeviceItem, statusInfo);
                    }

                }
            }
        });
    }

    /**
     * 填充测试用的门铃消息
     */
    public final void fillTestMessage(Intent intent) {
        // Builds a fixed doorbell event with isPay 1 and puts it, with a placeholder key, into the
        // intent under the keys init(Intent, Runnable) reads, so the page can be opened without a
        // real push.
        eventMessage = new MessageDataBean.ItemsBean();
        eventMessage.setUuid("1B014DI0JQDA");
        eventMessage.setStart_time("2022-04-14 02:04:40");
        eventMessage.setEnd_time("2022-04-14 02:04:40");
        eventMessage.setTag("doorbell");
        eventMessage.setMessageType("event");
        eventMessage.setImage_path("https://media.example/1B014DI0JQDA/2022/04/14/02/04-40.jpg?OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=1650021191&Signature=YOUR_SIGNATURE&a.jpg");
        eventMessage.setDevice_id("2666");
        eventMessage.setNickname("\u8d85\u7ea7\u95e8\u9501");
        eventMessage.setTag_icon("https://icons.example/icon/16311@2x.png");
        eventMessage.setOssId("0");
        eventMessage.setIsBody(2);
        eventMessage.setIsPay(1);
        eventMessage.setStartTs(1649873080L);
        eventMessage.setTagMsg("\u6709\u4eba\u6309\u95e8\u94c3");
        eventMessage.setTagName("\u6709\u4eba\u6309\u95e8\u94c3");
        eventMessage.setMsg_id("1B014DI0JQDA:doorbell:1649873080");
        intent.putExtra(EXT_EVENT_MESSAGE, eventMessage);
        intent.putExtra(EXT_DEVICE_DES_KEY, "YOUR_DES_KEY");
    }

    /**
     * Case-insensitive substring match, so any type containing ipc in any case counts; empty or
     * null gives false.
     */
    public final boolean isIpcType(String deviceType) {
        if (StringUtils.isEmpty(deviceType)) {
            return false;
        }
        deviceType = deviceType.toLowerCase();
        return deviceType.contains("ipc");
    }

    /**
     * Returns true at the first purchased service whose main or sub type is one of the three AI
     * service names; an empty service list gives false.
     */
    public final boolean hasAiService(DeviceItem item) {
        for (int i = 0; i < item.getServices().size(); i++) {
            IconEntranceBean serviceBean = item.getServices().get(i);
            if (serviceBean.getServiceType().equals("CLOUD_SERVICE_AI_SUMMARY")) {
                if(serviceBean.getPurchased()) {
                    return true;
                }
            }
            if (serviceBean.getSubServiceType().equals("CLOUD_SERVICE_AI_SUMMARY")) {
                if(serviceBean.getPurchased()) {
                    return true;
                }
            }
            if (serviceBean.getServiceType().equals("CLOUD_SERVICE_AI_MARKET")) {
                if(serviceBean.getPurchased()) {
                    return true;
                }
            }
            if (serviceBean.getSubServiceType().equals("CLOUD_SERVICE_AI_MARKET")) {
                if(serviceBean.getPurchased()) {
                    return true;
                }
            }
            if (serviceBean.getServiceType().equals("CLOUD_SERVICE_AI")) {
                if(serviceBean.getPurchased()) {
                    return true;
                }
            }
            if (serviceBean.getSubServiceType().equals("CLOUD_SERVICE_AI")) {
                if(serviceBean.getPurchased()) {
                    return true;
                }
            }
        }

        return false;
    }

    public final void refresh4GService() {
        // Only 4G devices have their service status queried; others keep what they already have.
        if (DeviceItemHelper.is4GDevice(mDeviceItem)) {
            queryServiceStatus();
        }
    }


    /**
     * Posts callbacks to the main thread whatever thread the load finished on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 获取当前设备实例
     */
    public final void loadCameraInfo(final Runnable callback) {
        // Without a device id the callback still runs, so the page can show the event alone.
        if (noDeviceInfo()) {
            TGLog.i(LOG_TAG, "[getCameraInfo] skip request, no device id");
            if (callback != null) {
                mainHandler.post(callback);
            }
            return;
        }

        // A device that arrived with a type is reused as is: no request is made, and its service
        // and settings are refreshed locally before the callback.
        if (mDeviceItem != null && !TextUtils.isEmpty(mDeviceItem.device_type)) {
            TGLog.i(LOG_TAG, "[getCameraInfo] skip request");
            refresh4GService();
            updateSettingsFromDevice();
            if (callback != null) {
                mainHandler.post(callback);
            }

            return;
        }
        // If the device id is set but the event has no uuid, nothing is requested and the callback
        // is not posted.
        if (eventMessage != null && !TextUtils.isEmpty(eventMessage.getUuid())) {
            // query单个
            DeviceQuery.INSTANCE.querySingleFull(eventMessage.getUuid())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RxResponse<DeviceItem>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RxResponse<DeviceItem> deviceItemRxResponse) {
                            // A successful response replaces the device, tells the listener,
                            // refreshes its service status and settings, and fills in a missing
                            // nickname from the device name before the callback.
                            if (deviceItemRxResponse != null && deviceItemRxResponse.isSuccess) {
                                DeviceItem data = deviceItemRxResponse.content;
                                mDeviceItem = data;
                                if (mDeviceItemChangeListener != null) {
                                    mDeviceItemChangeListener.onDeviceItemChange(mDeviceItem);
                                }
                                refreshService(MessageDataHolder.this);
                                syncDeviceSettings(MessageDataHolder.this);
                                if (eventMessage.getNickname() == null) {
                                    eventMessage.setNickname(mDeviceItem.name);
                                }
                                TGLog.i(LOG_TAG, "getCameraInfo onSuccess: desKey set = " + !TextUtils.isEmpty(desKey));
                                if (callback != null) {
                                    mainHandler.post(callback);
                                }
                            } else if (callback != null) {
                                mainHandler.post(callback);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            TGLog.i(LOG_TAG, "[onError] ");
                            if (callback != null) {
                                mainHandler.post(callback);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

    /*
     * 更新设备设置
     */
    public final void updateSettingsFromDevice() {
        // Does nothing until both the device and the settings record exist, which is why initData
        // creates a record before loading the device.
        if (mDeviceItem != null && mDeviceSettingsInfo != null) {
            mDeviceSettingsInfo.deviceID = mDeviceItem.id;
            mDeviceSettingsInfo.uuid = mDeviceItem.uuid;
            mDeviceSettingsInfo.online = mDeviceItem.is_online == 1;
            mDeviceSettingsInfo.firmware_id = mDeviceItem.firmware_id;
            mDeviceSettingsInfo.timezone = mDeviceItem.timezone;
            mDeviceSettingsInfo.deviceStatus = mDeviceItem.is_open;
            if (DeviceItemHelper.isCar(mDeviceItem)) {
                if (mDeviceSettingsInfo != null) {
                    mDeviceSettingsInfo.isCar = true;
                }
            }
            // The device's key replaces any key from the intent or event.
            desKey = mDeviceItem.des_key;
            TGLog.i(LOG_TAG, " update: desKey set = " + !TextUtils.isEmpty(desKey));
        }
    }

    /**
     * Unlike the other init, this one reads state from intent extras and uses the context given to
     * the constructor; with no event extra it stops before any loading and the callback is never
     * posted.
     */
    public void init(Intent intent, Runnable callback) {
        origin = intent.getIntExtra(EXT_PUSH_ORIGIN, 0);
        desKey = intent.getStringExtra(EXT_DEVICE_DES_KEY);
        isShare = intent.getBooleanExtra(IS_SHARE_ITEM, false);
        eventMessage = intent.getParcelableExtra(EXT_EVENT_MESSAGE);
        mDeviceItem = intent.getParcelableExtra(EXT_DEVICE);
        if(eventMessage == null) {
            return;
        }
        initData(context, callback);
    }
}
