/*
 * Prepares user and device identifiers for the ad SDKs and builds size parameters for ad slots.
 * setUserDefine reads the saved user name and hashes it with encryptUserId into an uppercase hex
 * string. It hands that string to YFInitManager at most once per process, guarded by yfUserInit.
 * setOaid stores a usable OAID in deviceOAID and registers it with several SDK managers. map turns
 * a pixel width and height into the keys each adapter reads.
 */
package com.ixdevex.icam.feat.advert_topon

import android.content.Context
import android.view.ViewGroup

import cn.evvitra.ad.topon.adapter.EvvitraTopOnInitManager

import com.alimm.tanx.core.utils.DimenUtil
import com.anythink.adapter.wm.constant.WMTKAdapterConstant
import com.anythink.core.api.ATSDK
import com.ixdevex.icam.feat.advert_topon.custom.adapter.BeiZiATInitManager
import com.meishu.sdk.core.view.TouchAdContainer
import com.ptg.adsdk.lib.PtgAdSdk
import com.tg.appcommon.android.AbMd5
import com.tg.icam.appcommon.android.PreferenceUtil
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGApplication
import com.tg.icam.appcommon.android.TGLog
import com.pribefen.android.taku.adapter.YFInitManager

import java.util.HashMap
import java.util.Locale

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlin.jvm.JvmStatic
import kotlin.text.Charsets

object TopOnThirdSDKInit {
    private const val TAG = "TGAdvertLog_TopOnThirdSDKInit"

    /**
     * An OAID equal to this value is treated as unavailable, so setOaid neither stores nor
     * forwards it.
     */
    private const val INVALID_ADVERT_DEVICE_ID = "00000000-0000-0000-0000-000000000000"
    @JvmStatic
    var deviceOAID: String? = ""
    private const val USER_ID_ENCRYPT_KEY = "topon_user_encrypt_key"
    private const val HMAC_SHA256 = "HmacSHA256"

    @JvmStatic
    var yfUserInit = false

    @JvmStatic
    fun encryptUserId(value: String?): String {
        if (StringUtils.isEmpty(value)) {
            return ""
        }
        if (value == null) {
            return ""
        }
        // HMAC-SHA256 yields 32 bytes, and each is formatted as two uppercase hex digits, giving
        // 64 characters; a negative byte such as -1 prints as "FF".
        return try {
            val mac = Mac.getInstance(HMAC_SHA256)
            val secretKeySpec = SecretKeySpec(
                USER_ID_ENCRYPT_KEY.toByteArray(Charsets.UTF_8),
                HMAC_SHA256
            )
            mac.init(secretKeySpec)
            mac.doFinal(value.toByteArray(Charsets.UTF_8)).joinToString(separator = "") {
                String.format(
                    Locale.US,
                    "%02X",
                    it
                )
            }
        } catch (ignored: Exception) {
            // fall back to an MD5 digest when the HMAC path fails
            AbMd5.MD5("$USER_ID_ENCRYPT_KEY:$value") ?: ""
        }
    }

    /**
     * Only key_width and key_height carry the raw arguments; the WM width is the pixel width
     * converted to dp, and the other adapter heights are fixed at 0 or WRAP_CONTENT.
     */
    @JvmStatic
    fun map(number: Int, d2: Int): Map<String, Any> {
        val localMap: MutableMap<String, Any> = HashMap()
        localMap["key_width"] = number
        localMap["key_height"] = d2
        val pxW = DimenUtil.px2dp(TGApplication.getApplicationContext(), number.toFloat()).toInt()
        localMap[WMTKAdapterConstant.WM_WIDTH] = pxW
        localMap[WMTKAdapterConstant.WM_HEIGHT] = 0
        localMap["bz_ad_width"] = number
        localMap["bz_ad_height"] = 0
        //csj slot adapter
        localMap["tt_image_height"] = 0

        //gdt slot adapter
        localMap["gdtad_height"] = ViewGroup.LayoutParams.WRAP_CONTENT

        TGLog.i(TAG, "localMap localMap = $localMap")

        return localMap
    }

    @JvmStatic
    fun setUserDefine(context: Context) {
        // An empty user name or digest returns before the flag is set.
        if (!yfUserInit) {
            val userName: String? = PreferenceUtil.getString(context, "pre_username")
            TGLog.i("TGAdvertLog", "TopOnThirdSDKInit userName:$userName")
            if (StringUtils.isEmpty(userName)) {
                return
            }
            val md5 = encryptUserId(userName)
            if (StringUtils.isEmpty(md5)) {
                return
            }
            val niMap: MutableMap<String, Any> = HashMap()
            niMap["UserID"] = md5
            TGLog.i("TGAdvertLog", "TopOnThirdSDKInit md5:$md5")
            yfUserInit = true
            YFInitManager.getInstance().setUserDefine(niMap)
        }
    }

    /**
     * Returns 0 when the view's parent is a TouchAdContainer, otherwise 20.
     */
    fun getMineViewMargin(gMineView: TGNativeView): Int {
        if (gMineView.parent is TouchAdContainer) {
            return 0
        } else {
            return 20
        }
    }

    fun init(context: Context) {
        TGLog.i("TGAdvertLog", "TopOnThirdSDKInit")
        setUserDefine(context)
    }

    fun start() {
        ATSDK.start()
    }

    fun setOaid(deviceOAID: String) {
        TGLog.i("TGAdvertLog", "TopOnThirdSDKInit-[setOaid] $deviceOAID")
        // Empty values and the placeholder ID are ignored, so an earlier valid deviceOAID is kept.
        if (!StringUtils.isEmpty(deviceOAID)
            && deviceOAID != INVALID_ADVERT_DEVICE_ID
        ) {
            // The parameter shadows the property, so this is needed to assign the stored value.
            this.deviceOAID = deviceOAID
            BeiZiATInitManager.getInstance().setOaid(deviceOAID)
            EvvitraTopOnInitManager.setCreatePrivateController(OaidPrivateController())
            PtgAdSdk.setPtgCustomController(OaidCustomController())
        }
    }
}
