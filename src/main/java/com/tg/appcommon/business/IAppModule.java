/*
 * Declares the single entry point through which the app-common layer reaches business-module
 * features. These cover navigation to device, message, cloud-service, playback and settings pages,
 * device capability checks, user and session setup, and advert loading, without app-common
 * depending on those modules' classes. It extends IBusinessModule, and in this code
 * LogoutDialogHelper reaches an implementation through TGBusiness.getAppModule(). Many parameters
 * are typed Object, so module-specific beans cross the boundary unchecked and each implementation
 * decides what it accepts. Several navigation methods are overload families that differ only in
 * how much context they carry.
 */
package com.tg.appcommon.business;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixdevex.icam.feat.advert.AdShowListener;
import com.tg.appcommon.router.IBusinessModule;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.MessageDataBean;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * TGBusiness 各业务模块暴露统一入口 接口，各业务模块 内部 再封装入口
 */
public interface IAppModule extends IBusinessModule{
    /**
     * @param deviceItem
     * @return
     */
    Class<?> getCameraViewClass(DeviceItem deviceItem);

    /**
     * Maps a device bean to a type string; the format of that string is not fixed by this
     * contract.
     */
    String getDeviceType(DeviceItem deviceItem);

    /**
     * Takes the audio-format switch value as a string and returns an int; no unit or range is
     * fixed here.
     */
    int getAudioFmtSample(String switchAudioFmt);

    /**
     * Reads a float from a camera view passed untyped; saveSwitchCameraParam below is its write
     * side, keyed by a caller-chosen status key.
     */
    float getSwitchCameraParam(Object cameraView);
    void saveSwitchCameraParam(String statusKey, float value);

    String showAdPassBuy();

    /**
     * 初始化
     */
    void initOnUserAgreed(Activity activity);
    /**
     * 检查 VOIP
     */
    boolean isWXVOIPExpired(DeviceItem panoramaDevice);
    /**
     * Returns void, so whatever ids it obtains are not handed back to the caller through this
     * call.
     */
    void getDeviceIds();

    /**
     * 启动登录页面
     *
     * @param activity
     */
    void startLoginActivity(Context activity);

    /**
     * LogoutDialogHelper calls this with tag 0 and the text "account logout!!!" when
     * isThirdPartyApp() is true, instead of showing its own dialog.
     */
    void notifyMessage(int tag, String msg);

    /**
     * Checked first in LogoutDialogHelper.showLogoutDialog; true there skips the dialog entirely
     * and clears its pending flag.
     */
    boolean isThirdPartyApp();

    /**
     * 删除服务器上的设备
     *
     * @param activity
     * @param data
     */
    void deleteServerDevice(Activity activity, DeviceItem data);
    void deleteLocalDevice(Activity activity, DeviceItem data);

    /**
     * 分享设备
     *
     * @param activity
     * @param loginId
     * @param deviceId
     */
    void shareDevice(Activity activity, long loginId, String deviceId);

    /**
     * @param activity
     */
    void foreground(Activity activity);

    /**
     * 跳转到设备设置页面
     * @param activity
     * @param item
     * @param notifySettingActivity
     */
    void jump2DeviceSettingActivity(final Activity activity, Object item, int notifySettingActivity);

    /**
     * 反馈按钮显示的延迟时间
     *
     * @return
     */
    int showFeedbackBtnDelayTime();

    /**
     * 打开谷歌商店评论页面
     */
    void openGoogleCommentPage(Context context);

    /**
     * 进入添加设备页面
     *
     * @param activity
     */
    void gotoAddDeviceHomePage(Activity activity);

    /**
     * 进入设备列表
     *
     * @param activity
     */
    void gotoSelectDevicePage(Activity activity);

    /**
     * Overload pair: the second form passes a Bundle of extras to the device list page, the first
     * passes none.
     */
    void goToDeviceListPage(Activity activity);
    void goToDeviceListPage(Activity activity, Bundle extras);

    /**
     * Takes a Context rather than an Activity, plus a channel number, a source string and an int
     * type.
     */
    void goToCameraPage(Context context, DeviceItem deviceItem, int channel, String from, int type);

    /**
     * 跳转到消息页面
     *
     * @param activity
     */
    void goToMessageActivityByType(Context activity, DeviceItem devItem,
                                   ArrayList<DeviceItem> datas, String type,
                                   LocalDate selectDate);
    /**
     * 跳转到messageAutoPlay页面
     *
     * @param activity
     */
    void goToMessageActivityByType(Context activity, DeviceItem deviceItem,
                                   ArrayList<DeviceItem> deviceItems, String msgType,
                                   LocalDate fromDate, boolean isAutoPlay);
    /**
     * 从消息通知跳到消息页面
     */
    void goToMessageActivityByTypeFromMessage(Context activity, DeviceItem devItem,
                                              String type, LocalDate selectDate, boolean isAutoPlay,
                                              MessageDataBean.ItemsBean selectMessageItem);

    /**
     * Receives the whole message list and the selected item separately, together with the current
     * device, the device list and a type string.
     */
    void openAiSummaryMessage(Activity activity, List<MessageDataBean.ItemsBean> items,
                              MessageDataBean.ItemsBean selectedItem, DeviceItem deviceItem,
                              List<DeviceItem> deviceItems, String type);
    
    boolean openExpired4GServicePage(Context context, DeviceItem deviceItem);

    /**
     * 跳转到设备主页
     *
     * @param context
     */
    void openDeviceHomePage(Context context, int requestType, DeviceItem devItem,
                            List<DeviceItem> datas);

    /**
     * 跳转到学习页面
     *
     * @param context
     * @param deviceItem
     * @param type
     */
    void goToStudyPage(Context context, DeviceItem deviceItem, int type);

    /**
     * 打开相机设备界面
     *
     * @param context
     * @param currentDeviceUid
     * @param item
     */
    void openCameraDevice(Context context, int currentDeviceUid, Object item);

    /**
     * 跳转到车载相机页面
     *
     * @param context
     * @param item
     */
    void openCarDeviceActivity(Context context, DeviceItem item);
    /**
     * Same as the two-argument openCarDeviceActivity but with an extra int type.
     */
    void openCarDeviceActivity(Context context, DeviceItem item, int type);

    /**
     * These launchers all take the cloud data as Object, so its bean type is not checked at this
     * boundary.
     */
    void launchSuperAI(Context context, Object cloudData);
    
    void launchFeedRecords(Context context, Object cloudData);
    
    void launchSuperAIPay(Context applicationContext, Object cloudData);
    
    void launchAIorSuperAIPay(Context applicationContext, Object cloudData);
    
    void launchCloudServicePay(Context applicationContext, Object cloudData);

    /**
     * 跳转到webview页面，专门处理 "track cloud"
     *
     * @param context
     * @param eventType
     * @param type
     * @param config
     */
    void openPopupTrackedCloudServicePage(Context context,String eventType,String type,String config);
    /**
     * Takes device item, event type and type, like the cloud-service overloads below, but targets
     * the AI cloud service page.
     */
    void openAiCloudServicePage(Context context, DeviceItem deviceItem, String eventType, String type);
    
    /**
     * The openCloudServicePage overloads differ in how the device is identified (DeviceItem or
     * device id string) and in which of deviceName, type, deviceType and config are supplied.
     */
    void openCloudServicePage(Context context, DeviceItem deviceItem, String eventType);
    /**
     * Needs its own name because (Context, DeviceItem, String) is already taken by the eventType
     * overload above, so a type-only overload could not share the name.
     */
    void openCloudServicePageByType(Context context, DeviceItem deviceItem, String type);
    void openCloudServicePage(Context context, DeviceItem deviceItem, String eventType, String type, String config);
    void openCloudServicePage(Context context, DeviceItem deviceItem, String deviceName, String eventType, String type,
                              String deviceType, String config);
    /**
     * Device-id forms for callers that hold only the id string, not a DeviceItem.
     */
    void openCloudServicePage(Context context, String deviceId, String eventType, String type);
    void openCloudServicePage(Context context, String deviceId, String eventType, String type,
                              String deviceType, String config);

    /**
     * 打开对讲页面
     *
     * @param context
     * @param uid
     * @param item    通话记录类型
     */
    void openMessagePlay(Context context, int uid, Object item, String cardEventId);

    /**
     * time is a long whose unit and epoch this interface does not fix; source is a free string
     * tag.
     */
    void openPlaybackAtTime(Activity activity, DeviceItem deviceItem, long time, String source);

    /**
     * 跳转 sim 设置页面
     *
     * @param activity
     * @param item
     */
    void goToSimSettingActivity(Activity activity, DeviceItem item);

    /**
     * @param activity
     * @param userId
     * @param dateLong
     * @param deviceType
     * @param userIdentifier
     * @param type
     */
    void openServePlay(Activity activity, String userId, long dateLong, String deviceType,
                       int userIdentifier, int type);
    /**
     * 跳转 sim + 流量包
     *
     * @param activity
     * @param deviceItem
     */
    void goToWifiHotspotActivity(Activity activity, DeviceItem deviceItem);

    /**
     * 进入扫码入口页面
     *
     * @param context
     */
    void gotoScanQrcodeEntryPage(Activity context);


    /**
     * 通过网页查看如何添加设备
     *
     * @param activity
     */
    void gotoHowAddDeviceByWeb(Activity activity);

    /**
     * 打开 平安钟
     *
     * @param activity
     * @param userId
     * @param quality
     * @param captureFormat
     * @param cloudType
     * @param devItem
     */
    void goToSentryServicePageNew(Activity activity, String userId, long quality,
                                  int captureFormat, final String cloudType, DeviceItem devItem);

    /**
     * Takes the device settings bean, not a DeviceItem.
     */
    void navBatteryLeftPage(Activity activity, DeviceSettingsInfo deviceItems);
    void saveDeviceFeature(Object devInfo);

    /**
     * LogoutDialogHelper.performLogout clears the stored counterparts (pre_user_id, pre_token)
     * directly in preferences, not through this method.
     */
    void setUserInfo(int userId, String authToken);
    void setUserDefine(Context context);

    /**
     * These capability predicates take the device item untyped; which bean they accept is up to
     * the implementation.
     */
    boolean isNoMedia(Object item);
    boolean isLockBell(Object item);
    boolean isBatteryDevice(Object item);

    int getPlayerIndex(String deviceUUID);
    /**
     * LogoutDialogHelper.showLogoutDialogImpl calls this on every attempt before checking
     * foreground state, so it runs again for each deferred replay.
     */
    void removeAllCamera();
    int launcherIcon();
    void goToWechatServicePage(@NotNull Context context, @NotNull DeviceItem deviceItem);

    boolean hasLampServer(Object item);

    boolean isLamp(Object item);
    boolean hasBirdFeederServer(Object item);

    /**
     * Device item and settings are both passed untyped, as in jump2TemperatureHumidityActivity
     * below.
     */
    void jump2NotificationActivity(Activity activity, Object deviceItem,
                                   Object deviceSettingsInfo);

    void openCloudRecordingList(Activity context, DeviceItem deviceItem);
    void jump2TemperatureHumidityActivity(
            Activity context,
            Object deviceItem,
            Object deviceSettingsInfo);
    
    /**
     * Unlike its neighbours, takes typed DeviceSettingsInfo and DeviceItem beans, plus an int jump
     * id and a product name.
     */
    void settingHelperDoJump(Activity activity, int jumpId, DeviceSettingsInfo deviceSettingsInfo, DeviceItem deviceItem, String productName);
    
    void onClickServeBtn(
            Activity fromActivity,
            boolean isToReview,
            Object deviceItem,
            Object cloudData,
            boolean isFromSettingHelper);

    /**
     * Takes the device uid and the MAC address as plain strings.
     */
    void navBluetoothDeviceSetWiFi(String dvUid, String mac);
    void jump2LocalDeviceListActivity(Context context);

    boolean isAboveCameraActivity();
    
    /**
     * 显示webview的弹窗
     *
     * @param activity
     * @param isLongPos：为 true 时，从底部弹出，高度占比80左右。为 false 时，从中间弹出，高度占比60左右
     * @param url
     */
    void showWebPopWindow(Activity activity, boolean isLongPos, String url);
    
    void closeInterstitialAdvert();
    
    /**
     *展示引导页广告
     * @param viewContainer 广告展示的viewGroup
     * @param interstitialAdListener 广告的回调
     * @return
     */
    boolean loadInterstitialAd(Activity activity, ViewGroup viewContainer, AdShowListener interstitialAdListener);
    
    /**
     * 判断广告 槽位 是否会有广告, 同步调用会阻塞请求，使用时注意
     * @param activity
     * @param placementId
     * @return
     */
    boolean canShowHotAd(@NonNull Activity activity, @NonNull String placementId);

    /**
     * 引导页开屏广告， 有缓存的情况，直接加载，无需等待回调
     * @param viewContainer
     * @param interstitialAdListener
     * @return
     */
    boolean loadInterstitialAdByPackage(Activity activity, ViewGroup viewContainer, AdShowListener interstitialAdListener);

    /**
     * Two hooks for the same mid-page interstitial, called separately when it is hidden and when
     * it is destroyed.
     */
    void onMidPageInterstitialHidden(Activity activity);
    void onMidPageInterstitialDestroyed(Activity activity);
    
    @NotNull
    Fragment getWebFragment(String url, DeviceItem deviceItem);
    
    /**
     * 绑定广告webView
     * @param wvOperation
     * @param loadFailRun
     * @param loadFinishCallback
     */
    void bindOperationalBannerWebView(WebView wvOperation, Runnable loadFailRun, BiConsumer<String,  Boolean> loadFinishCallback);

    /**
     * 操作运营广告页面
     * @param key js function
     */
    boolean callCurrentCloudServiceH5Function(String key, Object data);
}
