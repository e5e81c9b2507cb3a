package com.brirolin.core.sim

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp

/**
 * Finds the SIM card of a device: its ICCID from the device list (/v2/device/list), then the
 * card's carrier from v2/app/get-sim-card. The consumer is answered once, on the main thread.
 */
object SimCardQuery {

    @JvmStatic
    fun require(deviceId: String, consumer: Consumer<Resp<SimData>>) {
        Http.build()
            .path("/v2/device/list")
            .param("uuid", deviceId)
            .param("device_id", deviceId)
            .param("offset", 0)
            .param("limit", 1)
            .post { resp: HttpResponse ->
                if (!resp.isSuccess) {
                    consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: ""))
                    return@post
                }
                val iccid = iccidOf(resp)
                if (iccid.isNullOrEmpty()) {
                    consumer.accept(Resp.error(-1, "device has no sim card"))
                } else {
                    requireOperator(iccid, consumer)
                }
            }
    }

    private fun requireOperator(iccid: String, consumer: Consumer<Resp<SimData>>) {
        Http.build()
            .path("v2/app/get-sim-card")
            .param("iccid", iccid)
            .post { resp: HttpResponse ->
                if (!resp.isSuccess) {
                    consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: ""))
                    return@post
                }
                val carrier = runCatching {
                    resp.asJsonObject()?.get("carrier_identifier")?.takeIf { !it.isJsonNull }?.asString
                }.getOrNull()
                consumer.accept(Resp.success(SimData(iccid, carrier?.takeIf { it.isNotEmpty() }?.let(::Operator))))
            }
    }

    private fun iccidOf(resp: HttpResponse): String? = runCatching {
        val data = resp.data ?: return null
        val list = if (data.isJsonArray) data.asJsonArray else data.asJsonObject.getAsJsonArray("items")
        val first = list?.firstOrNull()?.asJsonObject ?: return null
        first.get("iccid")?.takeIf { !it.isJsonNull }?.asString
    }.getOrNull()
}
