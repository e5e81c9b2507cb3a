/*
 * Sends the notification-setting requests through an EnterSitApi proxy built from the injected
 * Retrofit instance, and turns each response into a Result. Both methods follow the same path:
 * build a parameter map, call the API, then return Result.Success with the response data if
 * isSuccessful holds. Otherwise they return Result.Failed with the response's code and msg.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.repository

import com.alibaba.fastjson.JSONObject
import com.ixdevex.icam.core.remote.network.BrirolinRetrofit
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.reader_companion.api.EnterSitApi
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.EnterSitNetWorkRepository
import com.tg.data.http.entity.ChangeNotifyBean
import com.tg.data.http.entity.NotifyDataBean

import javax.inject.Inject

import retrofit2.Retrofit

class DefaultEnterSitNetWorkRepository @Inject constructor(
    @BrirolinRetrofit val retrofit: Retrofit
) :
    EnterSitNetWorkRepository {

    /**
     * The proxy is created on first use and reused after that, so constructing the repository does
     * no Retrofit work.
     */
    private val api by lazy {
        retrofit.create(EnterSitApi::class.java)
    }

    override suspend fun changeNotifySetting(jsonObject: JSONObject): Result<ChangeNotifyBean> {
        // The JSON object's entries become the request parameter map as they are, with no renaming
        // or filtering.
        val params = jsonObject.toMap()
        val result = api.changeNotifySetting(params)
        return if (result.isSuccessful) {
            Result.Success(result.data)
        } else {
            Result.Failed(result.code, result.msg)
        }
    }

    override suspend fun getNotifySetting(
        uuid: String,
        deviceId: Long
    ): Result<NotifyDataBean> {
        // deviceId stays a Long value in the map under the key device_id.
        val params = mapOf("device_id" to deviceId, "uuid" to uuid)
        val result = api.getNotifySetting(params)
        return if (result.isSuccessful) {
            Result.Success(result.data)
        } else {
            Result.Failed(result.code, result.msg)
        }
    }

}
