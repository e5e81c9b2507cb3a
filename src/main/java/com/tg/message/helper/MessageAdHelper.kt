/*
 * Loads and shows the ads on the message screens through one banner helper and two native helpers,
 * each built with its own placement id. The shared ad configuration is read into AdGlobalConfig
 * when the singleton is first built. The check methods read that configuration and a preference
 * flag before loading is handed to a helper. The show methods work out pixel sizes and pass a
 * native bean, taken from the getters, to the matching helper.
 */
package com.tg.message.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ixdevex.icam.feat.advert.AdShowMode
import com.ixdevex.icam.feat.advert.AdType
import com.ixdevex.icam.feat.advert.TGAdvertEventCallback
import com.ixdevex.icam.feat.advert.TGNativeAdBean
import com.ixdevex.icam.feat.advert_topon.TGNativeView
import com.magicindicator.buildins.UIUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.gone
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.icam.core.feat.advert.AdGlobalConfig
import com.tg.icam.core.feat.advert.TGAdBean
import com.tg.icam.core.feat.advert.TGAdvertConfig

/**
 * 消息页广告的加载及展示
 */
@SuppressLint("CustomSplashScreen")
class MessageAdHelper private constructor() {

    private var messageNativeAdHelper: NativeAdHelper
    private val bannerAdHelper: BannerAdHelper?
    private var messageDetailNativeAdHelper: NativeAdHelper

    /**
     * initAdConfig runs before the helpers are built, so the global configuration is already
     * filled when the first of them is created.
     */
    init {
        initAdConfig()
        messageNativeAdHelper = NativeAdHelper("b674176eb57fd7")
        bannerAdHelper = BannerAdHelper("b666124cdc0af0")
        messageDetailNativeAdHelper = NativeAdHelper("b6a03ec31b9440")
    }

    /**
     * Returns true only when a configuration exists and its list names the banner flag; a null
     * configuration or a null list gives false.
     */
    private fun showAppBannerAd(): Boolean {
        if (AdGlobalConfig.getInstance().tgAdBean != null) {
            val list = AdGlobalConfig.getInstance().tgAdBean!!.list
            if (list != null) {
                return list.contains(APP_BANNER_AD_FLAG)
            }
        }
        return false
    }

    /**
     * bannerAdHelper is nullable, so if it is null the activity is not passed on.
     */
    fun attachActivity(activity: Activity) {
        bannerAdHelper?.attachActivity(activity)
    }

    /**
     *
     * 初始化配置
     */
    private fun initAdConfig() {
        // The configuration is fetched only when none is set yet, so one stored earlier is kept;
        // if getAdObject gives null, the field stays null.
        if (AdGlobalConfig.getInstance().tgAdBean == null) {
            AdGlobalConfig.getInstance().tgAdBean = TGAdvertConfig.getAdObject(TGApplicationBase.getApplicationContext(), APP_AD_KEY, TGAdBean::class.java) as TGAdBean?
        }

        TGLog.i(TAG, "initAdConfig tgAdBean = ${AdGlobalConfig.getInstance().tgAdBean}")
    }

    /**
     * 加载banner广告
     */
    fun loadBannerAd(activity: Activity, container: ViewGroup?, containerParent: ViewGroup?) {
        val show = showAppBannerAd()

        TGLog.i(TAG, "loadAdvert BannerAdHelper showAppBannerAd = $show container = $container containerParent = $containerParent")
        // Both the configuration list and the switch for this banner placement must allow the ad;
        // otherwise the parent container is hidden so that no empty slot is left on screen.
        if (show && AdGlobalConfig.getInstance().isAdSwitch("b666124cdc0af0")) {
            bannerAdHelper?.setOffset(20f)
            bannerAdHelper?.loadAdvert(activity, container, containerParent)
        } else {
            containerParent?.gone()
        }
    }

    fun closeBannerAdvert() {
    }

    /**
     * 获取配置的广告对象
     */
    fun getAd(): TGAdBean? {
        return AdGlobalConfig.getInstance().tgAdBean
    }

    /**
     * 根据类型去判断是否展示广告
     */
    fun isShowAdOnce(adType: String = MESSAGE_LIST_BOTTOM_NATIVE): Boolean {
        // With no configuration this gives false; otherwise the answer comes from the
        // configuration's showOnce for the given type.
        if (AdGlobalConfig.getInstance().tgAdBean != null) {
            return AdGlobalConfig.getInstance().tgAdBean!!.showOnce(adType)
        }
        return false
    }

    /**
     * 加载消息详情native广告
     */
    fun loadMessageDetailNativeAd(context: Activity, callback: TGAdvertEventCallback?, index: Int, isShow: Boolean, extra: Int? = 0) {
        TGLog.i(TAG, "loadMessageDetailNativeAd-ing")
        // Unlike loadMessageNativeAd, this method makes no eligibility check before loading;
        // isShowMessageDetailNativeAd is where that check is made.
        messageDetailNativeAdHelper.loadAdvert(context, callback, index, isShow, extra)
    }

    /**
     * 加载消息列表底部Native广告
     */
    fun loadMessageNativeAd(context: Activity, callback: TGAdvertEventCallback?, index: Int, isShow: Boolean) {
        // When isShowMessageNativeAd returns false, nothing is loaded and this method never passes
        // the callback on.
        if (isShowMessageNativeAd()) {
           messageNativeAdHelper.loadAdvert(context, callback, index, isShow)
        }
    }

    /**
     * 展示消息详情native单
     */
    fun showMessageDetailNativeAd(context: Context, nativeAd: TGNativeAdBean, atNativeView: TGNativeView, selfView: View) {

        // Width is the screen width less 40 dp. For example, at 1080 px and a density of 3, width
        // is 1080 - 120 = 960 px. The 9/16 ratio is integer arithmetic, so height is 540 px.
        val width = UIUtil.getScreenWidth(context) - DimenUtil.dp2px(TGApplicationBase.getApplication(), 40f)
        // 1:1.78	
        var height = width * 9 / 16

        if (nativeAd.isNativeExpress) {
            // For express ads, the extra 110 dp (330 px at a density of 3) raises the height in
            // the example from 540 to 870 px.
            height += DimenUtil.dp2px(TGApplicationBase.getApplication(), MESSAGE_DETAIL_NATIVE_AD_HEIGHT_DP + 10f)
        }
        TGLog.i("TGAdvertLog_NativeAdHelper", "showMessageDetailNativeAdvert width = $width, height = $height")

        messageDetailNativeAdHelper.showNativeAd(context, nativeAd, atNativeView, selfView, width, height,
                AdShowMode.AD_MODE_BIG, AdType.DEVICE_LIST_NATIVE)
    }

    /**
     * 展示消息Native单
     */
    fun showMessageNativeAd(context: Context, bean: TGNativeAdBean?, atNativeView: TGNativeView, selfView: View) {
        // List ads use a fixed 125 by 70 dp slot in small mode, whatever the screen size.
        val width = DimenUtil.dp2px(TGApplicationBase.getApplication(), 125f)
        val height = DimenUtil.dp2px(TGApplicationBase.getApplication(), 70f)
        messageNativeAdHelper.showNativeAd(context, bean, atNativeView, selfView, width, height,
                AdShowMode.AD_MODE_SMALL, AdType.MESSAGE_LIST_NATIVE)
    }

    /**
     *
     * 单例
     */
    object SingletonHolder {
        /**
         * This single instance is built on first access to the holder, which happens through
         * getInstance.
         */
        val sInstance = MessageAdHelper()
    }

    fun getMessageDetailNativeAd(): TGNativeAdBean? {
        return messageDetailNativeAdHelper.getNativeAd()
    }

    fun getMessageNativeAd(): TGNativeAdBean? {
        return messageNativeAdHelper.getNativeAd()
    }

    /**
     * 是否能加载消息详情native单
     */
    fun isShowMessageDetailNativeAd(deviceItem: DeviceItem): Boolean {
        // The device check comes first, so a device it rejects never shows the detail ad, whatever
        // the flag or the configuration says.
        if (!DeviceItemHelper.showMessageDetailAd(deviceItem)) {
            return false
        }

        // The same preference key also turns on list ads in isShowMessageNativeAd, ahead of the
        // configuration check.
        if (PreferenceUtil.getBoolean(TGApplicationBase.getApplication(), "com.tg.app.SP_PRE_AD_ENABLE_native")) {
            return true
        }

        // Comparing with true turns a missing configuration into false.
        return AdGlobalConfig.getInstance().tgAdBean?.isContainAd(MESSAGE_DETAIL_NATIVE) == true
    }

    /**
     * 是否能加载消息单
     */
    fun isShowMessageNativeAd(): Boolean {
        if (PreferenceUtil.getBoolean(TGApplicationBase.getApplication(), "com.tg.app.SP_PRE_AD_ENABLE_native")) {
            return true
        }
        // The list ad is checked under MESSAGE_LIST_BOTTOM_NATIVE, not under
        // APP_MSG_NATIVE_AD_FLAG.
        return AdGlobalConfig.getInstance().tgAdBean?.isContainAd(MESSAGE_LIST_BOTTOM_NATIVE) == true
    }


    companion object {
        private const val TAG = "TGAdvertLog_MessageAdHelper"

        const val APP_MSG_NATIVE_AD_FLAG = "message_native"

        // 消息详情native广告
        const val MESSAGE_DETAIL_NATIVE = "message_detail_native"
        private const val APP_BANNER_AD_FLAG = "message_list_banner"


        /**
         * 广告配置
         */
        private const val APP_AD_KEY = "iCam365_app_ad_config"

        // 消息列表native广告Key
        const val MESSAGE_LIST_BOTTOM_NATIVE = "message_list_native"

        /**
         * This value is in dp and is turned into pixels, with 10 dp added, only for express detail
         * ads.
         */
        const val MESSAGE_DETAIL_NATIVE_AD_HEIGHT_DP = 100f

        @JvmStatic
        fun getInstance(): MessageAdHelper {
            return SingletonHolder.sInstance
        }
    }
}
