/*
 * Binds a scanned device through a Retrofit API, where the scan result may hold two ids joined by
 * "&". The first id is always sent. A second request is sent only when a non-empty second id
 * exists. The second result is returned only when it succeeds and the first fails; otherwise the
 * first response decides success or failure.
 */
package com.ixdevex.icam.data.devicemanage.bind.source

import com.ixdevex.icam.core.remote.Response
import com.ixdevex.icam.core.remote.network.BrirolinRetrofit
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.devicemanage.bind.model.DeviceBindResult
import com.brirolin.base.toolkit.StringUtils
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.TimeZoneBean
import javax.inject.Inject
import retrofit2.Retrofit

class DefaultDeviceBindNetWorkDataSource @Inject constructor(
    @BrirolinRetrofit val retrofit: Retrofit
) : DeviceBindNetWorkDataSource {

    /**
     * The API proxy is built from the injected Retrofit on first use and then reused for later
     * calls.
     */
    private val deviceBindApi: DeviceBindApi by lazy {
        retrofit.create(DeviceBindApi::class.java)
    }

    override suspend fun bindDevice(
        scanResult: String,
        deviceType: String,
        addType: String
    ): Result<DeviceBindResult> {
        var firstUUID = scanResult
        var secondUUID = ""
        var resource: Response<DeviceBindResult>
        // Example: "A&B" gives firstUUID "A" and secondUUID "B", and "A&B&C" ignores "C". "A&"
        // gives an empty secondUUID, so no second request is sent. Input without "&" is used whole
        // as firstUUID.
        if (!StringUtils.isEmpty(scanResult) && scanResult.contains("&")) {
            val split = scanResult.split("&")
            if (split.size >= 2) {
                firstUUID = split[0]
                secondUUID = split[1]
            } else {
                firstUUID = scanResult
                secondUUID = ""
            }
        }
        // The time zone is read once and shared by both bind requests
        val timeZone = TimeZoneBean.getTimeZone()
        // The scan_result field joins the id with the device type, so id "A" and type "T" send
        // "A&T".
        resource = deviceBindApi.bindDevice(
            mapOf(
                "uuid" to firstUUID,
                "scan_result" to "$firstUUID&$deviceType",
                "add_type" to addType,
                "tz" to timeZone
            )
        )
        TGLog.i("DeviceProgressFragment", "firstUUID: $firstUUID, deviceType: $deviceType")
        // The second request needs both the original "&" form and a non-empty second id.
        if (!StringUtils.isEmpty(scanResult) && scanResult.contains("&")) {
            if (!StringUtils.isEmpty(secondUUID)) {
                val secondRes = deviceBindApi.bindDevice(
                    mapOf(
                        "uuid" to secondUUID,
                        "scan_result" to "$secondUUID&$deviceType",
                        "add_type" to addType,
                        "tz" to timeZone
                    )
                )
                TGLog.i(
                    "DeviceProgressFragment",
                    "secondUUID: $secondUUID, deviceType: $deviceType"
                )
                //如果第二个扫码结果bind成功，切能保证firstUUId接口返回失败，
                //那么我们返回的数据为secondUUid的bind结果
                if (secondRes.isSuccessful && !resource.isSuccessful) {
                    // The returned data's uuid is overwritten with the id that was actually sent.
                    secondRes.data.uuid = secondUUID
                    return Result.Success(secondRes.data)
                }
            }
        }
        // When both requests fail, the code and message come from the first response.
        if (resource.isSuccessful) {
            resource.data.uuid = firstUUID
            return Result.Success(resource.data)
        } else {
            return Result.Failed(resource.code, resource.msg)
        }
    }
}
