/*
 * Bridges the app, login and message module interfaces to the app's own screens, device-feature
 * storage and ad helpers, with no instance fields of its own. Most methods cast loosely typed
 * `Object` arguments to `DeviceItem` and then either forward to `ActivityHelper`, `DeviceHelper`
 * or `UriUtil`, or build an `Intent` for `CloudServiceActivity` carrying a `DeviceSettingsInfo`
 * that holds only the device id and uuid. In the service-purchase paths a non-empty
 * `foreignServiceHook` on the device is checked first and sends the user to a browser instead.
 * Per-device zoom position and video-call channel are read from and written to the ObjectBox
 * `DeviceFeature` box. Ad calls pick `OtherAppAdHelper` or `AdHelper` depending on
 * `OtherAppAdHelper.isOtherApp()`.
 */
package com.tg.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.welveto.custom.constant.TrackingConstants;
import com.blankj.utilcode.util.ActivityUtils;
import com.ixdevex.icam.feat.advert.AdShowListener;
import com.ixdevex.icam.feat.advert_topon.TopOnThirdSDKInit;
import com.ixdevex.icam.feat.device_setting.main.DeviceSettingActivity;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.login.google.MarketHelper;
import com.tg.app.PrivacyInitManager;
import com.tg.app.TGSdk;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.HotStartAdActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.activity.device.WebFragment;
import com.tg.app.activity.device.add.BluetoothDeviceSetWifiActivity;
import com.tg.app.activity.device.add.AddChooseActivity;
import com.tg.app.activity.device.settings.DeviceSettingHelper;
import com.tg.app.activity.device.settings.DeviceSettingsActivity;
import com.tg.app.activity.device.settings.hotspot.HotspotSettingsActivity;
import com.tg.app.activity.device.settings.sim.SimSettingsActivity;
import com.tg.app.activity.tools.DevToolsActivity;
import com.tg.app.push.BrirolinMessageReceiver;
import com.tg.app.sdk.DeviceFacadeHub;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.TGWebUrlHelper;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.AbAppUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.business.IAppModule;
import com.tg.appcommon.business.ILoginModule;
import com.tg.appcommon.business.IMessageModule;
import com.tg.appcommon.helper.PrivacyConsentHelper;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.PushEventBean;
import com.tg.icam.core.feat.advert.AdGlobalConfig;
import com.tg.icam.core.feat.advert.TGAdvertManager;
import com.tg.loginex.helper.UserProtocolHelper;
import com.tg.message.msg.MessagePlayActivity;
import com.tg.push.initialization.MessagePush;

import io.objectbox.Box;

import com.tg.app.LampTabActivity;
import com.tg.app.WebViewHelper;
import com.tg.app.activity.CarDeviceActivity;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

public class ModuleImpl implements IAppModule, ILoginModule, IMessageModule {

    /**
     * Tag for most `TGLog` calls in this class. `closeInterstitialAdvert` and `getDeviceIds` pass
     * the same text as a literal instead.
     */
    public static final String LOG_TAG = "AppModuleImpl";
    /**
     * Eagerly created shared instance. The class keeps no instance fields, so calls made through
     * it share no state of their own.
     */
    public static final ModuleImpl sImpl = new ModuleImpl();

    /**
     * Intent extra key that `onMessageItemClick` sets to `DeviceItem.isShare()` for the message's
     * device, or to false when no `DeviceItem` was passed.
     */
    public static final String IS_SHARE_ITEM = "is_share_item";

    /**
     * Converts a message mark time, given in epoch seconds, into the camera page's playback
     * target. The target is a "yyyy-MM-dd HH:mm:ss" string in the device's time zone, plus an
     * offset in milliseconds counted back from now.
     */
    @Override
    public void openPlaybackAtTime(Activity activity, DeviceItem item, long markTimeAt, String scene) {
        // A null activity or device opens nothing and reports nothing to the caller.
        if (activity == null || item == null) {
            return;
        }
        // Zero or a negative mark time is treated as no mark, so the camera page is not opened at
        // all.
        if (markTimeAt <= 0) {
            return;
        }
        // Converts seconds to milliseconds. For example, 120 becomes 120000, so both the formatted
        // time and the offset use milliseconds.
        long markTimeMs = markTimeAt * 1000L;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Formats in the device's time zone rather than the phone's, so the target string matches
        // the device's own recording clock.
        formatter.setTimeZone(DeviceHelper.getTimeZone(item));
        String targetTime = formatter.format(new Date(markTimeMs));
        // Elapsed milliseconds since the mark, floored at 0 so a mark later than the phone clock
        // never gives a negative offset. For example, now = 200000 ms and mark = 120 s gives
        // 80000.
        long agoTime = Math.max(0L, System.currentTimeMillis() - markTimeMs);
        // Scene checks ignore case. Only "cloud" turns on cloud playback, and any other value,
        // including null, leaves it false.
        boolean isCloud = "cloud".equalsIgnoreCase(scene);
        // "auto" forces the offset to 0 whatever the mark time was.
        if ("auto".equalsIgnoreCase(scene)) {
            agoTime = 0;
        }
        // `isCloud` is passed both as the fifth and the last argument, with "message_detail_page"
        // as the page tag.
        ActivityHelper.startCameraActivity(activity, targetTime, agoTime, item, isCloud, "message_detail_page", isCloud);
    }

    /**
     * Answers from the `TGSdk` singleton's setting.
     */
    @Override
    public boolean isThirdPartyApp() {
        return TGSdk.getInstance().isThirdPartyApp();
    }

    /**
     * The `openCloudServicePage` overloads here and the next three pass every argument unchanged
     * to the matching `ActivityHelper` overload. Only the three-argument overload below checks
     * `foreignServiceHook` first.
     */
    @Override
    public void openCloudServicePage(Context context, String title, String url, String spmUrl) {
        ActivityHelper.openCloudServicePage(context, title, url, spmUrl);
    }

    @Override
    public void openCloudServicePage(Context context, String title, String url, String spmUrl, String serverType, final String localHost) {
        ActivityHelper.openCloudServicePage(context, title, url, spmUrl, serverType, localHost);
    }

    @Override
    public void openCloudServicePage(Context context, DeviceItem deviceItem, String url, String spmUrl, String serverType) {
        ActivityHelper.openCloudServicePage(context, deviceItem, url, spmUrl, serverType);
    }

    @Override
    public void openCloudServicePage(Context context, DeviceItem deviceItem, String title, String url, String spmUrl, String serverType, final String localHost) {
        ActivityHelper.openCloudServicePage(context, deviceItem, title, url, spmUrl, serverType, localHost);
    }

    /**
     * When the device has a non-empty `foreignServiceHook`, that link opens in the browser and
     * `url` is ignored. Otherwise `url` goes to `ActivityHelper`.
     */
    @Override
    public void openCloudServicePage(Context context, @NonNull DeviceItem deviceItem, String url) {
        if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(context, deviceItem.foreignServiceHook);
            return;
        }
        ActivityHelper.openCloudServicePage(context, deviceItem, url);
    }

    /**
     * Every call is logged under the advert tag, including calls with a null activity.
     */
    @Override
    public void foreground(Activity activity) {
        TGLog.i("TGAdvertLog", "ModuleImpl:" + activity);
        if (activity != null) {
            // Ad data is refreshed for any foreground activity except the two device-list screens
            // and their subclasses, since `instanceof` also matches subclasses.
            if (!(activity instanceof DeviceListActivity) && !(activity instanceof LocalDeviceListActivtiy)) {
                AdHelper.initAdData();
            }
        }
    }

    /**
     * Looks up the application's tracked activities by simple class name, so any activity
     * registered under the name "CameraViewActivity" counts.
     */
    @Override
    public boolean isAboveCameraActivity() {
        return TGApplicationBase.getInstance().getActivity(CameraViewActivity.class.getSimpleName()) != null;
    }

    /**
     * 保存摄像头的状态
     */
    @Override
    public void saveSwitchCameraParam(String uuid, float zoomPos) {
        // Only updates a record that already exists. An empty uuid, or a uuid with no stored
        // `DeviceFeature`, is ignored, so this never creates a record.
        if (!StringUtils.isEmpty(uuid)) {
            DeviceFeature deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(uuid);
            if (deviceFeature != null) {
                deviceFeature.zoomPos = zoomPos;
                // If the box is null the write is skipped, and the new zoomPos stays only on the
                // in-memory object.
                Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
                if (box != null) {
                    box.put(deviceFeature);
                }
            }
        }
    }

    /**
     * Returns the stored zoom position for dual-lens devices, and -1 as a "no value" marker in
     * every other case. Those cases are: a non-`DeviceItem` argument, an empty uuid, no feature
     * record, or a device that is not dual-lens single-channel.
     */
    @Override
    public float getSwitchCameraParam(Object device) {
        float isCamera = -1;
        if (device instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) device;
            if (!StringUtils.isEmpty(deviceItem.uuid)) {
                DeviceFeature deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(deviceItem.uuid);
                // When nothing is cached, a feature record is derived from the device and
                // persisted. A later `saveSwitchCameraParam` for this uuid then finds a record to
                // update.
                if (deviceFeature == null) {
                    deviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(deviceItem);
                    if (deviceFeature != null) {
                        Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
                        if (box != null) {
                            box.put(deviceFeature);
                        }
                    }
                }

                // Only two-lens devices without multi-channel support report zoom. A two-lens
                // multi-channel device returns -1 even if a zoomPos was stored.
                if (deviceFeature != null && deviceFeature.support2Lenses && !deviceFeature.supportMultiChannels) {
                    return deviceFeature.zoomPos;
                }
            }
        }
        return isCamera;
    }

    @Override
    public void goToWifiHotspotActivity(Activity mContext, DeviceItem deviceItem) {
        HotspotSettingsActivity.start(mContext, deviceItem);
    }

    @Override
    public void goToSimSettingActivity(Activity mContext, DeviceItem deviceItem) {
        SimSettingsActivity.start(mContext, deviceItem);
    }

    /**
     * Opens the url from `getServiceWxVoipBuy` in the device's cloud-service page. The url is
     * passed as read, with no emptiness check here.
     */
    @Override
    public void goToWechatServicePage(@NonNull Context mContext, @NonNull DeviceItem mDeviceInfo) {
        String url = TGGlobalConfigHelper.getInstance().getServiceWxVoipBuy();
        ActivityHelper.openCloudServicePage(mContext, mDeviceInfo, url);
    }

    /**
     * Anything that is not a `DeviceItem`, null included, counts as not battery powered.
     * `isNoMedia`, `isLamp` and `isLockBell` follow the same pattern.
     */
    @Override
    public boolean isBatteryDevice(Object device) {
        if (device instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) device;
            return DeviceHelper.isBatteryDevice(deviceItem);
        }
        return false;
    }

    @Override
    public boolean isWXVOIPExpired(DeviceItem deviceItem) {
        return DeviceHelper.isWXVOIPExpired(deviceItem);
    }

    /**
     * Needs a non-empty uuid and a positive user id, otherwise it does nothing. The url comes from
     * `getServiceUrl`, and the fixed 0 and 1 arguments plus `spmUrl` go to
     * `UriUtil.openServePlay`.
     */
    @Override
    public void goToSentryServicePageNew(Activity activity, String mUUID, long mUserId, int mVersion, final String spmUrl, DeviceItem deviceItem) {
        if (StringUtils.isEmpty(mUUID) || mUserId <= 0) {
            return;
        }
        String url = getServiceUrl(deviceItem);

        TGLog.i(LOG_TAG, "uuid = " + mUUID + ", id = " + mUserId + ", url = " + url);

        UriUtil.openServePlay(activity, url, mUserId, mUUID, 0, 1, spmUrl);
    }

    /**
     * Picks the first configured service url of the device, falling back to the super AI sentry service.
     */
    public final String getServiceUrl(DeviceItem deviceItem) {
        // Checks are in priority order: SIM, STORAGE, AI, CAR, AI_LEARNING, AI_SUMMARY. For
        // example, a device listing only AI and CAR entries with urls returns the AI url. An entry
        // whose url is empty is skipped like a missing one.
        IconEntranceBean simIcon = deviceItem.findService("CLOUD_SERVICE_SIM");
        if (simIcon != null && !simIcon.getUrl().isEmpty()) {
            TGLog.d(LOG_TAG, "getServiceUrl  CLOUD_SERVICE_SIM = " + simIcon.getUrl());
            return simIcon.getUrl();
        }
        IconEntranceBean storageIcon = deviceItem.findService("CLOUD_SERVICE_STORAGE");
        if (storageIcon != null && !storageIcon.getUrl().isEmpty()) {
            TGLog.d(LOG_TAG, "getServiceUrl  CLOUD_SERVICE_STORAGE = " + storageIcon.getUrl());
            return storageIcon.getUrl();
        }
        IconEntranceBean aiIcon = deviceItem.findService("CLOUD_SERVICE_AI");
        if (aiIcon != null && !aiIcon.getUrl().isEmpty()) {
            TGLog.d(LOG_TAG, "getServiceUrl  CLOUD_SERVICE_AI = " + aiIcon.getUrl());
            return aiIcon.getUrl();
        }
        IconEntranceBean carIcon = deviceItem.findService("CLOUD_SERVICE_CAR");
        if (carIcon != null && !carIcon.getUrl().isEmpty()) {
            TGLog.d(LOG_TAG, "getServiceUrl  CLOUD_SERVICE_CAR = " + carIcon.getUrl());
            return carIcon.getUrl();
        }
        IconEntranceBean aiLearningIcon = deviceItem.findService("CLOUD_SERVICE_AI_LEARNING");
        if (aiLearningIcon != null && !aiLearningIcon.getUrl().isEmpty()) {
            TGLog.d(LOG_TAG, "getServiceUrl  CLOUD_SERVICE_AI_LEARNING = " + aiLearningIcon.getUrl());
            return aiLearningIcon.getUrl();
        }
        IconEntranceBean aiSummaryIcon = deviceItem.findService("CLOUD_SERVICE_AI_SUMMARY");
        if (aiSummaryIcon != null && !aiSummaryIcon.getUrl().isEmpty()) {
            TGLog.d(LOG_TAG, "getServiceUrl  CLOUD_SERVICE_AI_SUMMARY = " + aiSummaryIcon.getUrl());
            return aiSummaryIcon.getUrl();
        }
        // Fallback when no listed entry has a url. The global config is read twice: once for the
        // log line and once for the returned value.
        TGLog.d(LOG_TAG, "getServiceUrl  getSuperAiSentryService = " + TGGlobalConfigHelper.getInstance().getSuperAiSentryService());
        return TGGlobalConfigHelper.getInstance().getSuperAiSentryService();
    }

    @Override
    public String getDeviceType(DeviceItem deviceItem) {
        return DeviceHelper.getDeviceTypeName(deviceItem);
    }

    @Override
    public boolean isNoMedia(Object device) {
        if (device instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) device;
            return DeviceHelper.noSdcard(deviceItem);
        }
        return false;
    }

    /**
     * If the device has a non-empty `foreignServiceHook`, that link opens in the browser.
     * Otherwise `CloudServiceActivity` starts with service type 4 and a `DeviceSettingsInfo`
     * holding only id and uuid. Non-`DeviceItem` arguments are ignored.
     */
    @Override
    public void launchSuperAI(Context context, Object deviceItem) {
        if (!(deviceItem instanceof DeviceItem)) {
            return;
        }
        DeviceItem deviceItem1 = (DeviceItem) deviceItem;
        if (!StringUtils.isEmpty(deviceItem1.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(context, deviceItem1.foreignServiceHook);
            return;
        }

        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem1.id;
        deviceSettingsInfo.uuid = deviceItem1.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("ext_cloud_service_type", 4);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * The `foreignServiceHook` link wins first. Next comes the configured `super_ai_service_buy`
     * web page, when the config exists and the url is non-empty. Failing both, it falls back to
     * `launchSuperAI`, which opens the native page.
     */
    @Override
    public void launchSuperAIPay(Context context, Object deviceItem) {
        if (!(deviceItem instanceof DeviceItem)) {
            return;
        }
        DeviceItem deviceItem1 = (DeviceItem) deviceItem;
        if (!StringUtils.isEmpty(deviceItem1.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(context, deviceItem1.foreignServiceHook);
            return;
        }
        if (TGGlobalConfigHelper.getInstance().config() != null && !TextUtils.isEmpty(TGGlobalConfigHelper.getInstance().config().super_ai_service_buy)) {
            openWebService(context, deviceItem1, TGGlobalConfigHelper.getInstance().config().super_ai_service_buy);
        } else {
            launchSuperAI(context, deviceItem);
        }
    }

    /**
     * Decision order: `foreignServiceHook` link, then bird feeder (type 7), then super-AI devices
     * (`super_ai_service_buy` url, or type 4), then all other devices (`ai_service_buy` url, or
     * type 2). For example, an ordinary device with a null config opens `CloudServiceActivity`
     * with type 2.
     */
    @Override
    public void launchAIorSuperAIPay(Context context, Object deviceItem) {
        if (!(deviceItem instanceof DeviceItem)) {
            return;
        }

        DeviceItem deviceItem1 = (DeviceItem) deviceItem;
        if (!StringUtils.isEmpty(deviceItem1.foreignServiceHook)) {
            AbAppUtil.openServeByBrowser(context, deviceItem1.foreignServiceHook);
            return;
        }

        if (DeviceHelper.isBirdFeeder(deviceItem1)) {
            openCloudServiceType(context, deviceItem1, 7);
            return;
        }

        if (DeviceItemHelper.isSuperAiService(deviceItem1)) {
            if (TGGlobalConfigHelper.getInstance().config() != null && !TextUtils.isEmpty(TGGlobalConfigHelper.getInstance().config().super_ai_service_buy)) {
                openWebService(context, deviceItem1, TGGlobalConfigHelper.getInstance().config().super_ai_service_buy);
            } else {
                openCloudServiceType(context, deviceItem1, 4);
            }
        } else {
            if (TGGlobalConfigHelper.getInstance().config() != null && !TextUtils.isEmpty(TGGlobalConfigHelper.getInstance().config().ai_service_buy)) {
                openWebService(context, deviceItem1, TGGlobalConfigHelper.getInstance().config().ai_service_buy);
            } else {
                openCloudServiceType(context, deviceItem1, 2);
            }
        }
    }


    @Override
    public void setUserDefine(Context context) {
        TopOnThirdSDKInit.setUserDefine(context);
    }

    /**
     * `mDeviceInfo` and `item` are cast without checks, so callers must pass a `DeviceItem` and a
     * `MessageDataBean.ItemsBean`. When `supportFvp` is true and `mFrom` is false, the device
     * opens in mode 1 before the event is even cast.
     */
    @Override
    public void onClickServeBtn(final Activity activity, final boolean supportFvp, final Object mDeviceInfo, final Object item, final boolean mFrom) {
        if (supportFvp && !mFrom) {
            DeviceHelper.openDevice(activity, (DeviceItem) mDeviceInfo, 1);
            return;
        }
        DeviceItem deviceItem = (DeviceItem) mDeviceInfo;
        MessageDataBean.ItemsBean event = (MessageDataBean.ItemsBean) item;

        // Car devices: an overseas car with `mFrom` false opens the map. Otherwise the camera
        // opens from the message, and the storage flag is forced true whenever `mFrom` is set.
        if (DeviceTypeHelper.isCar(deviceItem.device_type)) {
            if (deviceItem.isOversea() && !mFrom) {
                DeviceHelper.openCarMapActivity(deviceItem, activity);
            } else {

                ActivityHelper.startCameraActivityFromMessage(
                        activity,
                        event,
                        deviceItem,
                        mFrom || deviceItem.haveStorage);
            }

        } else {

            // Non-car devices pass `haveStorage` unchanged as the storage flag.
            ActivityHelper.startCameraActivityFromMessage(activity, event, deviceItem, deviceItem.haveStorage);
        }
    }

    /**
     * The stored record is handed to `DeviceFeatureHelper` unchanged, including when no record
     * exists for the uuid.
     */
    @Override
    public int getAudioFmtSample(String uuid) {
        DeviceFeature deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(uuid);
        return DeviceFeatureHelper.getAudioFmtSample(deviceFeature);
    }

    /**
     * Both server checks cast without checks. The lamp check uses the professional-server variant
     * of `DeviceHelper`.
     */
    @Override
    public boolean hasBirdFeederServer(Object mDeviceInfo) {
        return DeviceHelper.hasBirdFeederServer((DeviceItem) mDeviceInfo);
    }

    @Override
    public boolean hasLampServer(Object mDeviceInfo) {
        return DeviceHelper.hasLampServerProfessional((DeviceItem) mDeviceInfo);
    }

    /**
     * Same `PrivacyInitManager` entry as `agreeProtocol`, but here it receives an `Activity`.
     */
    @Override
    public void initOnUserAgreed(Activity activity) {
        PrivacyInitManager.initOnUserAgreed(activity);
    }


    @Override
    public boolean isLamp(Object object) {
        if (object instanceof DeviceItem) {
            return DeviceHelper.isLamp((DeviceItem) object);
        }
        return false;
    }

    /**
     * The ad manager receives the user info on every call, even for an invalid id. Push binding is
     * requested only for a positive id after the user protocol has been agreed. The binding result
     * is only logged.
     */
    @Override
    public void setUserInfo(int id, String email) {
        TGAdvertManager.INSTANCE.updateUserInfo(id, email);
        if (id > 0) {
            if (UserProtocolHelper.isAgreeProtocol(TGApplicationBase.getApplicationContext())) {
                // Exceptions thrown while requesting the binding are logged and swallowed, so
                // `setUserInfo` itself never throws from this step.
                try {
                    MessagePush.INSTANCE.requireBinding(TGApplicationBase.getApplicationContext(), result -> {
                        TGLog.i(LOG_TAG, "[setUserInfo][message-push-binding] ret = " + result);
                    });
                } catch (Exception e) {
                    TGLog.i(LOG_TAG, "[setUserInfo][message-push-binding] exception = " + e.getMessage());
                }
            } else {
                TGLog.i(LOG_TAG, "setUserInfo: skip push binding, user protocol not agreed");
            }
        } else {
            TGLog.i(LOG_TAG, "setUserInfo: skip push binding, invalid userId");
        }
    }

    /**
     * Closes the interstitial through whichever ad helper matches this app variant.
     */
    @Override
    public void closeInterstitialAdvert() {
        if (OtherAppAdHelper.isOtherApp()){
            OtherAppAdHelper.getInstance().closeInterstitialAdvert();
        } else {
            AdHelper.getInstance().closeInterstitialAdvert();
        }
        // After closing, the top activity is finished when `HotStartAdActivity.isTGActivity`
        // reports it is not one of the app's own screens. The log text and its "false" value are
        // fixed.
        if (!HotStartAdActivity.isTGActivity(ActivityUtils.getTopActivity())){
            TGLog.e("AppModuleImpl", "onAdFeedbackClick: is DeviceListActivity = " + false);
            ActivityUtils.getTopActivity().finish();
        }

    }

    @Override
    public void settingHelperDoJump(Activity mActivity, int type, DeviceSettingsInfo settingsInfo, DeviceItem mDeviceInfo, String tag) {
        DeviceSettingHelper.doJump(mActivity, type, settingsInfo, mDeviceInfo, tag);
    }

    /**
     * The whole `DeviceItem` travels under "ext_device_info", together with the push-origin code
     * the caller supplied.
     */
    @Override
    public void jump2DeviceSettingActivity(Activity activity, Object deviceItem, int originType) {
        DeviceItem tempItem = (DeviceItem) deviceItem;
        Intent intent = new Intent();
        intent.setClass(activity, DeviceSettingsActivity.class);
        intent.putExtra("ext_device_info", tempItem);
        intent.putExtra("ext_push_origin", originType);
        activity.startActivity(intent);
    }

    @Override
    public void jump2LocalDeviceListActivity(Context context) {
        ActivityHelper.jump2LocalDeviceListActivtiy(context);
    }

    @Override
    public void jump2TemperatureHumidityActivity(Activity activity, Object mDeviceInfo, Object settingsInfo) {
        ActivityHelper.jump2TemperatureHumidityActivity(activity, (DeviceItem) mDeviceInfo, (DeviceSettingsInfo) settingsInfo);
    }

    @Override
    public void jump2NotificationActivity(Activity activity, Object mDeviceInfo, Object settingsInfo) {
        ActivityHelper.jump2NotificationActivity(activity, (DeviceItem) mDeviceInfo, (DeviceSettingsInfo) settingsInfo);
    }

    /**
     * Builds a new mutable list on each call. It stays empty when there is no box, no record for
     * the uuid, or neither sensor flag is set.
     */
    @Override
    public List<Integer> getEventArrs(String uuid) {

        List<Integer> typeList = new ArrayList<>();
        Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
        if (box != null) {
            // If several records share the uuid, only the first match is used.
            DeviceFeature df = box.query(DeviceFeature_.uuid.equal(uuid)).build().findFirst();
            if (df != null) {
                //true：支持
                if (df.supportHumidity || df.supportTemper) {
                    // Both sensors give 19, 20, 21, 22. Temperature alone gives 19, 20, and
                    // humidity alone gives 21, 22, always in ascending order.
                    if (df.supportHumidity && df.supportTemper) {
                        typeList.addAll(Arrays.asList(19, 20, 21, 22));
                    } else {
                        if (df.supportTemper) {
                            typeList.addAll(Arrays.asList(19, 20));
                        } else {
                            typeList.addAll(Arrays.asList(21, 22));
                        }
                    }
                }
            }
        }
        return typeList;
    }

    /**
     * Acts only when the caller is a `DeviceSettingActivity`, because the delete helper needs that
     * type. Any other activity makes both delete methods do nothing.
     */
    @Override
    public void deleteServerDevice(Activity activity, DeviceItem mDeviceInfo) {
        if (activity instanceof DeviceSettingActivity) {
            DeviceDeleteHelper.INSTANCE.deleteFromServer((DeviceSettingActivity) activity, mDeviceInfo);
        }
    }

    @Override
    public void deleteLocalDevice(Activity activity, DeviceItem mDeviceInfo) {
        if (activity instanceof DeviceSettingActivity) {
            DeviceDeleteHelper.INSTANCE.deleteFromLocal((DeviceSettingActivity) activity, mDeviceInfo);
        }
    }

    @Override
    public void getAgreementForWebView(Context context, int key) {
        ActivityHelper.getAgreementForWebView(context, key);
    }

    @Override
    public void openGoogleCommentPage(Context context) {
        MarketHelper.openGooglePlayCommentPage(context);
    }

    @Override
    public Object getDeviceSettingsInfo() {
        return ObjectBoxUtil.getDeviceSettingsInfo();
    }

    @Override
    public Object getMessageFilter() {
        return ObjectBoxUtil.getMessageFilter();
    }

    /**
     * Passes the settings info as an intent extra and opens the configured battery-usage page,
     * with an empty extra string and a 0 flag.
     */
    @Override
    public void navBatteryLeftPage(Activity context, DeviceSettingsInfo mDeviceSettingsInfo) {
        Intent mIntent = new Intent();
        mIntent.putExtra("settings_ext_device_info", mDeviceSettingsInfo);
        UriUtil.openServePlayImpl(context, mIntent, TGGlobalConfigHelper.getInstance().getDevice_battery_usage_stats(), "", 0);
    }

    /**
     * The first argument is "and_" followed by the five characters from
     * `StringUtils.getRandomStr(5)`, so each call produces a new value.
     */
    @Override
    public void navBluetoothDeviceSetWiFi(String uuid, String deviceName) {
        BluetoothDeviceSetWifiActivity.start(String.format("and_%s", StringUtils.getRandomStr(5)), deviceName, uuid);
    }

    @Override
    public boolean isLockBell(Object object) {
        if (object instanceof DeviceItem) {
            return DeviceHelper.isLockBell((DeviceItem) object);
        }
        return false;
    }


    /**
     * Routing order: `foreignServiceHook` link, then bird feeder (delegated to
     * `launchAIorSuperAIPay`), then doorbell (type 5), then lock bell (type 6). Everything else
     * goes through the web purchase pages. Non-`DeviceItem` arguments are ignored.
     */
    @Override
    public void launchCloudServicePay(Context context, Object deviceItem) {

        if (deviceItem instanceof DeviceItem) {
            DeviceItem mDeviceInfo = (DeviceItem) deviceItem;
            if (!StringUtils.isEmpty(mDeviceInfo.foreignServiceHook)) {
                AbAppUtil.openServeByBrowser(context, mDeviceInfo.foreignServiceHook);
                return;
            }
            if (DeviceHelper.isBirdFeeder(mDeviceInfo)) {
                launchAIorSuperAIPay(context, deviceItem);
                return;
            }
            if (DeviceHelper.isDoorBell(mDeviceInfo)) {
                openCloudServiceType(context, mDeviceInfo, 5);
                return;
            }
            if (DeviceHelper.isLockBell(mDeviceInfo)) {
                openCloudServiceType(context, mDeviceInfo, 6);
                return;
            }

            // A non-empty `storage_service_buy` gates the whole web path, even for car and 4G
            // devices, which use their own urls. For example, a car device with
            // `storage_service_buy` set but an empty `car_service_buy` falls back to native type
            // 1.
            if (TGGlobalConfigHelper.getInstance().config() != null && !TextUtils.isEmpty(TGGlobalConfigHelper.getInstance().config().storage_service_buy)) {
                String url;
                if (mDeviceInfo.isCar()) {
                    url = TGGlobalConfigHelper.getInstance().config().car_service_buy;
                } else if (mDeviceInfo.is4GDevice()) {
                    url = TGGlobalConfigHelper.getInstance().config().sim_service_buy;
                } else {
                    // Only the storage url gets the spm query appended. Car and SIM urls are
                    // opened exactly as configured.
                    url = TGGlobalConfigHelper.getInstance().config().storage_service_buy + "?spm=alarm_details.ad.cloudstorage";
                }

                if (!TextUtils.isEmpty(url)) {
                    openWebService(context, mDeviceInfo, url);
                } else {
                    startCloudServiceWithSpm(context, mDeviceInfo, 1, "alarm_details.ad.cloudstorage");
                }
            } else {
                startCloudServiceWithSpm(context, mDeviceInfo, 1, "alarm_details.ad.cloudstorage");
            }
        }

    }

    /**
     * Opens the native cloud-service page for `cloudType`, with `spm` as the "arg_spm" extra,
     * unless the device has a `foreignServiceHook` link.
     */
    public final void startCloudServiceWithSpm(Context context, DeviceItem deviceItem, int cloudType, String spm) {
        if (deviceItem != null) {
            if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                AbAppUtil.openServeByBrowser(context, deviceItem.foreignServiceHook);
                return;
            }
        }

        Intent intent = new Intent();
        DeviceSettingsInfo sInfo = new DeviceSettingsInfo();
        sInfo.deviceID = deviceItem.id;
        sInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", sInfo);
        intent.putExtra("ext_cloud_service_type", cloudType);
        intent.putExtra("arg_spm", spm);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * The url is logged before the `foreignServiceHook` check, so a redirected call still logs the
     * url it did not open. The page opens with service type 0 and the url under "key_weburl".
     */
    public final void openWebService(Context context, DeviceItem deviceItem, String url) {
        TGLog.i(LOG_TAG, "[openWebService] url = " + url);

        if (deviceItem != null) {
            if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                AbAppUtil.openServeByBrowser(context, deviceItem.foreignServiceHook);
                return;
            }
        }

        Intent intent = new Intent();
        DeviceSettingsInfo sInfo = new DeviceSettingsInfo();
        sInfo.deviceID = deviceItem.id;
        sInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", sInfo);
        intent.putExtra("ext_cloud_service_type", 0);
        intent.putExtra("key_weburl", url);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shared launcher for typed native service pages. It builds the same id-and-uuid
     * `DeviceSettingsInfo` as the two methods above, but adds no url or spm.
     */
    public final void openCloudServiceType(Context context, DeviceItem deviceItem, int serviceType) {
        if (deviceItem != null) {
            if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                AbAppUtil.openServeByBrowser(context, deviceItem.foreignServiceHook);
                return;
            }
        }

        Intent intent = new Intent();
        DeviceSettingsInfo sInfo = new DeviceSettingsInfo();
        sInfo.deviceID = deviceItem.id;
        sInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", sInfo);
        intent.putExtra("ext_cloud_service_type", serviceType);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void showWebPopWindow(Activity activity, boolean isRecordTime, String item) {
        ActivityHelper.showWebPopWindow(activity, isRecordTime, item);
    }

    @Override
    public void goToStudyPage(Context context, DeviceItem mDeviceInfo, int isHatchLamp) {
        LampTabActivity.openSelf(context, mDeviceInfo, isHatchLamp);
    }

    /**
     * Does nothing when no guideline url is configured. The url is completed by `TGWebUrlHelper`
     * before the null-activity check, and the page gets no device extras.
     */
    @Override
    public void gotoHowAddDeviceByWeb(Activity mActivity) {
        String url = TGGlobalConfigHelper.getInstance().getGuidelineWhileAddingDevice();
        if (!TextUtils.isEmpty(url)) {
            url = TGWebUrlHelper.complement(url);
            if (mActivity != null) {
                Intent intent = new Intent();
                intent.putExtra("key_weburl", url);
                intent.setClass(mActivity, CloudServiceActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }


    @Override
    public void removeAllCamera() {
        DeviceFacadeHub.getInstance().removeAll();
    }

    /**
     * The settings info is built from the raw id and uuid, not from a `DeviceItem`.
     */
    @Override
    public void shareDevice(Activity activity, long deviceID, String uuid) {
        Intent intent = new Intent();
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.deviceID = deviceID;
        info.uuid = uuid;
        intent.putExtra("settings_ext_device_info", info);
        String shareUrl = TGGlobalConfigHelper.getInstance().getShareUrl();
        // falls back to the default share page when no share url is configured
        UriUtil.openServePlayImpl(activity, intent, StringUtils.isEmpty(shareUrl) ? "/webview/share-device" : shareUrl, "", 0);
    }

    /**
     * Opens the detail screen for one message and expects its result under request code 2. A null
     * or non-`ItemsBean` message returns before anything is launched. When both a message and a
     * `DeviceItem` are present, the device's category is first copied onto the event.
     */
    @Override
    public void onMessageItemClick(Activity activity, Object msg, Object device, String deviceDesKey, int show) {
        Intent intent = new Intent();
        final boolean isShareItem = device instanceof DeviceItem && ((DeviceItem) device).isShare();
        boolean needBlur = false;
        DeviceItem deviceItem = device instanceof DeviceItem ? (DeviceItem) device : null;
        MessageDataBean.ItemsBean event = msg instanceof MessageDataBean.ItemsBean ? (MessageDataBean.ItemsBean) msg : null;
        if (deviceItem != null && event != null) {
            event.setCategory(deviceItem.getCategory());
        }
        if (event == null) {
            return;
        }

        intent.putExtra("ext_event_message", event);

        if (deviceItem != null) {
            intent.putExtra("ext_device_info", deviceItem);
        }

        //是否显示封面模糊
        if (deviceItem != null && DeviceItemHelper.isNeedBlurMessageDevice(deviceItem)) {
            boolean isAiSummary = StringUtils.equalsIgnoreCase(event.getTag(), "ai_summary");
            boolean isLowBattery = StringUtils.equalsIgnoreCase(event.getTag(), "lowbattery");
            needBlur = show > deviceItem.showMsgCount && !isAiSummary && !isLowBattery;
        }
        intent.putExtra("need_blur", needBlur);

        String tag = event.getTag();
        TGLog.i(LOG_TAG, "MessagePlayActivity: tag" + tag);
        // Tags in the new-tag set go through `jumpVideoMsgDetail`. AI tags also get a one-item
        // "items_list" and a true flag. All other tags target `MessagePlayActivity`.
        if (TrackingConstants.INSTANCE.getNewTags().contains(tag)) {
            if (TrackingConstants.INSTANCE.getAiTags().contains(tag)) {
                ArrayList items = new ArrayList<>();
                items.add(event);
                intent.putParcelableArrayListExtra("items_list", new ArrayList<>(items));
                ActivityHelper.jumpVideoMsgDetail(activity, intent, deviceItem, event, true, needBlur);
            } else {
                ActivityHelper.jumpVideoMsgDetail(activity, intent, deviceItem, event, false, needBlur);
            }
        } else {
            intent.setClass(activity, MessagePlayActivity.class);
        }

        // These extras are added after `jumpVideoMsgDetail` has handled the same intent, and the
        // start below runs for every branch. The device is stored again under "EXT_DEVICE", and
        // that value may be null.
        intent.putExtra(IS_SHARE_ITEM, isShareItem);
        intent.putExtra("ext_device_des_key", deviceDesKey);
        intent.putExtra("ext_device_message_tag", tag);
        intent.putExtra("EXT_DEVICE", deviceItem);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Overload without a message count. It passes -1 as `show`.
     */
    @Override
    public void onMessageItemClick(Activity activity, Object msg, Object device, String deviceDesKey) {
        this.onMessageItemClick(activity, msg, device, deviceDesKey, -1);
    }

    /**
     * Opens the single event through the four-argument click path, so `show` is -1 and only
     * `event`, `deviceItem` and the key reach the screen.
     */
    @Override
    public void openAiSummaryMessage(Activity activity, List<MessageDataBean.ItemsBean> msgList, MessageDataBean.ItemsBean event, DeviceItem deviceItem, List<DeviceItem> deviceItemList, String deviceDesKey) {
        onMessageItemClick(activity, event, deviceItem, deviceDesKey);
    }

    @Override
    public void openCameraDevice(Context context, int openMode, Object mDeviceInfo) {
        DeviceHelper.openCameraDevice(context, openMode, (DeviceItem) mDeviceInfo);
    }

    @Override
    public void openDeviceHomePage(Context context, int openMode, DeviceItem deviceItem, List<DeviceItem> deviceItemList) {
        DeviceHelper.openDeviceHomePage(context, openMode, deviceItem, deviceItemList);
    }

    @Override
    public boolean openExpired4GServicePage(Context context, DeviceItem deviceItem) {
        return DeviceHelper.openExpired4GServicePage(context, deviceItem);
    }

    @Override
    public void goToCameraPage(Context context, DeviceItem mDeviceInfo, int isHatchLamp, String mTitle, int openMode) {
        DeviceHelper.openCameraDeviceByPage(context, isHatchLamp, mDeviceInfo, mTitle, openMode);
    }

    /**
     * Opens the car device screen on tab 0.
     */
    @Override
    public void openCarDeviceActivity(Context context, DeviceItem mCarDeviceFor4G) {
        openCarDeviceActivity(context, mCarDeviceFor4G, 0);
    }

    @Override
    public void openCarDeviceActivity(Context context, DeviceItem mCarDeviceFor4G, int selectedTab) {
        Intent intent = new Intent();
        intent.putExtra("ext_device_info", mCarDeviceFor4G);
        intent.putExtra("selected_tab", selectedTab);
        intent.setClass(context, CarDeviceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts preloading the cold-start interstitial before navigating, so the ad can be ready when
     * the list appears. The `Bundle` overload does the same.
     */
    @Override
    public void goToDeviceListPage(Activity activity) {
        preloadColdStartAd(activity);
        ActivityHelper.gotoDeviceListPage(activity);
    }

    /**
     * In the other-app variant, cold start is marked pending before the preload is requested. The
     * main variant only preloads. Both use the "cold_startup" placement.
     */
    public final void preloadColdStartAd(Activity activity) {

        if (OtherAppAdHelper.isOtherApp()){
            OtherAppAdHelper.getInstance().markColdStartPending();
            OtherAppAdHelper.getInstance().preLoadInterstitialAd(activity, "cold_startup");
        }else {
            AdHelper.getInstance().preLoadInterstitialAd(activity, "cold_startup");
        }

    }

    @Override
    public void gotoAddDeviceHomePage(Activity activity) {
        // A null, finishing or destroyed activity is skipped, so nothing starts from a dying
        // screen. `gotoSelectDevicePage` uses the same guard.
        if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ActivityHelper.gotoAddDeviceHomePage(activity);
    }

    /**
     * The camera page class depends on the device type. It opens with cloud recordings expanded
     * and push-origin code 2.
     */
    @Override
    public void openCloudRecordingList(Activity context, DeviceItem deviceItem) {
        Intent intent = new Intent(context, DeviceHelper.getCameraViewClass(deviceItem));
        intent.putExtra("expand_cloud_recordings", true);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("ext_push_origin", 2);
        context.startActivity(intent);
    }

    @Override
    public void startLoginActivity(Context context) {
        ActivityHelper.startLoginActivity(context);
    }

    @Override
    public int launcherIcon() {
        return R.mipmap.ic_launcher_round;
    }

    @Override
    public boolean callCurrentCloudServiceH5Function(String func, Object arg) {
        return CloudServiceActivity.callCurrentH5Function(func, arg);
    }

    @Override
    public void gotoScanQrcodeEntryPage(Activity context) {
        ActivityHelper.gotoScanQrcodeEntryPage(context);
    }

    @Override
    public void gotoSelectDevicePage(Activity context) {
        if (null == context || context.isFinishing() || context.isDestroyed()) {
            return;
        }
        context.startActivity(new Intent(context, AddChooseActivity.class));
    }

    /**
     * Skipped entirely until privacy consent is recorded, so the ad manager is not asked for
     * device ids before that.
     */
    @Override
    public void getDeviceIds() {
        if (!PrivacyConsentHelper.isPrivacyAgreed(TGApplicationBase.getApplication())) {
            TGLog.i("AppModuleImpl", "getDeviceIds: skip because privacy not agreed");
            return;
        }
        TGAdvertManager.INSTANCE.getDeviceIds(TGApplicationBase.getApplication());
    }

    /**
     * Returns -1 when there is no ad bean or the feedback button is off for
     * "device_list_interstitial". Otherwise it returns that placement's configured delay.
     */
    @Override
    public int showFeedbackBtnDelayTime() {
        if (AdGlobalConfig.getInstance().getTgAdBean() != null &&
                AdGlobalConfig.getInstance().getTgAdBean().feedbackBtnShow("device_list_interstitial")) {
            return AdGlobalConfig.getInstance().getTgAdBean().showFeedbackBtnDelayTime("device_list_interstitial");
        } else {
            return -1;
        }
    }

    @Override
    public String showAdPassBuy() {
        return TGGlobalConfigHelper.getInstance().showAdPassBuy();
    }

    @Override
    public void goToMessageActivityByTypeFromMessage(Context context, DeviceItem deviceItem, String eventType, LocalDate localDate, boolean hasContainAI, MessageDataBean.ItemsBean itemsBean) {
        ActivityHelper.goToMessageActivityByTypeFromMessage(context, deviceItem, eventType, localDate, hasContainAI, itemsBean);
    }

    /**
     * Overload that always passes false for `needRefresh`.
     */
    @Override
    public void goToMessageActivityByType(Context context, DeviceItem mDeviceInfo, ArrayList<DeviceItem> mDeviceList, String type, LocalDate mLocalDate) {
        ActivityHelper.goToMessageActivityByType(context, mDeviceInfo, mDeviceList, type, mLocalDate, false);
    }

    @Override
    public void goToMessageActivityByType(Context context, DeviceItem mDeviceInfo, ArrayList<DeviceItem> mDeviceList, String type, LocalDate mLocalDate, boolean needRefresh) {
        ActivityHelper.goToMessageActivityByType(context, mDeviceInfo, mDeviceList, type, mLocalDate, needRefresh);
    }

    @Override
    public void openServePlay(Activity activity, String uuid, long userId, String deviceModel, int serveType, int cloudServiceType) {
        UriUtil.openServePlay(activity, uuid, userId, deviceModel, serveType, cloudServiceType);
    }

    @Override
    public void notifyMessage(int type, String json) {
        TGSdk.getInstance().notifyMessage(type, json);
    }

    /**
     * Needs both a `DeviceItem` and a loaded global config. Otherwise it silently does nothing.
     */
    @Override
    public void launchFeedRecords(Context context, Object item) {
        if (item instanceof DeviceItem && TGGlobalConfigHelper.getInstance().config() != null) {
            DeviceItem deviceItem = (DeviceItem) item;
            ActivityHelper.openCloudServicePage(context, deviceItem, TGGlobalConfigHelper.getInstance().config().getFeedingRecordsUrl());
        }
    }

    /**
     * Parses the push payload with fastjson. Any parse failure is logged and ends the call, as
     * does a null result. The device is cast without a check.
     */
    @Override
    public void openMessagePlay(Context context, int type, final Object deviceItem, final String content) {
        PushEventBean bean = null;
        try {
            bean = JSON.parseObject(content, PushEventBean.class);
        } catch (Throwable e) {
            TGLog.i(LOG_TAG, "[onNotificationMessageOpened] error while parse json = " + e);
        }
        if (bean == null) {
            return;
        }
        BrirolinMessageReceiver.openMessageActivity(
                context,
                bean,
                (DeviceItem) deviceItem);
    }

    /**
     * The `WebView`'s context must resolve to an `Activity`, otherwise `IllegalArgumentException`
     * is thrown. Each call creates a new `WebViewHelper`, wraps the `Runnable` and `BiConsumer` as
     * its listeners, and sets both before binding the JS bridge.
     */
    @Override
    public void bindOperationalBannerWebView(WebView webView, Runnable onWebViewClickRunnable, BiConsumer<String, Boolean> onWebViewOpenRunnable) {
        Activity activity = ActivityUtils.getActivityByContext(webView.getContext());
        if (activity == null) {
            throw new IllegalArgumentException("Activity context required for operational banner");
        }
        WebViewHelper webViewHelper = new WebViewHelper();
        webViewHelper.setOnWebViewClickListener(onWebViewClickRunnable::run);
        webViewHelper.setOnWebViewOpenListener(onWebViewOpenRunnable::accept);
        webViewHelper.bindJsBridge(activity, webView);
    }

    @Override
    public void openPopupTrackedCloudServicePage(Context context, String serviceUrl, String spmTag, String title) {
        ActivityHelper.openPopupTrackedCloudServicePage(context, serviceUrl, spmTag, title);
    }

    /**
     * Asks `AdHelper` only, whichever app variant is running.
     */
    @Override
    public boolean canShowHotAd(@NonNull Activity activity, @NonNull String wifi) {
        return AdHelper.getInstance().isHotSplashEnable(activity);
    }

    @Override
    public void startDevToolsActivity(Context context) {
        context.startActivity(new Intent(context, DevToolsActivity.class));
    }

    @Override
    public void goToDeviceListPage(Activity mActivity, Bundle bundle) {
        preloadColdStartAd(mActivity);
        ActivityHelper.gotoDeviceListPage(mActivity, bundle);
    }

    /**
     * Opens the service page only when the device has an entry of this type with a non-empty url.
     * Unlike `getServiceUrl`, there is no global fallback.
     */
    @Override
    public void openCloudServicePageByType(Context context, DeviceItem deviceItem, final String type) {
        if (type.isEmpty())
            return;
        if (deviceItem == null)
            return;

        IconEntranceBean iconEntranceBean = deviceItem.findService(type);
        String url = "";
        if (null != iconEntranceBean) {
            if (!iconEntranceBean.getUrl().isEmpty()) {
                url = iconEntranceBean.getUrl();
            }
        }

        if (!url.isEmpty()) {
            ActivityHelper.openCloudServicePage(context, deviceItem, url);
        }

    }

    /**
     * Picks a url by service type and passes the type on as the server type. Listed types use only
     * the device's own entry. STORAGE uses the device entry, or the global `storage_service_buy`
     * when the device has none. Any other type uses the super-AI sentry url. An empty result opens
     * nothing.
     */
    @Override
    public void openAiCloudServicePage(Context context, DeviceItem deviceItem, final String type, String spmTag) {
        if (deviceItem == null || StringUtils.isEmpty(type)) {
            return;
        }
        String url = "";
        switch (type) {
            case "CLOUD_SERVICE_AI_VIP":
            case "CLOUD_SERVICE_AI_MARKET":
            case "CLOUD_SERVICE_OUTDOOR_SECURITY":
            case "CLOUD_SERVICE_CAR":
            case "CLOUD_SERVICE_SIM":
            case "CLOUD_SERVICE_HIGHLIGHT":
            case "CLOUD_SERVICE_ANIMAL_RECOGNITION":
            case "CLOUD_SERVICE_AI_SUMMARY":
                url = findServiceUrl(deviceItem, type);
                break;
            case "CLOUD_SERVICE_STORAGE":
                IconEntranceBean storageBean = deviceItem.findService("CLOUD_SERVICE_STORAGE");
                if (storageBean != null) {
                    url = storageBean.getUrl();
                    // A storage entry that exists but has an empty url does not fall back to the
                    // global config, so nothing opens.
                    if (StringUtils.isEmpty(url)) {
                        url = "";
                    }
                } else if (TGGlobalConfigHelper.getInstance().config() != null) {
                    url = TGGlobalConfigHelper.getInstance().config().storage_service_buy;
                }
                break;
            default:
                url = TGGlobalConfigHelper.getInstance().getSuperAiSentryService();

        }

        if (!StringUtils.isEmpty(url)) {
            ActivityHelper.openCloudServicePage(context, deviceItem, url, spmTag, type);
        }
    }

    /**
     * Returns "" for a null device, a missing entry or an empty url. Callers therefore test
     * emptiness rather than null.
     */
    public final String findServiceUrl(DeviceItem deviceItem, String type) {
        if (deviceItem == null) {
            return "";
        }
        IconEntranceBean bean = deviceItem.findService(type);
        if (bean != null && !StringUtils.isEmpty(bean.getUrl())) {
            return bean.getUrl();
        }
        return "";
    }

    @Override
    public void agreeProtocol(Context context) {
        PrivacyInitManager.initOnUserAgreed(context);
    }

    @Override
    public Class<?> getCameraViewClass(DeviceItem item) {
        return DeviceHelper.getCameraViewClass(item);
    }

    /**
     * Opens a plain web page with a url and title. No device info or service type is attached.
     */
    @Override
    public void startWebViewActivity(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("key_weburl", url);
        intent.putExtra("key_title", title);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns -2 as a "not found" marker for an empty uuid or a missing record. Otherwise it
     * returns the stored `videocallchn`.
     */
    @Override
    public int getPlayerIndex(String uuid) {
        int index = -2;
        if (!StringUtils.isEmpty(uuid)) {
            DeviceFeature deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(uuid);
            TGLog.i("VideoChat", "deviceFeature = " + deviceFeature + ", uuid = " + uuid);
            if (deviceFeature != null) {
                index = deviceFeature.videocallchn;
            }
        }
        return index;
    }

    /**
     * Ignores anything that is not a `DeviceFeature`. ObjectBox `put` inserts a record whose id is
     * 0 and updates one whose id is already set.
     */
    @Override
    public void saveDeviceFeature(Object deviceFeature) {
        TGLog.i("VideoChat", "saveDeviceFeature deviceFeature = " + deviceFeature);
        if (deviceFeature instanceof DeviceFeature) {

            Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
            TGLog.i("VideoChat", "saveDeviceFeature box = " + box);
            if (box != null) {
                box.put((DeviceFeature) deviceFeature);
            }
        }

    }

    @NonNull
    @Override
    public Fragment getWebFragment(String webUrl, DeviceItem deviceItem) {
        return WebFragment.newInstance(webUrl, deviceItem);
    }

    /**
     * Forwarded only in the other-app variant and only for a non-null activity.
     */
    @Override
    public void onMidPageInterstitialDestroyed(Activity activity) {
        if (OtherAppAdHelper.isOtherApp() && activity != null) {
            OtherAppAdHelper.getInstance().onMidPageDestroyed(activity);
        }
    }

    @Override
    public void onMidPageInterstitialHidden(Activity activity) {
        // A finishing activity is skipped here, so the helper learns about it only through the
        // destroyed callback.
        if (OtherAppAdHelper.isOtherApp() && activity != null && !activity.isFinishing()) {
            OtherAppAdHelper.getInstance().onMidPageHidden(activity);
        }
    }

    /**
     * Picks the interstitial loader that matches the app variant and returns its result.
     */
    @Override
    public boolean loadInterstitialAdByPackage(Activity activity, ViewGroup viewGroup, AdShowListener listener) {
        if (OtherAppAdHelper.isOtherApp()){
            return loadInterstitialAdOtherApp(activity, viewGroup, listener);
        } else {
            return loadInterstitialAd(activity, viewGroup, listener);
        }
    }


    /**
     * Returns true once loading has started, not once an ad is visible. The activity is attached
     * before loading, and only when the helper allows the mid-page ad and the activity is still
     * alive.
     */
    public boolean loadInterstitialAdOtherApp(Activity activity, ViewGroup viewGroup, AdShowListener listener) {
        boolean showAd = OtherAppAdHelper.getInstance().showMidPageInterstitialAdvert(activity);
        TGLog.i("TGAdvertLog","loadInterstitialAdOtherApp show = " + showAd);
        if (showAd && !AppUtil.isActivityFinishingOrDestroyed(activity)) {
            OtherAppAdHelper.getInstance().attachActivity(activity);
            OtherAppAdHelper.getInstance().loadInterstitialAd(activity, null, viewGroup, null, listener);
            return true;
        }
        return false;
    }
    /**
     * Same gating as the other-app loader, with `showInterstitialAdvert(false, false)` deciding. A
     * separate `android.util.Log` trace records the inputs and the decision.
     */
    @Override
    public boolean loadInterstitialAd(Activity activity, ViewGroup viewGroup, AdShowListener listener) {
        boolean showAd = AdHelper.getInstance().showInterstitialAdvert(false, false);
        TGLog.i("TGAdvertLog","loadInterstitialAd show = " + showAd);
        Log.d("isInterstitialAdLoadingTrack", "ModuleImpl.loadInterstitialAd, " +
                "activity=" + activity + ", viewGroup=" + viewGroup + ", hasListener=" + (listener != null) +
                ", showAd=" + showAd);
        if (showAd && !AppUtil.isActivityFinishingOrDestroyed(activity)) {
            AdHelper.getInstance().attachActivity(activity);
            AdHelper.getInstance().loadInterstitialAd(activity, null, viewGroup, null, listener);
            return true;
        }
        return false;
    }

    @Override
    public void createNativeHelper(int groupId, int groupType) {
    }
}
