/*
 * Obtains the device's OAID, VAID and AAID through MdidSdkHelper and passes them to a registered
 * AppIdsUpdater as one JSON string. A caller registers the updater and then calls getDeviceIds.
 * That call loads the package's certificate from assets once, sets a timeout and calls InitSdk
 * with this object as the listener. Results arrive through onSupport. The SDK can call it, or
 * getDeviceIds calls it directly when InitSdk returns a failure code, so the updater is also
 * notified on failure. The start and end timestamps live in the companion object and are shared by
 * every instance.
 */
package com.ixdevex.icam.feat.advert

import android.app.Activity
import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IPermissionCallbackListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.bun.miitmdid.pojo.IdSupplierImpl
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGApplication
import com.tg.icam.appcommon.android.TGLog
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONObject

class AdvertHelper : IIdentifierListener {
    /**
     * The instance is built when the holder object is first touched, which is the first
     * getInstance call.
     */
    object SingletonHolder {
        val sInstance = AdvertHelper()
    }

    /**
     * This flag and the two below are written only by onSupport from the supplier, and each stays
     * false until a result arrives.
     */
    private var _isLimited = false
    @get:JvmName("getIsLimited")
    var isLimited: Boolean
        get() = _isLimited
        private set(value) {
            _isLimited = value
        }

    private var _isSupported = false
    @get:JvmName("getIsSupported")
    var isSupported: Boolean
        get() = _isSupported
        private set(value) {
            _isSupported = value
        }

    private var _isSupportRequestOAIDPermission = false
    @get:JvmName("getIsSupportRequestOAIDPermission")
    var isSupportRequestOAIDPermission: Boolean
        get() = _isSupportRequestOAIDPermission
        private set(value) {
            _isSupportRequestOAIDPermission = value
        }

    /**
     * Set from InitCert's result. While it is false, every getDeviceIds call tries to load the
     * certificate again.
     */
    private var isCertInit = false

    /**
     * Must be set before a result arrives, because onSupport drops results while this is null.
     */
    private var appIdsUpdater: AppIdsUpdater? = null

    /**
     * Passed to InitSdk as its log switch on each getDeviceIds call.
     */
    var isSDKLogOn: Boolean = true
        get() = field
        set(value) {
            field = value
        }

    /**
     * Both stamps come from System.nanoTime, so the value is in nanoseconds. It reflects the
     * current run only after onSupport has stamped endTimeMillis.
     */
    val timeConsume: Long get() = endTimeMillis - startTimeMillis

    /**
     * Registers the updater first so the callback has a target, then requests all three ids.
     */
    fun getDeviceIds(cxt: Context, appIdsUpdater: AppIdsUpdater) {
        setIdsUpdater(appIdsUpdater)
        getDeviceIds(cxt, true, true, true)
    }

    override fun onSupport(supplier: IdSupplier?) {
        // Both early returns skip the timing stamp and leave the updater uncalled.
        if (supplier == null) {
            TGLog.i(TAG, "onSupport: supplier is null")
            return
        }
        if (appIdsUpdater == null) {
            TGLog.i(TAG, "onSupport: callbackListener is null")
            return
        }

        endTimeMillis = System.nanoTime()
        isSupported = supplier.isSupported
        isLimited = supplier.isLimited
        val oaid = supplier.oaid
        val vaid = supplier.vaid
        val aaid = supplier.aaid

        // Dividing the nanosecond difference by 1,000,000 gives milliseconds, for example
        // 2,500,000 ns becomes 2.5 ms.
        val timeDiff = (endTimeMillis - startTimeMillis) / 1000000f
        val supportStr = if (isSupported) "true" else "false"
        val limitStr = if (isLimited) "true" else "false"

        val ids = """
            support: $supportStr
            limit: $limitStr
            OAID: $oaid
            VAID: $vaid
            AAID: $aaid
            Time Consume: $timeDiff ms
           
            """.trimIndent()

        val ZERO = "0000000000-0000-0000-0000-00000000000000"
        // An empty id is replaced by the all-zero placeholder, so each JSON field always carries a
        // value.
        val oaidResult = if (StringUtils.isEmpty(oaid)) ZERO else oaid
        val vaidResult = if (StringUtils.isEmpty(vaid)) ZERO else vaid
        val aaidResult = if (StringUtils.isEmpty(aaid)) ZERO else aaid

        TGLog.i(TAG, "onSupport: ids: \n$ids")

        isSupported = _isSupported
        isLimited = _isLimited
        isSupportRequestOAIDPermission = supplier.isSupportRequestOAIDPermission

        // Each value goes in as a JSON string, quoted and escaped.
        val allIds = "{\"OAID\":" + JSONObject.quote(oaidResult) + ",\"VAID\":" + JSONObject.quote(vaidResult) + ",\"AAID\":" + JSONObject.quote(aaidResult) + "}"
        // Cannot be null here because of the early return above.
        appIdsUpdater!!.onIdsValid(allIds)
    }

    fun requestOAIDPermission(appContext: Context, listener: IPermissionCallbackListener) {
        MdidSdkHelper.requestOAIDPermission(appContext, listener)
    }

    /**
     * 设置oaid设备号监听器
     *
     * @param appIdsUpdater provide device ids
     */
    fun setIdsUpdater(appIdsUpdater: AppIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater
    }

    /**
     * Each flag selects whether InitSdk should fetch that id.
     */
    private fun getDeviceIds(context: Context, getOaid: Boolean, getVaid: Boolean, getAaid: Boolean) {
        startTimeMillis = System.nanoTime()

        // The certificate is loaded only until one InitCert call succeeds.
        if (!isCertInit) {
            try {
                startTimeMillis = System.nanoTime()
                // The package name falls back to the application context, then to a fixed name.
                // The asset read is then "<package>.cert.pem", e.g.
                // "com.norrator.icam365.cert.pem".
                var pkgName = context.packageName ?: ""
                if (StringUtils.isEmpty(pkgName)) {
                    pkgName = TGApplication.getApplicationContext()?.packageName ?: ""
                }
                if (StringUtils.isEmpty(pkgName)) {
                    pkgName = "com.norrator.icam365"
                }
                val pemFileName = "$pkgName$ASSET_FILE_NAME_CERT"
                val pemStr = loadPemFromAssetFile(context, pemFileName)
                // The PEM text is empty if the asset could not be read.
                isCertInit = MdidSdkHelper.InitCert(context, pemStr)
                TGLog.i(TAG, "证书: cert init：$pemFileName")
            } catch (e: Error) {
                e.printStackTrace()
            }
            if (!isCertInit) {
                TGLog.i(TAG, "getDeviceIds: cert init failed")
            }
        }

        try {
            MdidSdkHelper.setGlobalTimeout(5000L) // 单位是毫秒
        } catch (e: Error) {
            e.printStackTrace()
        }
        // Stays 0 if InitSdk throws an Error. That value falls to the unknown-code branch, and
        // onSupport is not called.
        var errCode: Int = 0

        try {
            errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, getOaid, getVaid, getAaid, this)
        } catch (e: Error) {
            e.printStackTrace()
        } finally {
            TGLog.i(TAG, "Time Consume: $timeConsume")
        }

        // Passed to onSupport for the failure codes so the updater still receives a JSON result.
        val _supplier = IdSupplierImpl()

        // Each code is matched as named in its log message. For the sync and async success codes
        // nothing is called here, and the ids come through the listener given to InitSdk.
        when (errCode) {
            1008614 -> TGLog.i(TAG, "result delay (async)")
            1008615 -> {
                TGLog.i(TAG, "sdk call error")
                onSupport(_supplier)
            }

            1008611 -> {
                TGLog.i(TAG, "manufacturer not supported")
                onSupport(_supplier)
            }

            1008612 -> {
                TGLog.i(TAG, "device not supported")
                onSupport(_supplier)
            }

            1008616 -> {
                TGLog.i(TAG, "cert not init or check not pass")
                onSupport(_supplier)
            }

            1008613 -> {
                TGLog.i(TAG, "failed to load config file")
                onSupport(_supplier)
            }

            1008610 -> TGLog.i(TAG, "result ok (sync)")
            else -> TGLog.i(TAG, "getDeviceIds: unknown code: $errCode")
        }
    }

    interface AppIdsUpdater {
        fun onIdsValid(ids: String)
    }

    companion object {
        const val TAG = "TGAdvertLogOAIDHelper"

        @JvmStatic
        var startTimeMillis: Long = 0

        @JvmStatic
        var endTimeMillis: Long = 0

        @JvmStatic
        fun getInstance(): AdvertHelper = SingletonHolder.sInstance

        @JvmStatic fun gatherConsent(activity: Activity, adErrorListener: AdErrorListener) {
            TGLog.i(TAG, "国内版本不支持改接口")
        }

        /**
         * Reads the asset line by line and ends each line with '\n', so "A\r\nB" becomes "A\nB\n".
         * Returns an empty string if opening or reading fails.
         */
        @JvmStatic fun loadPemFromAssetFile(context: Context, assetFileName: String): String {
            try {
                val ims = context.assets.open(assetFileName)
                val br = BufferedReader(InputStreamReader(ims))
                // Closing the reader also closes the asset stream.
                br.use {
                    val builder = StringBuilder()
                    var line = br.readLine()
                    while (line != null) {
                        builder.append(line).append('\n')
                        line = br.readLine()
                    }
                    return builder.toString()
                }
            } catch (e: IOException) {
                TGLog.i(TAG, "loadPemFromAssetFile failed")
            }
            return ""
        }

        const val ASSET_FILE_NAME_CERT = ".cert.pem"
    }
}
