/*
 * Holds the process-wide advert configuration, which has two parts: an app advert bean read from
 * local storage, and a server placement config that per-adId lookups read. loadConfig first
 * applies the stored config, or a default or local-debug JSON, and calls the listener at once.
 * When asked to reload, it then schedules a delayed server request on TGThreadPool. Callers that
 * arrive while that request is running are queued and notified together when it finishes. The
 * requireAd and configRequestInFlight flags, both set under the class-object lock, stop duplicate
 * requests.
 */
package com.tg.icam.core.feat.advert

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.ixdevex.icam.feat.advert_topon.TopOnInitParameters
import com.tg.ad.core.common.AdStartupGate
import com.tg.icam.appcommon.android.TGLog
import com.tg.icam.appcommon.android.TGThreadPool

class AdGlobalConfig private constructor() {

    /**
     * Set true when a request starts. After a response it stays true only if the server switch is
     * null or non-zero and the list is non-empty, and it becomes false on failure. While it is
     * true, requireConfigAsync returns without requesting. It is volatile because the pool thread
     * writes it.
     */
    @Volatile
    private var requireAd = false

    /** App 广告配置 */
    var tgAdBean: TGAdBean? = null
        set(value) {
            // adChannel is updated only for a non-empty channel, so assigning null or a blank
            // channel leaves the previous TopOnInitParameters.adChannel in place.
            field = value
            if (value != null && !StringUtils.isEmpty(value.channel)) {
                TopOnInitParameters.adChannel = field!!.channel
            }
        }
    /**
     * Server placement config, replaced by loadConfigImpl, the request callback and
     * initAdConfigFromDefaultJson.
     */
    private var mTGADConfigEntity: TGADConfigEntity? = null
    private var configRequestInFlight = false
    /**
     * Guarded, like configRequestInFlight, by the AdGlobalConfig class lock; being a set, the same
     * listener queued twice is notified once, in insertion order.
     */
    private val configRequestListeners = LinkedHashSet<AdGlobalConfigListener>()

    fun setRequireAd(requireAd: Boolean) {
        this.requireAd = requireAd
    }

    private fun finishConfigRequest() {
        // The listeners are copied and cleared under the lock and called outside it. A listener
        // that starts another request therefore fills a fresh set instead of the one being
        // iterated.
        val listeners = synchronized(AdGlobalConfig::class.java) {
            configRequestInFlight = false
            configRequestListeners.toList().also { configRequestListeners.clear() }
        }
        for (listener in listeners) {
            try {
                listener.onSuccess()
            } catch (e: Exception) {
                TGLog.i(TAG, "ad config listener failed: ${e.message}")
            }
        }
    }

    /**
     * The first placement whose adId matches decides, and only a switch value of exactly 1 counts
     * as on.
     */
    private fun isPlacementAdSwitch(adId: String?): Boolean {
        val platforms = platformList ?: return false
        for (item in platforms) {
            val placements = item?.list ?: continue
            val entity = placements.firstOrNull { StringUtils.equals(it.adId, adId) }
            if (entity != null) return entity.`switch` == 1
        }
        return false
    }

    fun getAdType(adId: String?): AdType? {
        val list = platformList
        if (!list.isNullOrEmpty()) {
            for (item in list) {
                val placements = item?.list
                if (placements != null) {
                    for (entity in placements) {
                        if (StringUtils.equals(entity.adId, adId)) {
                            // A match with a null adType throws here. ERROR is returned when
                            // nothing matches, including whenever the server switch is off,
                            // because platformList is then empty.
                            return AdType.fromValue(entity.adType!!)
                        }
                    }
                }
            }
        }
        return AdType.ERROR
    }

    fun getThirdId(adId: String?): String {
        val list = platformList
        if (!list.isNullOrEmpty()) {
            for (item in list) {
                val placements = item?.list
                if (placements != null) {
                    for (entity in placements) {
                        // Returns an empty string both when no placement matches and when the
                        // match has no thirdId.
                        if (StringUtils.equals(entity.adId, adId)) return entity.thirdId ?: ""
                    }
                }
            }
        }
        return ""
    }

    // 平台广告位展示间隔时间
    fun getShowInterval(adId: String?): Int = getShowIntervalOrNull(adId) ?: 0

    /** null = 服务器未配置该 adId 的 showIntervalMs */
    fun getShowIntervalOrNull(adId: String?): Int? {
        val list = platformList
        if (!list.isNullOrEmpty()) {
            for (item in list) {
                val placements = item?.list
                if (placements != null) {
                    for (entity in placements) {
                        // The first match wins, and its showIntervalMs may itself be null.
                        if (StringUtils.equals(entity.adId, adId)) return entity.showIntervalMs
                    }
                }
            }
        }
        return null
    }

    /** 广告开关是否开启 */
    fun getAdSwitch(): Int = mTGADConfigEntity?.globalAdSwitch ?: 0

    /** 广告开关是否开启 */
    // The server's global switch value; 1 turns the app's own adverts on.
    val adSwitch: Int?
        get() = mTGADConfigEntity?.globalAdSwitch

    /**
     * A null globalAdSwitch counts as enabled here (null != 0), while getAdSwitch turns null into
     * 0, so isAdSwitch stays false in that case.
     */
    fun isServerEnable() = mTGADConfigEntity != null && mTGADConfigEntity!!.globalAdSwitch != 0

    /**
     * backupAdSwitch must be exactly 1; a null value or a missing config gives false.
     */
    fun isBackupAdSwitch() = AdvertManager.advertEnable && mTGADConfigEntity?.backupAdSwitch == 1

    /**
     * 广告是否开启
     *
     * @param adId 广告位
     */
    fun isAdSwitch(adId: String?): Boolean {
        // All three checks must pass; for example, a global switch of 2 enables platformList but
        // fails getAdSwitch() == 1.
        return AdvertManager.advertEnable
                && getAdSwitch() == 1
                && isPlacementAdSwitch(adId)
    }

    /**
     * 初始化本地广告配置
     */
    fun initAppAdConfig(context: Context) {
        // The tgAdBean setter already copies a non-empty channel, so the check below writes the
        // same value again.
        tgAdBean = TGAdvertConfig.getAdObject(context, APP_AD_KEY, TGAdBean::class.java)
        TGLog.i(TAG, "initAdConfig tgAdBean = ${getInstance().tgAdBean}")
        if (!tgAdBean?.channel.isNullOrEmpty()) {
            TopOnInitParameters.adChannel = tgAdBean!!.channel
        }
    }

    /**
     * 加载广告配置
     *
     * @param isReLoad 是否向服务器请求新配置
     */
    fun loadConfig(context: Context?, listener: AdGlobalConfigListener?, isReLoad: Boolean) {
        // When the startup gate is closed, nothing loads and the listener is never called; a null
        // context throws at the next line.
        if (!AdStartupGate.isEnabled()) return
        initAppAdConfig(context!!)
        // The listener gets onSuccess now, from the stored config. With isReLoad it may be queued
        // and called a second time when the server request ends.
        loadConfigImpl(context, listener)
        TGLog.i(TAG, "requireAd $requireAd localDebug = $localDebug")

        if (isReLoad) {
            requireConfigAsync(context, listener)
        }
    }

    private fun loadConfigImpl(context: Context, listener: AdGlobalConfigListener?) {
        TGLog.i(TAG, "loadConfigImpl requireAd $requireAd localDebug = $localDebug")
        // The stored entity is kept unless localDebug is true. With no stored entity, the default
        // JSON path installs an empty entity, or the parsed localAdConfig in local debug.
        mTGADConfigEntity = TGAdvertConfig.getAdObject(context, TGADConfigEntity::class.java)
        TGLog.i(TAG, "loadConfigImpl mTGADConfigEntity = $mTGADConfigEntity")
        if (mTGADConfigEntity != null) {
            if (localDebug == true) initAdConfigFromDefaultJson(context)
        } else initAdConfigFromDefaultJson(context)
        listener?.onSuccess()
    }

    private fun requireConfigAsync(
        context: Context,
        listener: AdGlobalConfigListener?,
    ) {
        synchronized(AdGlobalConfig::class.java) {
            // Joining a running request is checked before requireAd. So once a request has
            // succeeded, later callers return here without being queued and receive only the
            // immediate callback.
            if (configRequestInFlight) {
                listener?.let { configRequestListeners.add(it) }
                return
            }
            if (requireAd) return
            requireAd = true
            configRequestInFlight = true
            listener?.let { configRequestListeners.add(it) }
        }
        // requireConfigAsyncImpl only schedules work, so an exception here means nothing was
        // scheduled. requireAd is reset and the queued listeners are flushed.
        try {
            requireConfigAsyncImpl(context)
        } catch (e: Exception) {
            requireAd = false
            TGLog.i(TAG, "loadConfigImpl stackTraceString:${Log.getStackTraceString(e)}")
            finishConfigRequest()
        }
    }

    private fun requireConfigAsyncImpl(
        context: Context,
    ) {
        val runnable = Runnable {
            // 更新配置信息
            TGLog.i(TAG, "require requireAd$requireAd")
            // Every branch of the response handling runs inside try, and finally releases the
            // queued listeners whichever outcome occurs.
            TGAdvertConfig.require(context) { adConfigEntityResp ->
                try {
                    TGLog.i(TAG, "require adConfigEntityResp = $adConfigEntityResp")
                    AdDiagnosticReporter.requestAdConfig = true
                    var adConfigEntity: TGADConfigEntity? = null
                    if (adConfigEntityResp != null) {
                        if (adConfigEntityResp.success) {
                            adConfigEntity = adConfigEntityResp.data
                            TGLog.i(TAG, "require TGADConfigEntity = $adConfigEntity requireAd true")
                            if (adConfigEntity != null) {
                                val newList = adConfigEntity.list
                                if (!newList.isNullOrEmpty()) {
                                    // The in-memory config is replaced only when there is no old
                                    // list or the first platform names match. For example, with an
                                    // old first platform "topon" and a new one under another name,
                                    // the old config stays in memory. The new one is still saved
                                    // below and is picked up by the next loadConfigImpl.
                                    val oldList = mTGADConfigEntity?.list
                                    if (oldList.isNullOrEmpty()
                                        || StringUtils.equals(newList[0].name, oldList[0].name)
                                    ) {
                                        mTGADConfigEntity = adConfigEntity
                                    }
                                }
                                // For example, a switch of 0 makes this false, so a later reload
                                // may request again. A switch of 1 with a non-empty list keeps it
                                // true and blocks further requests.
                                requireAd = (adConfigEntity.globalAdSwitch == null
                                        || adConfigEntity.globalAdSwitch != 0)
                                        && !adConfigEntity.list.isNullOrEmpty()
                                TGLog.i(TAG, "require requireConfigAsync requireAd = $requireAd")
                                TGAdvertConfig.saveAdObject(context, adConfigEntity)
                                if (!adConfigEntity.list.isNullOrEmpty()) {
                                    AdDiagnosticReporter.report(context)
                                } else {
                                    val json = TGAdvertConfig.getAdJson(context, "iCam365_global_ad_config")
                                    AdDiagnosticReporter.reportAdConfigEmpty(
                                        context, platformName(), json, "ad config list empty"
                                    )
                                }
                                //debug 模式拿本地json配置
                                if (localDebug == true) initAdConfigFromDefaultJson(context)
                            } else {
                                // Null data falls back to the default entity, and saving it
                                // overwrites the stored server config.
                                requireAd = false
                                initAdConfigFromDefaultJson(context)
                                val json = TGAdvertConfig.getAdJson(context, "iCam365_global_ad_config")
                                AdDiagnosticReporter.reportAdConfigEmpty(
                                    context, platformName(), json, "ad config response data empty"
                                )
                            }
                        } else {
                            // On an unsuccessful response, neither the in-memory nor the stored
                            // config is changed; only the failure is reported.
                            requireAd = false
                            AdDiagnosticReporter.reportAdConfigFailure(
                                context, platformName(),
                                adConfigEntityResp.code ?: -1,
                                adConfigEntityResp.message ?: ""
                            )
                        }
                    } else {
                        requireAd = false
                        AdDiagnosticReporter.reportAdConfigFailure(
                            context, platformName(), -1, "ad config response empty"
                        )
                    }
                    AdDiagnosticReporter.requestAdConfig = true
                    TGLog.i(
                        TAG,
                        "requireConfigAsync requireAd$requireAd requestAdConfig=${AdDiagnosticReporter.requestAdConfig}"
                    )
                } finally {
                    finishConfigRequest()
                }
            }
        }
        // The request runs after a 500 ms delay on the pool, not on the caller's thread.
        TGThreadPool.executeDelay(runnable, 500)
    }

    /** App 广告是否展示 */
    fun showAppAd(): Boolean = !tgAdBean?.list.isNullOrEmpty()

    val platformList: List<AdPlatform>?
        get() = if (isServerEnable()) mTGADConfigEntity!!.list else ArrayList()

    fun platformName(): String {
        // "topon" is used when there is no platform or the first name is blank.
        return platformList?.firstOrNull()?.name?.takeIf { it.isNotBlank() } ?: "topon"
    }

    //加载广告的超时时长
    fun getAdLoadTimeoutMs(adId: String?): Int {
        val platformsList = platformList
        if (!platformsList.isNullOrEmpty()) {
            for (platform in platformsList) {
                val placement = platform?.list
                if (placement != null) {
                    for (entity in placement) {
                        if (StringUtils.equals(entity.adId, adId)) {
                            // A matching placement must carry loadTimeoutMs or this throws; 6000
                            // ms applies only when nothing matches.
                            return entity.loadTimeoutMs!!
                        }
                    }
                }
            }
        }
        return 6000
    }

    /**
     * The default is 1800000 ms (30 minutes). Platforms without a match are skipped, and the first
     * match returns its own value unless that value is null, zero or negative.
     */
    fun getAdCacheGuardTimeoutMs(adId: String?): Long {
        val list = platformList ?: return 1800000L
        for (item in list) {
            val placements = item?.list ?: continue
            val entity = placements.firstOrNull { StringUtils.equals(it.adId, adId) } ?: continue
            val ms = entity.cacheGuardTimeoutMs ?: 0L
            return if (ms > 0L) ms else 1800000L
        }
        return 1800000L
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface AdGlobalConfigListener {
        fun onSuccess()
    }

    /**
     * 初始化广告配置
     */
    fun initAdConfigFromDefaultJson(context: Context) {
        // Starts from an empty entity and parses localAdConfig only in local debug; either result
        // is saved, replacing what was stored.
        mTGADConfigEntity = TGADConfigEntity()
        if (localDebug == true) {
            TGLog.i(TAG, "initAdConfig")
            val gson = Gson()
            val json = localAdConfig
            TGLog.i(TAG, "initAdConfigFromDefaultJson: $json")
            mTGADConfigEntity = gson.fromJson(json, TGADConfigEntity::class.java)
        }
        TGAdvertConfig.saveAdObject(context, mTGADConfigEntity)
    }

    companion object {
        const val TAG = "TGAdvertLog_AdGlobalConfig"
        /**
         * Nullable, and every check compares it with true, so null behaves like false.
         */
        @JvmStatic
        var localDebug: Boolean? = false
        const val APP_AD_KEY = "iCam365_app_ad_config"
        @JvmStatic
        var localAdConfig = ""

        @JvmStatic
        fun getInstance(): AdGlobalConfig {
            return SingletonHolder.sInstance
        }

        @JvmStatic
        fun localConfigDebug(localDebug: Boolean, config: String) {
            // Takes effect on the next load, since both values are read only inside
            // loadConfigImpl, the request callback and initAdConfigFromDefaultJson.
            Companion.localDebug = localDebug
            AdGlobalConfig.localAdConfig = config
        }
    }

    /**
     * The instance is created when the holder object is first accessed, through getInstance.
     */
    object SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        val sInstance = AdGlobalConfig()
    }
}
