/*
 * Receives the device-id JSON from AdvertHelper and ends the fetch that
 * TGAdvertManager.getDeviceIds started. A usable OAID is cached in TGAdvertManager and forwarded
 * to TopOnThirdSDKInit; otherwise the id is recorded as invalid.
 */
package com.tg.icam.core.feat.advert

import android.content.Context

import com.ixdevex.icam.feat.advert.AdvertHelper
import com.ixdevex.icam.feat.advert_topon.TopOnThirdSDKInit
import com.tg.icam.appcommon.android.StringUtils
import com.tg.icam.appcommon.android.TGLog

import org.json.JSONObject

class DeviceIdsCallback(private val appContext: Context) : AdvertHelper.AppIdsUpdater {
    override fun onIdsValid(ids: String) {
        try {
            TGLog.i("TGAdvertLog", "onIdsValid [setOaid] $ids")
            if (StringUtils.isEmpty(ids)) {
                TGAdvertManager.markInvalidDeviceId(appContext)
                return
            }
            // A missing key or malformed JSON throws here, and the catch below then marks the id
            // invalid.
            val idsJson = JSONObject(ids)
            val oaid = idsJson.getString("OAID")
            idsJson.getString("GAID")
            TGLog.i("TGAdvertLog", "OAID: $oaid")
            if (StringUtils.isEmpty(oaid) || oaid == "0000000000-0000-0000-0000-00000000000000") {
                TGAdvertManager.markInvalidDeviceId(appContext)
                return
            }
            // Cache the valid OAID and hand it to TopOn.
            TGAdvertManager.cacheValidDeviceId(appContext, oaid)
            TopOnThirdSDKInit.setOaid(oaid)
        } catch (e: Exception) {
            e.printStackTrace()
            TGLog.i("TGAdvertLog", "Exception: ${e.message}")
            TGAdvertManager.markInvalidDeviceId(appContext)
        } finally {
            // Clears the in-progress flag set by getDeviceIds, on every exit path, so a later call
            // can request again.
            TGAdvertManager.isFetchingDeviceIds = false
        }
    }
}
