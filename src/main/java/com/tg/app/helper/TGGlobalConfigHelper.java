/*
 * Keeps one shared in-memory global configuration and a URL scheme whitelist, both loaded from the
 * server, and exposes them through many getters that mostly pass straight through to the config
 * object. getGlobalConfigFromServer starts three requests side by side: the ad config, the scheme
 * whitelist and the global config. When the global config arrives it replaces the config object as
 * a whole, and some of its flags and the wifi quality are copied into shared preferences so later
 * reads work without the config. Banner, invitation and theater requests run on their own and
 * report back on the main thread through single-method listeners.
 */
package com.tg.app.helper;

import android.content.Context;
import android.text.TextUtils;

import com.welveto.custom.R;
import com.blankj.utilcode.util.GsonUtils;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.util.GoogleUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.InvitationResult;
import com.tg.data.bean.SystemBanner;
import com.tg.data.bean.TGGlobalConfig;
import com.tg.data.bean.TheaterEntrance;
import com.tg.icam.core.feat.advert.ServicePromotion;
import com.tg.icam.core.feat.advert.TGAdBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 全局配置管理类
 */
public class TGGlobalConfigHelper {
    public static final String TAG = "TGGlobalConfigHelper";
    public static final String BANNER_TAG = "BannerTag";
    /**
     * Preference key for the exchange flag; it is written as "1" or "0" when the global config
     * request succeeds and is read first by isNotShowExchange.
     */
    public static final String PRE_NOT_SHOW_EXCHANGE = "pre_not_show_exchange";

    /**
     * Starts as a default TGGlobalConfig and is replaced only through setConfig. Many getters
     * below dereference it without a null check, so it must not be set to null.
     */
    public TGGlobalConfig config = new TGGlobalConfig();
    /**
     * Holds the live scheme whitelist: schemeWhitelist clears and refills this same list, and
     * getWhitelist hands out the list itself rather than a copy, so holders see later refreshes.
     */
    public final List<String> whitelist = new ArrayList<>();
    /**
     * Kept in memory only, so it reads false again in a new process until setShowLockBellDialog
     * sets it.
     */
    public boolean lockBellDialogShown = false;

    /**
     * Returns the single instance held by InstanceHolder; it is created once, when that holder
     * class is first initialized.
     */
    public static TGGlobalConfigHelper getInstance() {
        return InstanceHolder.get();
    }

    public static class InstanceHolder {
        public static final TGGlobalConfigHelper INSTANCE = new TGGlobalConfigHelper();

        public static TGGlobalConfigHelper get() {
            return INSTANCE;
        }
    }

    /**
     * The request methods in this helper call these listeners only from their onSuccess callbacks,
     * so a failed request never reaches the listener.
     */
    public interface InvitationListener {
        void onSuccess(InvitationResult inVitation);
    }

    public interface AppConfigListener {
        void onSuccess(TGAdBean ad);
    }

    public interface AppBannerListener {
        void onSuccess(SystemBanner systemBanner);
    }

    public interface TheaterEntranceListener {
        void onSuccess(TheaterEntrance entrance);
    }

    /**
     * 处理内购会员展示广告接口
     */
    public void changeShowAd(ServicePromotion servicePromotion) {
        // The stored key is per user: for example, user id 42 gives the key "42_APP_SHOW_AD_BUY".
        // showAdPassBuy reads that same key back.
        int userId = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), "pre_user_id");
        // A non-null promotion is stored as a JSON string, while null deletes the stored entry, so
        // showAdPassBuy then returns whatever PreferenceUtil gives for a missing key.
        if (servicePromotion != null) {
            String showAdBean = GsonUtils.toJson(servicePromotion);
            PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), userId + "_APP_SHOW_AD_BUY", showAdBean);
        } else {
            PreferenceUtil.remove(TGApplicationBase.getApplicationContext(), userId + "_APP_SHOW_AD_BUY");
        }
    }

    public TGGlobalConfig config() {
        return config;
    }

    public String getAbout_us_link() {
        return config.getAbout_us_link();
    }

    public String getAiCompanionService() {
        // Unlike most getters here, this one guards against a null config and returns an empty
        // string in that case.
        if (config != null) {
            return config.getAiReaderServiceUrl();
        }
        return "";
    }

    public String getAiServiceDetail() {
        return config.getAiServiceDetail();
    }

    public List<Integer> getBindWaitingTimeFor4gIntervals() {
        return config.getBindWaitingTimeFor4gIntervals();
    }

    public String getBirdfeederServiceDetail() {
        return config.getBirdfeederServiceDetail();
    }

    public long getCar_watch_time_interval() {
        return config.getCar_watch_time_interval();
    }

    public String getContact_us_link() {
        return config.getContact_us_link();
    }

    public String getDeveloperServiceUrl() {
        // When the config has a non-empty URL, that value is cached to preferences on a pool
        // thread and returned at once. Otherwise the last cached value is returned, so the URL
        // from an earlier run is still available before the config loads.
        if (config != null && !TextUtils.isEmpty(config.getDeveloperServiceUrl())) {
            String developerServiceUrl = config.getDeveloperServiceUrl();
            TGThreadPool.execute(() -> {
                PreferenceUtil.setString(
                        TGApplicationBase.getApplicationContext(),
                        "key_developer_service_yurl",
                        developerServiceUrl);
            });
            return developerServiceUrl;
        }
        //如果没有取到缓存的本地
        return PreferenceUtil.getString(
                TGApplicationBase.getApplicationContext(),
                "key_developer_service_yurl");
    }

    public String getDevice_battery_usage_stats() {
        return config.getDevice_battery_usage_stats();
    }

    public String getDocsViewerUrl() {
        return config.getDocsViewerUrl();
    }

    public String getEmergency() {
        return config.emergency;
    }

    /**
     * 从服务器获取广告配置信息
     */
    public void getGlobalConfigFromServer(AppConfigListener appConfigListener) {
        // Picks which helper loads the ad config; both receive the same listener, which is the
        // only place this method reports a result.
        if (OtherAppAdHelper.isOtherApp()) {
            OtherAppAdHelper.getInstance().appAdConfig(appConfigListener);
        } else {
            AdHelper.getInstance().appAdConfig(appConfigListener);
        }
        // The whitelist request is started here as its own call and does not wait on the config
        // request, so either may finish first.
        schemeWhitelist();
        HashMap<String, String> params = new HashMap<>();
        TGHttp.getInstance().getGlobalConfig(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<TGGlobalConfig>() {
                    @Override
                    public void onSuccess(TGGlobalConfig response) {
                        TGLog.i(TAG, "[ad onSuccess] " + response);
                        // Replaces the whole config with the server response; a null response
                        // keeps the current config.
                        if (response != null) {
                            // The whole config object is swapped, so any field the server leaves
                            // out takes the default value of the new object rather than keeping
                            // the old one.
                            setConfig(TGGlobalConfigHelper.this, response);
                        }
                        // This runs before the null check, so a null response stores "0". Because
                        // isNotShowExchange prefers the stored flag, that "0" then wins over any
                        // earlier config value.
                        PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), PRE_NOT_SHOW_EXCHANGE, response != null && response.isNotShowExchange() ? "1" : "0");
                        // A null response stops here, leaving the bugly flag and the wifi quality
                        // preference unchanged.
                        if (response == null) {
                            return;
                        }
                        PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), "pre_app_bugly_init", response.initBuglyModule);
                        // The value is stored under key_wifi_ipc_default_quality;
                        // isUseWifiDefaultQuality treats only 1 as true.
                        applyWifiQuality(TGGlobalConfigHelper.this, response.getWifiQuality());
                    }
                });
    }

    public String getGuidelineWhileAddingDevice() {
        String guidelineWhileAddingDevice = config.getGuidelineWhileAddingDevice();
        // An empty config value falls back to this relative help path, so callers always get a
        // non-empty path.
        if (StringUtils.isEmpty(guidelineWhileAddingDevice)) {
            guidelineWhileAddingDevice = "webview/docs/help/video/how-to-add-device";
        }
        return guidelineWhileAddingDevice;
    }

    public String getHelpUrl(DeviceItem tgDevice, boolean isBadNetwork) {
        // The bad-network check comes first, so a 4G device on a bad network still gets the
        // bad-network link rather than the SIM link.
        if (isBadNetwork) {
            return config.getBad_network();
        }
//        如果是4G设备
        if (DeviceHelper.is4GDevice(tgDevice)) {
            return config.getSim_disconnected();
        }
        return config.getWifi_disconnected();
    }

    public String getHowToResetDevice() {
        return config.getHowToResetDevice();
    }

    /**
     * 获取邀请信息
     */
    public void getInvitation(final InvitationListener invitationListener) {
        // Outside the Google channel no request is made, and the listener is never called.
        if (GoogleUtils.isGoogleChannel()) {
            HashMap<String, String> params = new HashMap<>();
            TGHttp.getInstance().getInVitation(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClientObserver<InvitationResult>() {
                        @Override
                        public void onSuccess(InvitationResult inVitation) {
                            TGLog.i(TAG, "[getInvitationSuccess] " + inVitation);
                            if (invitationListener != null) {
                                invitationListener.onSuccess(inVitation);
                            }
                        }
                    });
        }
    }

    public String getLearning_assistance() {
        return config.getLearning_assistance();
    }

    public String getLearning_assistance_service() {
        return config.getLearning_assistance_service();
    }

    public String getLimitTrafficSimStorageServiceBuy() {
        return config.getLimitTrafficSimStorageServiceBuy();
    }

    public String getLockBellOperationLog() {
        return config.getLockBellOperationLog();
    }

    public String getLockbellServiceDetail() {
        return config.getLockbellServiceDetail();
    }

    public String getPageAiJumpLink() {
        return config.getPageAiJumpLink();
    }

    public String getPageSimJumpLink() {
        return config.getPageSimJumpLink();
    }

    public String getPageStorageJumpLink() {
        return config.getPageStorageJumpLink();
    }

    public String getPermissionSettingGuideUrl() {
        // Reads the same config field and preference key as getDeveloperServiceUrl and follows the
        // same caching path, so both methods return the same value.
        if (config != null && !TextUtils.isEmpty(config.getDeveloperServiceUrl())) {
            String developerServiceUrl = config.getDeveloperServiceUrl();
            TGThreadPool.execute(() -> {
                PreferenceUtil.setString(
                        TGApplicationBase.getApplicationContext(),
                        "key_developer_service_yurl",
                        developerServiceUrl);
            });
            return developerServiceUrl;
        }
        //如果没有取到缓存的本地
        return PreferenceUtil.getString(
                TGApplicationBase.getApplicationContext(),
                "key_developer_service_yurl");
    }

    public List<String> getQuickAppAdActivityClassKeywords() {
        // A null config gives a new empty list; otherwise the list comes straight from the config.
        if (config == null) {
            return new ArrayList<>();
        }

        return config.getQuickAppAdActivityClassKeywords();
    }

    public List<String> getQuickAppLandingPageDomainAllowlist() {
        if (config == null) {
            return new ArrayList<>();
        }

        return config.getQuickAppLandingPageDomainAllowlist();
    }

    public List<String> getQuickAppLandingPageDomainBlocklist() {
        if (config == null) {
            return new ArrayList<>();
        }

        return config.getQuickAppLandingPageDomainBlocklist();
    }

    public List<String> getQuickAppSchemes() {
        if (config == null) {
            return new ArrayList<>();
        }

        return config.getQuickAppSchemes();
    }

    public String getServiceWxVoipBuy() {
        return config.getServiceWxVoipBuy();
    }

    public String getSetPageSuperAiJumpLink() {
        return config.getSetPageSuperAiJumpLink();
    }

    public String getSettingsAccount() {
        return config.getSettingsAccount();
    }

    public String getShareUrl() {
        return config.getShare();
    }

    public String getSimBirdFeederServiceBuy() {
        return config.getSimBirdFeederServiceBuy();
    }

    public String getSimServiceDetail() {
        return config.getSimServiceDetail();
    }

    public String getSim_check() {
        return config.getSim_check();
    }

    public String getStorageServiceDetail() {
        return config.getStorageServiceDetail();
    }

    public String getStorageServiceDetailDoorbell() {
        return config.getStorageServiceDetailDoorbell();
    }

    public String getSuperAiSentryService() {
        return config.getSuperAiSentryService();
    }

    public String getSuperAiSentryServiceBuy() {
        return config.getSuperAiSentryServiceBuy();
    }

    public String getSuperAiService() {
        return config.getSuperAiService();
    }

    public void getSystemBanner(AppBannerListener appBannerListener) {
        // Defaults the banner source to "device_list".
        getSystemBanner("device_list", appBannerListener);
    }

    public void getSystemBanner(String from, AppBannerListener appBannerListener) {
        HashMap<String, String> params = new HashMap<>();
        // The source is sent as a request parameter and is also passed to the auto-claim helper as
        // its label.
        params.put("from", from);
        TGLog.i(BANNER_TAG, "[getSystemBanner][start] path=/app/system/banner");
        TGLog.i(BANNER_TAG, "[getSystemBanner][params] " + params);
        // The mock path makes no network call and delivers its result synchronously on the calling
        // thread. Its auto-claim label gets a suffix, for example "device_list_mock".
        if (RewardAdMockHelper.isBannerMockEnabled()) {
            SystemBanner systemBanner = RewardAdMockHelper.createMockBanner(params);
            TGLog.i(BANNER_TAG, "[getSystemBanner][mockResult] " + systemBanner);
            RewardAdAutoClaimTestHelper.tryAutoClaimFromBanner(systemBanner, from + "_mock");
            if (appBannerListener != null) {
                appBannerListener.onSuccess(systemBanner);
            }
            return;
        }
        TGHttp.getInstance().getSystemBanner(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<SystemBanner>() {

                    // Error callbacks call the base handling first and then only log, so the
                    // banner listener gets nothing on failure.
                    @Override
                    public void onOtherError(String error) {
                        super.onOtherError(error);
                        TGLog.e(BANNER_TAG, "[getSystemBanner][otherError] " + error);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        super.onResponseError(errorCode, errorInfo);
                        TGLog.e(BANNER_TAG, "[getSystemBanner][responseError] code=" + errorCode + ", info=" + errorInfo);
                    }

                    @Override
                    public void onSuccess(SystemBanner systemBanner) {
                        TGLog.i(BANNER_TAG, "[getSystemBanner][success] " + systemBanner);
                        TGLog.i(TAG, "[getSystemBannerSuccess] " + systemBanner);
                        // The auto-claim helper sees the banner before the listener does.
                        RewardAdAutoClaimTestHelper.tryAutoClaimFromBanner(systemBanner, from);
                        if (appBannerListener != null) {
                            appBannerListener.onSuccess(systemBanner);
                        }
                    }
                });
    }

    public String getThaiLandServicePriceList() {
        return config.getThaiLandServicePriceList();
    }

    /**
     * 获取电影院信息
     */
    public void getTheaterFromServer(final TheaterEntranceListener theaterEntranceListener) {
        HashMap<String, String> params = new HashMap<>();
        // The user id comes from preferences and is sent as a decimal string.
        params.put("user_id", String.valueOf(PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), "pre_user_id")));
        TGHttp.getInstance().getTheaterEntrance(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<TheaterEntrance>() {
                    @Override
                    public void onSuccess(TheaterEntrance response) {
                        TGLog.i(TAG, "[getTheaterFromServer Success] " + response);
                        if (theaterEntranceListener != null) {
                            theaterEntranceListener.onSuccess(response);
                        }
                    }
                });
    }

    public String getTimeZoneUrl() {
        return config.getTimezone();
    }

    public String getUserBindsLink() {
        return config.getUserBindsLink();
    }

    public List<String> getWhitelist() {
        return whitelist;
    }

    @NotNull
    public String getWoSeeError(Context context) {
        // Only a null message falls back to the string resource; an empty message from the config
        // is returned as it is.
        if (config != null) {
            String wosee_error = config.woSeeIDErrorMsg;
            if (wosee_error != null) {
                return wosee_error;
            }
        }
        return context.getString(R.string.not_support_wosee);
    }

    public String getWork_order_link() {
        return config.getWork_order_link();
    }

    public boolean isAddDeviceByScanAp() {
        return config.isAddDeviceByScanAp();
    }

    public boolean isInitBuglyModule() {
        return config.isInitBuglyModule();
    }

    public boolean isNotShowExchange() {
        // A stored flag takes priority: after trimming, "1" means true and any other non-empty
        // value means false. For example, " 1 " gives true, while "0" gives false even if the
        // config says true. The config is consulted only when nothing is stored.
        String storedFlag = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), PRE_NOT_SHOW_EXCHANGE);
        if (!TextUtils.isEmpty(storedFlag)) {
            return "1".equals(storedFlag.trim());
        }

        return config != null && config.isNotShowExchange();
    }

    public boolean isQuickAppBlockEnabled() {
        // A null config counts as enabled; the same default applies to the two quick app checks
        // below.
        return config == null || config.isQuickAppBlockEnabled();
    }

    public boolean isQuickAppBlockOnlyAdActivity() {
        return config == null || config.isQuickAppBlockOnlyAdActivity();
    }

    public boolean isQuickAppHookEnabled() {
        return config == null || config.isQuickAppHookEnabled();
    }

    public boolean isShowLockBellDialog() {
        return lockBellDialogShown;
    }

    public boolean isShow_about_us() {
        return config.isShow_about_us();
    }

    public boolean isShow_contact_us() {
        return config.isShow_contact_us();
    }

    public boolean isUseWifiDefaultQuality() {
        // The default is 0 when nothing is stored, and only 1 gives true. For example, a stored 2
        // returns false.
        int wifiHDQuality = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(),
                "key_wifi_ipc_default_quality", 0);
        return wifiHDQuality == 1;
    }

    public void schemeWhitelist() {
        HashMap<String, String> params = new HashMap<>();
        TGHttp.getInstance().getGlobalSchemeWhitelist(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<String>>() {
                    @Override
                    public void onSuccess(List<String> response) {
                        // The list is cleared before the response is added, so each response
                        // replaces the old entries. A null or empty response leaves the whitelist
                        // empty.
                        whitelistOf(TGGlobalConfigHelper.this).clear();
                        if (response != null && !response.isEmpty()) {
                            whitelistOf(TGGlobalConfigHelper.this).addAll(response);
                        }
                    }
                });
    }

    public void setShowLockBellDialog(boolean lockBellDialogShown) {
        this.lockBellDialogShown = lockBellDialogShown;
    }

    public String showAdPassBuy() {
        // Reads the per-user JSON that changeShowAd writes, using the current pre_user_id, so a
        // different user id reads a different key.
        int userId = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), "pre_user_id");
        return PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), userId + "_APP_SHOW_AD_BUY");
    }

    /**
     * Static entry points used by the anonymous observers, which pass TGGlobalConfigHelper.this as
     * the target instance.
     */
    public static void applyWifiQuality(TGGlobalConfigHelper tgGlobalConfigHelper, int wifiQuality) {
        tgGlobalConfigHelper.saveWifiQuality(wifiQuality);
    }

    /**
     * Returns the live whitelist as a raw List, so entries added through it bypass the String type
     * check.
     */
    public static List whitelistOf(TGGlobalConfigHelper tgGlobalConfigHelper) {
        return tgGlobalConfigHelper.whitelist;
    }

    public static void setConfig(TGGlobalConfigHelper tgGlobalConfigHelper, TGGlobalConfig response) {
        // Assigns without a null check; the only caller in this helper checks for null first.
        tgGlobalConfigHelper.config = response;
    }

    public final void saveWifiQuality(int wifiQuality) {
        // Writes the same key and value range that isUseWifiDefaultQuality reads.
        PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), "key_wifi_ipc_default_quality", wifiQuality);
    }
}
