/*
 * Fetches reader companion data for one device and uuid through two Retrofit clients: most calls
 * go to the `ReadCompanionApi` client, and the duration history goes to the H5 client. Each call
 * builds a request from the device id, the uuid and a time window computed in UTC. It logs the
 * response data on success and wraps it in `Result.Success`. Otherwise it returns `Result.Failed`
 * with the response's code and message.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.repository

import com.ixdevex.icam.core.remote.network.H5Retrofit
import com.ixdevex.icam.core.remote.network.BrirolinRetrofit
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.reader_companion.api.ReadCompanionApi
import com.ixdevex.icam.data.deviceconfig.reader_companion.api.ReadCompanionH5Api
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.CountData
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.LastCallTime
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.LearnDuration
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.LearningInfo
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.ReadCompanionNetWorkRepository
import com.tg.appcommon.android.TGLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import javax.inject.Inject
import retrofit2.Retrofit

class DefaultReadCompanionNetWorkRepository @Inject constructor(
    @BrirolinRetrofit val retrofit: Retrofit, @H5Retrofit val h5Retrofit: Retrofit
) : ReadCompanionNetWorkRepository {

    /**
     * Both API proxies are created on first use, so neither Retrofit client builds its interface
     * until a method needs it.
     */
    private val readCompanionApi: ReadCompanionApi by lazy {
        retrofit.create(ReadCompanionApi::class.java)
    }
    private val h5RetrofitApi: ReadCompanionH5Api by lazy {
        h5Retrofit.create(ReadCompanionH5Api::class.java)
    }

    override suspend fun getDoorTypeLastCallTime(
        deviceId: String, uuid: String
    ): Result<LastCallTime> {
        // The window covers 30 whole UTC days by date string: on UTC day D, start_time is the date
        // of D−30 and end_time is the date of D.
        val requestBody = mapOf(
            "device_id" to deviceId, "uuid" to uuid, "tags" to "call_merge", "start_time" to getDateTime(
                -30
            ), "end_time" to getDateTime(0)
        )
        val resp = readCompanionApi.getLastCallTime(requestBody)
        if (resp.isSuccessful) {
            log("getDoorTypeLastEvent resp: ${resp.data}")
            return Result.Success(resp.data)
        }
        return Result.Failed(resp.code, resp.msg)
    }

    override suspend fun getDurationHistory(
        deviceId: String, uuid: String
    ): Result<LearningInfo> {
        // This H5 endpoint takes the ids as direct arguments rather than a request map, and it
        // sends no time window.
        val resp = h5RetrofitApi.getDurationHistory(deviceId, uuid)
        if (resp.isSuccessful) {
            log("getDurationHistory resp: ${resp.data}")
            return Result.Success(resp.data)
        }
        return Result.Failed(resp.code, resp.msg)
    }

    override suspend fun getEventCount(deviceId: String, uuid: String): Result<CountData> {
        // The tags value is a single comma-separated string naming two event kinds, and it uses
        // the same 30-day date window as the call-time query.
        val requestBody = mapOf(
            "device_id" to deviceId, "uuid" to uuid, "tags" to "enter,bad_posture", "start_time" to getDateTime(
                -30
            ), "end_time" to getDateTime(0)
        )
        val resp = readCompanionApi.getEventCount(requestBody)
        if (resp.isSuccessful) {
            log("getEnterEventCount resp: ${resp.data}")
            return Result.Success(resp.data)
        }
        return Result.Failed(resp.code, resp.msg)
    }

    override suspend fun getLearnDuration(
        deviceId: String, uuid: String
    ): Result<List<LearnDuration>> {
        // The window uses epoch seconds sent as strings: start_ts is UTC midnight seven days ago,
        // and end_ts is the current moment.
        val requestBody = mapOf(
            "device_id" to deviceId,
            "uuid" to uuid,
            "start_ts" to getTimeInSeconds(-7).toString(),
            "end_ts" to getTimeInSeconds(0).toString()
        )
        val resp = readCompanionApi.getLearnDuration(requestBody)
        if (resp.isSuccessful) {
            log("getLearnDuration resp: ${resp.data}")
            return Result.Success(resp.data)
        }
        return Result.Failed(resp.code, resp.msg)
    }

    /**
     * @param days 0 - 现在 -1 - 昨天 -7 - 七天前
     */
    private fun getDateTime(days: Int): String {
        // The calendar and the formatter both use UTC, so the date string follows the UTC day
        // rather than the device's zone.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.add(Calendar.DAY_OF_YEAR, days)
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(calendar.time)
    }

    private fun getTimeInSeconds(days: Int): Long {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.add(Calendar.DAY_OF_YEAR, days)
        // Only past offsets are snapped to midnight. For example, -7 at 15:30 UTC gives 00:00:00
        // UTC seven days earlier, while 0 keeps the current time.
        if (days < 0) {
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
        }
        val timeInMillis = calendar.timeInMillis
        // Integer division drops the millisecond remainder.
        return timeInMillis / 1000
    }

    /**
     * Responses from every method are logged under this one tag.
     */
    fun log(msg: String) {
        TGLog.i("ReadCompanionNetWorkDataSource", msg)
    }
}
