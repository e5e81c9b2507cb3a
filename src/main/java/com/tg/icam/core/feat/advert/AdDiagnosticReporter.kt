/*
 * Collects ad-configuration diagnostics into one shared payload and uploads them through a queue
 * of pending reports kept as JSON in preferences. The report methods fill in the payload's error
 * fields and then call report, which adds user and ad timing data and appends the payload to the
 * queue. Uploads run one report at a time, head first, guarded by the uploading flag. An accepted
 * report is removed and the next one starts. A report that fails every retry stays at the head
 * until the next enqueue or flush.
 */
package com.tg.icam.core.feat.advert

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tg.ad.core.common.network.http.HttpConfigurations
import com.tg.ad.core.common.network.request.AdHttp
import com.tg.ad.core.common.network.request.HttpResponse
import com.tg.icam.appcommon.android.LanguageUtils
import com.tg.icam.appcommon.android.PreferenceUtil
import com.tg.icam.appcommon.android.TGLog

import java.util.Locale

object AdDiagnosticReporter {

    /**
     * Fallback used by normalizePlatform when the platform is null or blank after trimming.
     */
    private const val DEFAULT_PLATFORM = "topon"
    private const val KEY_PENDING_REPORTS = "pre_ad_diagnostic_pending_reports"
    private const val MAX_RETRY_COUNT = 3
    private const val TAG = "AdDiagnosticReporter"

    /**
     * Both request flags must be true before report queues anything.
     */
    @JvmStatic
    var requestAppAdConfig = false
    @JvmStatic
    var requestAdConfig = false
    /**
     * Starts true, so every report entry point does nothing until this is cleared.
     */
    @JvmStatic
    var disAdReport = true

    /**
     * A single instance shared by every report call, so fields set by an earlier call stay until
     * overwritten.
     */
    @JvmStatic
    val adDiagnosticPayload by lazy { AdDiagnosticPayload() }
    private val gson by lazy { Gson() }

    /**
     * Set to true under the object lock while an upload chain is running, and cleared only when
     * the queue is empty or retries run out.
     */
    @Volatile
    private var uploading = false

    /**
     * The queue is read, extended and written back inside one lock so concurrent enqueues and
     * removals cannot lose entries. The stored JSON is a snapshot, so later changes to the shared
     * payload don't alter this entry.
     */
    private fun enqueueReport(context: Context, payload: AdDiagnosticPayload) {
        synchronized(this) {
            val pendingReports = loadPendingReports(context).toMutableList()
            pendingReports.add(payload)
            savePendingReports(context, pendingReports)
        }
        uploadNextIfNeeded(context)
    }


    @JvmStatic
    fun flushPendingReports(context: Context) {
        uploadNextIfNeeded(context)
    }

    @JvmStatic
    fun getUserCreateTime(context: Context): Long {
        return PreferenceUtil.getLong(context, "pre_user_create_time")
    }

    /**
     * Returns the cached config as JSON. The result is empty if reading throws, or if the stored
     * object is missing or of another type.
     */
    private fun loadAdConfigJson(context: Context): String {
        return runCatching {
            TGAdvertConfig.getAdObject(context, TGADConfigEntity::class.java) as? TGADConfigEntity
        }.getOrNull()?.let {
            gson.toJson(it)
        }.orEmpty()
    }

    /**
     * An absent or blank cache gives an empty list. A parse failure is logged and also gives an
     * empty list, so the next save overwrites the corrupt value.
     */
    private fun loadPendingReports(context: Context): List<AdDiagnosticPayload> {
        val cache = PreferenceUtil.getString(context, KEY_PENDING_REPORTS)
        if (cache.isNullOrBlank()) {
            return emptyList()
        }
        return runCatching {
            val type = object : TypeToken<List<AdDiagnosticPayload>>() {}.type
            gson.fromJson<List<AdDiagnosticPayload>?>(cache, type) ?: emptyList()
        }.getOrElse {
            TGLog.i(TAG, "loadPendingReports parse failed: ${it.message}")
            emptyList()
        }
    }

    private fun loadSystemAdJson(context: Context): String {
        return runCatching {
            TGAdvertConfig.getAdObject(
                context,
                "iCam365_app_ad_config",
                TGAdBean::class.java
            ) as? TGAdBean
        }.getOrNull()?.let { gson.toJson(it) }.orEmpty()
    }

    /**
     * For example, " TopOn " becomes "topon", and null or "  " becomes DEFAULT_PLATFORM.
     */
    private fun normalizePlatform(platform: String?): String {
        return platform?.trim()?.lowercase(Locale.US)?.takeIf { it.isNotEmpty() } ?: DEFAULT_PLATFORM
    }

    @JvmStatic
    fun reportAdConfigEmpty(
        context: Context,
        platform: String,
        adConfig: String,
        adConfigErrorMessage: String = ""
    ) {
        // -1 marks "config was empty" here, while reportAdConfigFailure stores the real error code
        // with an empty config.
        if (disAdReport) return
        adDiagnosticPayload.ad_config_empty = true
        adDiagnosticPayload.platform = platform
        adDiagnosticPayload.ad_config = adConfig
        adDiagnosticPayload.ad_config_nextwork_error = -1
        adDiagnosticPayload.ad_config_nextwork_error_message = adConfigErrorMessage
        report(context)
    }

    @JvmStatic
    fun reportAdConfigFailure(
        context: Context,
        platform: String,
        errorCode: Int,
        adConfigErrorMessage: String,
    ) {
        if (disAdReport) return
        adDiagnosticPayload.ad_config_empty = true
        adDiagnosticPayload.platform = platform
        adDiagnosticPayload.ad_config = ""
        adDiagnosticPayload.ad_config_nextwork_error = errorCode
        adDiagnosticPayload.ad_config_nextwork_error_message = adConfigErrorMessage
        report(context)
    }

    @JvmStatic
    fun reportSystemAdEmpty(
        context: Context,
        platform: String,
        systemAdConfig: String = "",
        systemAdErrorMessage: String = ""
    ) {
        // Mirrors reportAdConfigEmpty for the system ad fields, with -1 as the error when the
        // result was empty rather than failed.
        if (disAdReport) return
        adDiagnosticPayload.system_ad_empty = true
        adDiagnosticPayload.platform = platform
        adDiagnosticPayload.system_ad = systemAdConfig
        adDiagnosticPayload.system_ad_network_error = -1
        adDiagnosticPayload.system_ad_network_error_message = systemAdErrorMessage
        report(context)
    }

    @JvmStatic
    fun reportSystemAdFailure(
        context: Context,
        platform: String,
        errorCode: Int,
        message: String,
    ) {
        if (disAdReport) return
        adDiagnosticPayload.system_ad_empty = true
        adDiagnosticPayload.platform = platform
        adDiagnosticPayload.system_ad = ""
        adDiagnosticPayload.system_ad_network_error = errorCode
        adDiagnosticPayload.system_ad_network_error_message = message
        report(context)
    }

    /**
     * Attempts are numbered from 1, so with MAX_RETRY_COUNT 3 the sequence is: attempt 1 fails,
     * then 2, then 3, after which 3 < 3 is false and the chain stops. The report stays queued.
     */
    private fun retryOrStop(context: Context, payload: AdDiagnosticPayload, retryCount: Int) {
        if (retryCount < MAX_RETRY_COUNT) {
            uploadWithRetry(context, payload, retryCount + 1)
            return
        }
        synchronized(this) {
            uploading = false
        }
    }

    private fun savePendingReports(context: Context, pendingReports: List<AdDiagnosticPayload>) {
        PreferenceUtil.setString(context, KEY_PENDING_REPORTS, gson.toJson(pendingReports))
    }

    private fun saveTime(context: Context, key: String) {
        PreferenceUtil.setLong(context, key, System.currentTimeMillis())
    }

    /**
     * Reads only the head, so the queue order is the upload order. An empty queue ends the chain
     * by clearing uploading.
     */
    private fun uploadHead(context: Context) {
        val payload = synchronized(this) {
            loadPendingReports(context).firstOrNull()
        } ?: run {
            synchronized(this) {
                uploading = false
            }
            return
        }

        uploadWithRetry(context, payload, 1)
    }

    /**
     * Check and set happen in one lock, so only one caller can start a chain; the others return
     * and rely on the running chain to reach their entries.
     */
    private fun uploadNextIfNeeded(context: Context) {
        synchronized(this) {
            if (uploading || loadPendingReports(context).isEmpty()) {
                return
            }
            uploading = true
        }
        uploadHead(context)
    }

    /**
     * Success requires both a successful response and a parsable body. Every other outcome,
     * including a thrown exception, goes through retryOrStop.
     */
    private fun uploadWithRetry(context: Context, payload: AdDiagnosticPayload, retryCount: Int) {
        try {
            AdHttp.build(HttpConfigurations.getInstance().app_host)
                .path("/app/ad/report")
                .params(payload.toMap())
                .post { response: HttpResponse ->
                    if (response.isSuccess) {
                        val adEmptyBean = response.parse(TGAdEmptyBean::class.java)
                        if (adEmptyBean != null) {
                            // The head report was accepted: drop it and continue with the next one.
                            synchronized(this) {
                                // Removing index 0 rather than matching the payload holds because
                                // enqueueReport only appends, so the head is still the report just
                                // sent.
                                val remainingReports = loadPendingReports(context).toMutableList()
                                if (remainingReports.isNotEmpty()) {
                                    remainingReports.removeAt(0)
                                }
                                savePendingReports(context, remainingReports)
                            }
                            uploadHead(context)
                        } else {
                            TGLog.i(TAG, "ad report parse failed attempt=$retryCount")
                            retryOrStop(context, payload, retryCount)
                        }
                    } else {
                        TGLog.i(TAG, "ad report failed code=")
                        retryOrStop(context, payload, retryCount)
                    }
                }
        } catch (e: Exception) {
            TGLog.i(TAG, "ad report exception: ${Log.getStackTraceString(e)}")
            retryOrStop(context, payload, retryCount)
        }
    }

    /**
     * Queues nothing unless reporting is enabled, both config requests have been made, and at
     * least one empty flag is set.
     */
    fun report(context: Context) {
        if (disAdReport) return
        if (!(requestAdConfig && requestAppAdConfig)) return
        if (!(adDiagnosticPayload.ad_config_empty || adDiagnosticPayload.system_ad_empty)) return
        // User and timing fields are refreshed from current state on every report, overwriting
        // values left from earlier calls.
        adDiagnosticPayload.user_id = PreferenceUtil.getInt(context, "pre_user_id")
        adDiagnosticPayload.create_time = getUserCreateTime(context)
        adDiagnosticPayload.country_code = LanguageUtils.getCountry(context)
        adDiagnosticPayload.cold_start_time =
            AdvertConfig.getNextSplashAdvertShownTime("COLD_START_SPLASH_PLACEMENT_ID")
        adDiagnosticPayload.hot_start_time =
            AdvertConfig.getNextSplashAdvertShownTime("HOT_START_SPLASH_PLACEMENT_ID")
        adDiagnosticPayload.message_list_native_time =
            AdvertConfig.getNextNativeAdvertShownTime("MESSAGE_LIST_NATIVE_PLACEMENT_ID")
        adDiagnosticPayload.device_list_native_time =
            AdvertConfig.getNextNativeAdvertShownTime("DEVICE_LIST_NATIVE_PLACEMENT_ID")
        adDiagnosticPayload.device_list_interstitial_time =
            AdvertConfig.getNextInterstitialAdvertShownTime("DEVICE_LIST_INTERSTITIAL_PLACEMENT_ID")
        enqueueReport(context, adDiagnosticPayload)
    }

}
