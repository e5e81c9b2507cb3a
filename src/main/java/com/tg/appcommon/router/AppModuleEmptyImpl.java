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

/**
 * IAppModule where every method is a no-op or returns a fixed default. The one exception is
 * bindOperationalBannerWebView, which throws.
 */
public class AppModuleEmptyImpl implements IAppModule {
    /**
     * One shared instance is created when the class loads; it holds no state.
     */
    static AppModuleEmptyImpl sEmpty = new AppModuleEmptyImpl();
    public static AppModuleEmptyImpl empty() {
        return sEmpty;
    }
    @Override
    public boolean callCurrentCloudServiceH5Function(String functionName, Object data) {
        return false;
    }

    @Override
    @NonNull
    public Fragment getWebFragment(String url, DeviceItem mDeviceItem) {
        // Returns null even though the method is annotated @NonNull.
        return null;
    }

    @Override
    public String getDeviceType(DeviceItem deviceItem) {
        // Empty string, not null, for any device.
        return "";
    }

    @Override
    public void jump2LocalDeviceListActivity(Context context) {

    }

    @Override
    public void settingHelperDoJump(Activity activity, int itemViewType, DeviceSettingsInfo listItem, DeviceItem deviceItem, String udid) {

    }

    @Override
    public void shareDevice(Activity activity, long shareFromUid, String udid) {

    }

    @Override
    public void navBluetoothDeviceSetWiFi(String BleMacAddress, String BleDeviceProductType) {

    }

    @Override
    public void openCloudRecordingList(Activity activity, DeviceItem mDeviceItem) {

    }

    @Override
    public boolean loadInterstitialAd(Activity activity, ViewGroup adContainer, AdShowListener adShowListener) {
        // The ad loaders and feature checks return false, so callers get a "not loaded / not
        // supported" answer.
        return false;
    }

    @Override
    public void closeInterstitialAdvert() {

    }

    @Override
    public boolean loadInterstitialAdByPackage(Activity activity, ViewGroup adContainer, AdShowListener adShowListener) {
        return false;
    }

    @Override
    public boolean canShowHotAd(@NonNull Activity activity, @NonNull String packageName) {
        return false;
    }

    @Override
    public void onMidPageInterstitialDestroyed(Activity activity) {

    }

    @Override
    public void getDeviceIds() {

    }

    @Override
    public void saveDeviceFeature(Object deviceFeature) {

    }

    @Override
    public void saveSwitchCameraParam(String key, float value) {

    }

    @Override
    public void onClickServeBtn(Activity activity, boolean isSaaS, Object categoryName, Object mDeviceItem, boolean isShared) {

    }

    @Override
    public void goToSentryServicePageNew(Activity activity, String udid, long orderId, int orderType, String pay_time, DeviceItem mDeviceItem) {

    }

    @Override
    public float getSwitchCameraParam(Object cameraType) {
        // Returns -1f for every camera type, whatever value saveSwitchCameraParam was given,
        // because nothing is stored.
        return -1f;
    }

    @Override
    public void goToWechatServicePage(@NonNull Context context, @NonNull DeviceItem mDeviceItem) {

    }

    @Override
    public void goToCameraPage(Context mContext, DeviceItem mDeviceItem, int mCameraWifiStatus, String register8M, int availableIndex) {

    }

    @Override
    public void navBatteryLeftPage(Activity activity, DeviceSettingsInfo deviceSettingsInfo) {

    }

    @Override
    public String showAdPassBuy() {
        // Returns null rather than an empty string.
        return null;
    }

    @Override
    public void deleteLocalDevice(Activity activity, DeviceItem mDeviceItem) {

    }

    @Override
    public void deleteServerDevice(Activity activity, DeviceItem mDeviceItem) {

    }

    @Override
    public boolean hasLampServer(Object servicePaymentType) {
        return false;
    }

    @Override
    public void startLoginActivity(Context applicationContext) {

    }

    @Override
    public void onMidPageInterstitialHidden(Activity activity) {

    }

    @Override
    public boolean isBatteryDevice(Object productType) {
        return false;
    }

    @Override
    public void openCameraDevice(Context context, int mCameraWifiStatus, Object mDeviceItem) {

    }

    @Override
    public void jump2DeviceSettingActivity(Activity activity, Object deviceItem, int deviceListItemViewType) {

    }

    @Override
    public void launchCloudServicePay(Context context, Object categoryName) {

    }

    @Override
    public void jump2NotificationActivity(Activity activity, Object mDeviceItem, Object mDeviceListDataList) {

    }

    @Override
    public boolean isLamp(Object productType) {
        return false;
    }

    @Override
    public void openCloudServicePage(Context context, DeviceItem mTempItem, String categoryName) {

    }

    @Override
    public void launchAIorSuperAIPay(Context context, Object categoryName) {

    }

    @Override
    public void bindOperationalBannerWebView(WebView webView, Runnable whenFinished, BiConsumer<String, Boolean> onRedirect) {

        // Throws instead of doing nothing, so a caller must be ready for
        // UnsupportedOperationException. whenFinished and onRedirect are never invoked.
        throw new UnsupportedOperationException("Operational banner WebView is not available");
    }

    @Override
    public void gotoHowAddDeviceByWeb(Activity activity) {

    }

    @Override
    public boolean openExpired4GServicePage(Context context, DeviceItem mDeviceItem) {
        return false;
    }

    @Override
    public boolean isLockBell(Object productType) {
        return false;
    }

    @Override
    public void launchSuperAI(Context context, Object categoryName) {

    }

    @Override
    public void openPopupTrackedCloudServicePage(Context context, String mUdid, String url, String s) {

    }

    @Override
    public void launchSuperAIPay(Context context, Object categoryName) {

    }

    @Override
    public void setUserDefine(Context context) {

    }

    @Override
    public void goToDeviceListPage(Activity activity, Bundle bundle) {

    }

    @Override
    public int launcherIcon() {
        // Returns 0, not a real resource id.
        return 0;
    }

    @Override
    public void gotoSelectDevicePage(Activity activity) {

    }

    @Override
    public void goToMessageActivityByType(Context context, DeviceItem mDeviceItem, ArrayList<DeviceItem> mDeviceItems, String driverType, LocalDate date) {

    }

    @Override
    public void openServePlay(Activity activity, String mUdid, long orderId, String categoryName, int isShowPlayer, int secondsDiff) {

    }

    @Override
    public boolean isNoMedia(Object productType) {
        return false;
    }

    @Override
    public int getPlayerIndex(String mUdid) {
        // Returns -2 for every udid, which differs from the -1 defaults elsewhere in this class.
        return -2;
    }

    @Override
    public void removeAllCamera() {

    }

    @Override
    public void gotoAddDeviceHomePage(Activity activity) {

    }

    @Override
    public void notifyMessage(int state, String strMsgFlag) {

    }

    @Override
    public boolean isAboveCameraActivity() {
        return false;
    }

    @Override
    public int getAudioFmtSample(String productType) {
        // Returns 8000 for every product type; the argument is ignored.
        return 8000;
    }

    @Override
    public void openGoogleCommentPage(Context context) {

    }

    @Override
    public void openCloudServicePageByType(Context mContext, DeviceItem mTempItem, String driverType) {

    }

    @Override
    public void jump2TemperatureHumidityActivity(Activity activity, Object mDeviceTypeList, Object mCurrentItem) {

    }

    @Override
    public void openCloudServicePage(Context context, DeviceItem mTempItem, String categoryName, String addGoogleServer, String diffTime, String orderId, String leid) {

    }

    @Override
    public void showWebPopWindow(Activity activity, boolean isPsk, String currEventAccessCishUrl) {

    }

    @Override
    public void openAiCloudServicePage(Context context, DeviceItem deviceItem, String categoryName, String addGoogleServer) {

    }

    @Override
    public void setUserInfo(int loginType, String loginName) {

    }

    @Override
    public void openCloudServicePage(Context context, String call, String addGoogleServer, String diffTime, String orderId, String leid) {

    }

    @Override
    public void gotoScanQrcodeEntryPage(Activity activity) {

    }

    @Override
    public void goToMessageActivityByTypeFromMessage(Context context, DeviceItem mDeviceItem, String driverType, LocalDate date, boolean showAIModifyTime, MessageDataBean.ItemsBean items) {

    }

    @Override
    public void openMessagePlay(Context context, int cameraWifiStatus, Object deviceItem, String mUdid) {

    }

    @Override
    public void openPlaybackAtTime(Activity activity, DeviceItem mDeviceItem, long timeSecond, String sdCard) {

    }

    @Override
    public void openAiSummaryMessage(Activity activity, List<MessageDataBean.ItemsBean> messageItems, MessageDataBean.ItemsBean items, DeviceItem mDeviceItem, List<DeviceItem> mDeviceItems, String driverType) {

    }

    @Override
    public void openDeviceHomePage(Context context, int cameraWifiStatus, DeviceItem mCurrentItem, List<DeviceItem> mDeviceItems) {

    }

    @Override
    public void initOnUserAgreed(Activity activity) {

    }

    @Override
    public boolean isThirdPartyApp() {
        // Always false.
        return false;
    }

    @Override
    public void goToSimSettingActivity(Activity activity, DeviceItem deviceItem) {

    }

    @Override
    public void launchFeedRecords(Context context, Object categoryName) {

    }

    @Override
    public boolean isWXVOIPExpired(DeviceItem deviceItem) {
        return false;
    }

    @Override
    public void goToDeviceListPage(Activity activity) {
        // This is the only navigation method here that logs anything. All other navigation calls
        // are silent no-ops.
        TGLog.d("AppModuleEmptyImpl");
    }

    @Override
    public void goToWifiHotspotActivity(Activity activity, DeviceItem deviceItem) {

    }

    @Override
    public Class<?> getCameraViewClass(DeviceItem deviceItem) {
        // Returns null, so callers get no view class to instantiate.
        return null;
    }

    @Override
    public void goToMessageActivityByType(Context context, DeviceItem mDeviceItem, ArrayList<DeviceItem> mDeviceItems, String driverType, LocalDate date, boolean showAIModifyTime) {

    }

    @Override
    public void openCarDeviceActivity(Context context, DeviceItem deviceItem, int position) {

    }

    @Override
    public void goToStudyPage(Context context, DeviceItem mDeviceItem, int freeTrialFlagBtn) {

    }

    @Override
    public void openCarDeviceActivity(Context context, DeviceItem deviceItem) {

    }

    @Override
    public void openCloudServicePage(Context context, DeviceItem mTempItem, String categoryName, String addGoogleServer, String diffTime) {

    }

    @Override
    public void openCloudServicePage(Context context, String call, String addGoogleServer, String diffTime) {

    }

    @Override
    public void foreground(Activity activity) {

    }

    @Override
    public boolean hasBirdFeederServer(Object servicePaymentType) {
        return false;
    }

    @Override
    public int showFeedbackBtnDelayTime() {
        // Returns -1 for the delay.
        return -1;
    }
}
