package com.brirolin.core.device.manage

import androidx.core.util.Consumer
import com.google.gson.reflect.TypeToken
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp

/**
 * Device information from the cloud: basic info (/v2/device/list), time zone (/v2/device/tz) and
 * the video decryption key (part of the basic info).
 */
object DeviceInfoQuery {

    @JvmStatic
    fun requireBasic(deviceId: String, consumer: Consumer<Resp<DeviceInfoBasic>>) {
        Http.build()
            .path("/v2/device/list")
            .param("uuid", deviceId)
            .param("device_id", deviceId)
            .param("offset", 0)
            .param("limit", 1)
            .post { resp: HttpResponse ->
                val page = parsePage(resp)
                val item = page?.list?.firstOrNull { it.deviceId == deviceId } ?: page?.list?.firstOrNull()
                consumer.accept(
                    if (item != null) Resp.success(item)
                    else Resp.error(resp.code ?: -1, resp.message ?: "device not found")
                )
            }
    }

    @JvmStatic
    fun requireBasic(offset: Int, limit: Int, name: String, consumer: Consumer<Resp<DeviceInfoBasicPage>>) {
        Http.build()
            .path("/v2/device/list")
            .param("name", name)
            .param("offset", offset)
            .param("limit", limit)
            .post { resp: HttpResponse ->
                val page = parsePage(resp)
                consumer.accept(
                    if (page != null) Resp.success(page)
                    else Resp.error(resp.code ?: -1, resp.message ?: "query devices failed")
                )
            }
    }

    @JvmStatic
    fun requireTimezone(deviceId: String, consumer: Consumer<Resp<DeviceTimezone>>) {
        Http.build()
            .path("/v2/device/tz")
            .param("device_id", deviceId)
            .post { resp: HttpResponse ->
                val map: Map<String, DeviceTimezone>? = if (resp.isSuccess) {
                    resp.parse(object : TypeToken<Map<String, DeviceTimezone>>() {}.type)
                } else null
                val tz = map?.get(deviceId)
                consumer.accept(
                    if (tz != null) Resp.success(tz)
                    else Resp.error(resp.code ?: -1, resp.message ?: "no timezone")
                )
            }
    }

    @JvmStatic
    fun requireVideoDecryptionKey(deviceId: String, consumer: Consumer<Resp<String>>) {
        requireBasic(deviceId) { resp ->
            val key = resp.data?.videoDecryptionKey
            consumer.accept(
                if (resp.success && key != null) Resp.success(key)
                else Resp.error(resp.code ?: -1, resp.message ?: "no key")
            )
        }
    }

    private fun parsePage(resp: HttpResponse): DeviceInfoBasicPage? =
        if (resp.isSuccess) resp.parse(DeviceInfoBasicPage::class.java) else null
}
