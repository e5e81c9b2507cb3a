/*
 * No-op IAppModule used through the shared empty() instance when no real app module is available.
 * Every method returning boolean returns false. getWebFragment, showAdPassBuy and
 * getCameraViewClass return null, and getDeviceType returns an empty string. The numeric queries
 * return fixed values: -1, -2, 0 or 8000. The void methods do nothing, with two exceptions:
 * goToDeviceListPage(Activity) writes a log line, and bindOperationalBannerWebView throws.
 */
package com.tg.appcommon.router;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixdevex.icam.feat.advert.AdShowListener;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.business.IAppModule;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.MessageDataBean;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class AppModuleEmptyImpl implements IAppModule {
    /**
     * Created eagerly when the class initialises; it holds no state, so one instance serves every
     * caller.
     */
    static AppModuleEmptyImpl sEmpty = new AppModuleEmptyImpl();
    public static AppModuleEmptyImpl empty() {
        return sEmpty;
    }
    @Override
    public boolean callCurrentCloudServiceH5Function(String key, Object data) {
        return false;
    }

    @Override
    @NonNull
    public Fragment getWebFragment(String url, DeviceItem deviceItem) {
        return null;
    }

    /**
     * Returns an empty string rather than null, so string operations on the result do not fail.
     */
    @Override
    public String getDeviceType(DeviceItem deviceItem) {
        return "";
    }

    /**
     * Navigation calls like this one start no screen and give the caller no callback.
     */
    @Override
    public void jump2LocalDeviceListActivity(Context context) {

    }

    @Override
    public void settingHelperDoJump(Activity activity, int jumpId, DeviceSettingsInfo deviceSettingsInfo, DeviceItem deviceItem, String productName) {

    }

    @Override
    public void shareDevice(Activity activity, long loginId, String deviceId) {

    }

    @Override
    public void navBluetoothDeviceSetWiFi(String dvUid, String mac) {

    }

    @Override
    public void openCloudRecordingList(Activity context, DeviceItem deviceItem) {

    }

    @Override
    public boolean loadInterstitialAd(Activity activity, ViewGroup viewContainer, AdShowListener interstitialAdListener) {
        return false;
    }

    @Override
    public void closeInterstitialAdvert() {

    }

    @Override
    public boolean loadInterstitialAdByPackage(Activity activity, ViewGroup viewContainer, AdShowListener interstitialAdListener) {
        return false;
    }

    @Override
    public boolean canShowHotAd(@NonNull Activity activity, @NonNull String placementId) {
        return false;
    }

    @Override
    public void onMidPageInterstitialDestroyed(Activity activity) {

    }

    @Override
    public void getDeviceIds() {

    }

    @Override
    public void saveDeviceFeature(Object devInfo) {

    }

    @Override
    public void saveSwitchCameraParam(String statusKey, float value) {

    }

    @Override
    public void onClickServeBtn(Activity fromActivity, boolean isToReview, Object deviceItem, Object cloudData, boolean isFromSettingHelper) {

    }

    @Override
    public void goToSentryServicePageNew(Activity activity, String userId, long quality, int captureFormat, String cloudType, DeviceItem devItem) {

    }

    @Override
    public float getSwitchCameraParam(Object cameraView) {
        return -1f;
    }

    @Override
    public void goToWechatServicePage(@NonNull Context context, @NonNull DeviceItem deviceItem) {

    }

    @Override
    public void goToCameraPage(Context context, DeviceItem deviceItem, int channel, String from, int type) {

    }

    @Override
    public void navBatteryLeftPage(Activity activity, DeviceSettingsInfo deviceItems) {

    }

    @Override
    public String showAdPassBuy() {
        return null;
    }

    @Override
    public void deleteLocalDevice(Activity activity, DeviceItem data) {

    }

    @Override
    public void deleteServerDevice(Activity activity, DeviceItem data) {

    }

    @Override
    public boolean hasLampServer(Object item) {
        return false;
    }

    @Override
    public void startLoginActivity(Context activity) {

    }

    @Override
    public void onMidPageInterstitialHidden(Activity activity) {

    }

    @Override
    public boolean isBatteryDevice(Object item) {
        return false;
    }

    @Override
    public void openCameraDevice(Context context, int currentDeviceUid, Object item) {

    }

    @Override
    public void jump2DeviceSettingActivity(Activity activity, Object item, int notifySettingActivity) {

    }

    @Override
    public void launchCloudServicePay(Context applicationContext, Object cloudData) {

    }

    @Override
    public void jump2NotificationActivity(Activity activity, Object deviceItem, Object deviceSettingsInfo) {

    }

    @Override
    public boolean isLamp(Object item) {
        return false;
    }

    @Override
    public void openCloudServicePage(Context context, DeviceItem deviceItem, String eventType) {

    }

    @Override
    public void launchAIorSuperAIPay(Context applicationContext, Object cloudData) {

    }

    @Override
    public void bindOperationalBannerWebView(WebView wvOperation, Runnable loadFailRun, BiConsumer<String, Boolean> loadFinishCallback) {

        // Throws instead of doing nothing, so a caller must be ready for
        // UnsupportedOperationException. loadFailRun and loadFinishCallback are never invoked.
        throw new UnsupportedOperationException("Operational banner WebView is not available");
    }

    @Override
    public void gotoHowAddDeviceByWeb(Activity activity) {

    }

    @Override
    public boolean openExpired4GServicePage(Context context, DeviceItem deviceItem) {
        return false;
    }

    @Override
    public boolean isLockBell(Object item) {
        return false;
    }

    @Override
    public void launchSuperAI(Context context, Object cloudData) {

    }

    @Override
    public void openPopupTrackedCloudServicePage(Context context, String eventType, String type, String config) {

    }

    @Override
    public void launchSuperAIPay(Context applicationContext, Object cloudData) {

    }

    @Override
    public void setUserDefine(Context context) {

    }

    @Override
    public void goToDeviceListPage(Activity activity, Bundle extras) {

    }

    @Override
    public int launcherIcon() {
        return 0;
    }

    @Override
    public void gotoSelectDevicePage(Activity activity) {

    }

    @Override
    public void goToMessageActivityByType(Context activity, DeviceItem devItem, ArrayList<DeviceItem> datas, String type, LocalDate selectDate) {

    }

    @Override
    public void openServePlay(Activity activity, String userId, long dateLong, String deviceType, int userIdentifier, int type) {

    }

    @Override
    public boolean isNoMedia(Object item) {
        return false;
    }

    @Override
    public int getPlayerIndex(String deviceUUID) {
        return -2;
    }

    @Override
    public void removeAllCamera() {

    }

    @Override
    public void gotoAddDeviceHomePage(Activity activity) {

    }

    @Override
    public void notifyMessage(int tag, String msg) {

    }

    @Override
    public boolean isAboveCameraActivity() {
        return false;
    }

    @Override
    public int getAudioFmtSample(String switchAudioFmt) {
        return 8000;
    }

    @Override
    public void openGoogleCommentPage(Context context) {

    }

    @Override
    public void openCloudServicePageByType(Context context, DeviceItem deviceItem, String type) {

    }

    @Override
    public void jump2TemperatureHumidityActivity(Activity context, Object deviceItem, Object deviceSettingsInfo) {

    }

    @Override
    public void openCloudServicePage(Context context, DeviceItem deviceItem, String deviceName, String eventType, String type, String deviceType, String config) {

    }

    @Override
    public void showWebPopWindow(Activity activity, boolean isLongPos, String url) {

    }

    @Override
    public void openAiCloudServicePage(Context context, DeviceItem deviceItem, String eventType, String type) {

    }

    @Override
    public void setUserInfo(int userId, String authToken) {

    }

    @Override
    public void openCloudServicePage(Context context, String deviceId, String eventType, String type, String deviceType, String config) {

    }

    @Override
    public void gotoScanQrcodeEntryPage(Activity context) {

    }

    @Override
    public void goToMessageActivityByTypeFromMessage(Context activity, DeviceItem devItem, String type, LocalDate selectDate, boolean isAutoPlay, MessageDataBean.ItemsBean selectMessageItem) {

    }

    @Override
    public void openMessagePlay(Context context, int uid, Object item, String cardEventId) {

    }

    @Override
    public void openPlaybackAtTime(Activity activity, DeviceItem deviceItem, long time, String source) {

    }

    @Override
    public void openAiSummaryMessage(Activity activity, List<MessageDataBean.ItemsBean> items, MessageDataBean.ItemsBean selectedItem, DeviceItem deviceItem, List<DeviceItem> deviceItems, String type) {

    }

    @Override
    public void openDeviceHomePage(Context context, int requestType, DeviceItem devItem, List<DeviceItem> datas) {

    }

    @Override
    public void initOnUserAgreed(Activity activity) {

    }

    @Override
    public boolean isThirdPartyApp() {
        return false;
    }

    @Override
    public void goToSimSettingActivity(Activity activity, DeviceItem item) {

    }

    @Override
    public void launchFeedRecords(Context context, Object cloudData) {

    }

    @Override
    public boolean isWXVOIPExpired(DeviceItem deviceItem) {
        return false;
    }

    @Override
    public void goToDeviceListPage(Activity activity) {
        TGLog.d("AppModuleEmptyImpl");
    }

    @Override
    public void goToWifiHotspotActivity(Activity activity, DeviceItem deviceItem) {

    }

    @Override
    public Class<?> getCameraViewClass(DeviceItem deviceItem) {
        return null;
    }

    @Override
    public void goToMessageActivityByType(Context activity, DeviceItem deviceItem, ArrayList<DeviceItem> deviceItems, String msgType, LocalDate fromDate, boolean isAutoPlay) {

    }

    @Override
    public void openCarDeviceActivity(Context context, DeviceItem item, int type) {

    }

    @Override
    public void goToStudyPage(Context context, DeviceItem mDeviceItem, int freeTrialFlagBtn) {

    }

    @Override
    public void openCarDeviceActivity(Context context, DeviceItem item) {

    }

    @Override
    public void openCloudServicePage(Context context, DeviceItem deviceItem, String eventType, String type, String config) {

    }

    @Override
    public void openCloudServicePage(Context context, String deviceId, String eventType, String type) {

    }

    @Override
    public void foreground(Activity activity) {

    }

    @Override
    public boolean hasBirdFeederServer(Object item) {
        return false;
    }

    @Override
    public int showFeedbackBtnDelayTime() {
        return -1;
    }
}
