package com.ixdevex.icam.data.deviceconfig.reader_companion.api

import com.ixdevex.icam.core.remote.Response
import com.tg.data.http.entity.ChangeNotifyBean
import com.tg.data.http.entity.NotifyDataBean
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The device's notification settings on the backend; parameters travel as a map body.
 */
interface EnterSitApi {
    @POST("/app/device/notify/change")
    suspend fun changeNotifySetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): Response<ChangeNotifyBean>

    @POST("/app/device/notify/get")
    suspend fun getNotifySetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): Response<NotifyDataBean>
}
