/*
 * Wraps device and SIM endpoints as suspend calls. Each one builds a request with Http.create(),
 * sends it, and turns the reply into a Resp or Ret. The batch methods join device ids with commas
 * into one device_id parameter and decode a JSON object keyed by device id into a map. Each
 * single-device method calls its batch counterpart with a one-element list and picks its own key
 * out of that map. Device listing goes through the private _primary, which both the single-device
 * lookup and the paged listing share.
 */
package com.brirolin.ai.rapid.kit.service

import com.brirolin.ai.rapid.kit.Http
import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.isSuccess
import com.brirolin.ai.rapid.kit.Ret
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject

object SpecService {
    /*
     * HTTP POST /v2/device/list
     * Private Part
     * */
    private suspend fun _primary(
        offset: Int = 0,
        limit: Int = 10,
        nameFilter: String = "",
        deviceId: String = ""
    ): Resp<PrimaryByPage> {
        // The same deviceId is sent as both uuid and device_id. In a paged listing, both
        // parameters go out empty along with nameFilter's empty default.
        val response = Http.create()
            .path("/v2/device/list")
            .param("uuid", deviceId)
            .param("device_id", deviceId)
            .param("name", nameFilter)
            .param("offset", offset)
            .param("limit", limit)
            .post()

        // A failed transport result returns before any body parsing and keeps the response code. A
        // generic message is used only when the server supplied none.
        if (response.success.not()) {
            return Resp.error(response.code, response.message ?: "Unknown Server Error")
        }

        // An empty or undecodable body makes the lambda return null, which toResp turns into an
        // error that keeps the response code.
        return response.toResp {
            if (it.isNullOrEmpty()) return@toResp null
            try {
                // The whole body is decoded as one page object, so any decode failure discards the
                // entire page rather than a single entry.
                Http.json.decodeFromString<PrimaryByPage>(it)
            } catch (_: Exception) {
                null
            }
        } ?: Resp.error(-1, "Failed to parse response")
    }

    /*
     * HTTP POST /v2/stats/battery?device_id=...
     * */
    suspend fun deviceBatteryStatus(deviceId: String): Resp<BatteryStatus> {
        // Passing a single id as a one-element list makes the joined device_id parameter exactly
        // that id, with no commas.
        val resp = deviceBatteryStatusList(deviceList = listOf(deviceId))
        if (resp.success.not()) {
            return Resp.error(
                resp.code ?: -1,
                resp.message ?: "Unknown Error"
            )
        }
        // The result is looked up by the exact id string passed in. If that key is absent, the
        // error carries the batch response's own code and message. The "No response" text appears
        // only when that message is null.
        return resp.data?.get(deviceId)?.let { Resp.success(it) }
            ?: Resp.error(
                resp.code ?: -1,
                resp.message ?: "No response for $deviceId"
            )
    }

    /*
     * HTTP POST /v2/stats/battery?device_id=...
     * */
    suspend fun deviceBatteryStatusList(
        deviceList: List<String>,
    ): Resp<Map<String, BatteryStatus>> {
        // For example, listOf("d1", "d2") becomes "d1,d2", while an empty list sends an empty
        // device_id value.
        val deviceIdsParam = deviceList.joinToString(",")
        val response = Http.create()
            .path("/v2/stats/battery")
            .param("device_id", deviceIdsParam)
            .post()

        if (response.success.not()) {
            return Resp.error(response.code, response.message ?: "Unknown Error")
        }

        return response.toResp {
            if (it.isNullOrEmpty()) return@toResp null
            return@toResp try {
                // The body must be a JSON object keyed by device id, and every value must itself
                // be an object. jsonObject throws on anything else, including JSON null. Any throw
                // discards the whole map, not just the bad entry.
                val json = Http.json.parseToJsonElement(it).jsonObject
                json.entries.associate { (k, v) ->
                    k to Http.json.decodeFromJsonElement(BatteryStatus.serializer(), v.jsonObject)
                }
            } catch (_: Exception) {
                null
            }
        }
    }

    /*
     * /v2/device/iccid?device_id=...
     * */
    suspend fun deviceIccId(
        deviceId: String
    ): Resp<DeviceIccId> {
        return deviceIccIdList(listOf(deviceId)).let {
            // Here a missing key yields code -1 instead of the batch response's code. A failed
            // batch with no message yields an empty message rather than a default text.
            if (it.isSuccess) {
                it.data?.get(deviceId)?.let { deviceIccId -> Resp.success(deviceIccId) }
                    ?: Resp.error(-1, "No response for $deviceId")
            } else {
                Resp.error(it.code ?: -1, it.message ?: "")
            }
        }
    }


    /*
     * /v2/device/iccid?device_id=...
     * */
    suspend fun deviceIccIdList(
        deviceList: List<String>,
    ): Resp<Map<String, DeviceIccId>> {
        val deviceIdsParam = deviceList.joinToString(",")
        val response = Http.create()
            .path("/v2/device/iccid")
            .param("device_id", deviceIdsParam)
            .post()

        if (response.success.not()) return Resp.error(
            response.code,
            response.message ?: "Unknown Server Error"
        )

        return try {
            // This uses the default Json configuration rather than the Http.json instance used
            // elsewhere. It also bypasses toResp, so a null body parses as "{}" and returns
            // success with an empty map.
            val jsonObj = Json.parseToJsonElement(response.data ?: "{}").jsonObject
            // Null entries and entries that fail to decode are skipped
            Resp.success(jsonObj.entries.mapNotNull {
                val value = it.value
                if (value is JsonNull) return@mapNotNull null

                try {
                    it.key to Json.decodeFromJsonElement(DeviceIccId.serializer(), it.value)
                } catch (_: Exception) {
                    null
                }
            }.toMap())
        } catch (e: Exception) {
            // This is reached only when the body as a whole is not a JSON object, because
            // per-entry failures are already caught inside mapNotNull.
            Resp.error(-1, "Failed to parse response")
        }
    }


    /*
     * /v2/device/online?device_id=...
     * */
    suspend fun deviceOnlineStatus(deviceId: String): Resp<OnlineStatus> {
        val resp = deviceOnlineStatusList(listOf(deviceId))
        if (resp.success.not()) {
            return Resp.error(resp.code ?: -1, resp.message ?: "Unknown Error")
        }
        // This is the same lookup as the battery call: the absent key falls back to the batch
        // response's code and message, then to the "No response" text.
        return resp.data?.get(deviceId)?.let { Resp.success(it) }
            ?: Resp.error(resp.code ?: -1, resp.message ?: "No response for $deviceId")
    }

    /*
     * /v2/device/online?device_id=...
     * */
    suspend fun deviceOnlineStatusList(
        deviceList: List<String>,
    ): Resp<Map<String, OnlineStatus>> {
        val deviceIdsParam = deviceList.joinToString(",")
        val response = Http.create()
            .path("/v2/device/online")
            .param("device_id", deviceIdsParam)
            .post()

        if (response.success.not()) {
            return Resp.error(response.code, response.message ?: "Unknown Error")
        }

        return response.toResp {
            if (it.isNullOrEmpty()) return@toResp null
            return@toResp try {
                // Same decoding rule as the battery list: one entry that is null or not an object
                // makes toResp receive null for the whole map.
                val json = Http.json.parseToJsonElement(it).jsonObject
                json.entries.associate { (k, v) ->
                    k to Http.json.decodeFromJsonElement(OnlineStatus.serializer(), v.jsonObject)
                }
            } catch (_: Exception) {
                null
            }
        }
    }

    /*
        HTTP POST
        /v2/device/list?device_id=...
        */
    suspend fun devicePrimary(deviceId: String): Resp<Primary> {
        // Only deviceId is set, so the request uses offset 0, limit 10 and an empty name filter,
        // and only the first returned entry is used.
        val resp = _primary(deviceId = deviceId)
        if (resp.success.not()) {
            return Resp.error(resp.code ?: -1, resp.message ?: "Unknown Server Error")
        }

        // A missing list or an empty list still returns success with a
        // default Primary, so the status alone does not show whether the device was found.
        return Resp.success(resp.data?.list?.firstOrNull() ?: Primary())
    }

    /*
    HTTP POST
    /v2/device/list?offset=...&limit=...&name=...
    */
    suspend fun devicePrimaryByPage(
        offset: Int = 0,
        limit: Int = 10,
        nameFilter: String = ""
    ): Resp<PrimaryByPage> {
        // deviceId stays at its empty default, so uuid and device_id go out empty and the server
        // filters only by paging and name.
        return _primary(offset = offset, limit = limit, nameFilter = nameFilter)
    }

    /**
     * The rename is sent as a PATCH with both values as parameters. The result is reduced to a Ret
     * by toRet, and no body is decoded here.
     */
    suspend fun deviceRename(deviceId: String, newName: String): Ret {
        return Http.create()
            .path("/v2/device/name")
            .param("device_id", deviceId)
            .param("name", newName)
            .patch()
            .toRet()
    }

    suspend fun deviceThumbnail(deviceId: String): Resp<Thumbnail> {
        val resp = deviceThumbnailList(listOf(deviceId))
        if (resp.success.not()) {
            return Resp.error(
                resp.code ?: -1,
                resp.message ?: "Unknown Error"
            )
        }
        // As with battery and online status, a device missing from the map becomes an error with
        // the batch code, or -1 when that code is null.
        return resp.data?.get(deviceId)?.let { Resp.success(it) }
            ?: Resp.error(
                resp.code ?: -1,
                resp.message ?: "No response for $deviceId"
            )
    }

    suspend fun deviceThumbnailList(
        deviceList: List<String>,
    ): Resp<Map<String, Thumbnail>> {
        // The ids are comma-joined exactly as in the other batch calls, so the thumbnail map is
        // keyed by the same id strings.
        val deviceIdsParam = deviceList.joinToString(",")
        val response = Http.create()
            .path("/v2/device/thumbnail")
            .param("device_id", deviceIdsParam)
            .post()

        if (response.success.not()) {
            return Resp.error(response.code, response.message ?: "Unknown Error")
        }

        return response.toResp {
            if (it.isNullOrEmpty()) return@toResp null
            return@toResp try {
                // Every value must decode as a Thumbnail object. A single malformed entry turns
                // the whole result into the toResp null case.
                val json = Http.json.parseToJsonElement(it).jsonObject
                json.entries.associate { (k, v) ->
                    k to Http.json.decodeFromJsonElement(Thumbnail.serializer(), v.jsonObject)
                }
            } catch (_: Exception) {
                null
            }
        }
    }

    /*
    /v2/device/tz?device_id=
    */
    suspend fun deviceTimezone(
        deviceId: String
    ): Resp<Timezone> {
        val resp = deviceTimezoneList(listOf(deviceId))
        if (resp.success.not()) {
            return Resp.error(
                resp.code ?: -1,
                resp.message ?: "Unknown Error"
            )
        }
        // A timezone missing for this id gives an error whose message is the batch message when
        // present, otherwise the "No response" text.
        return resp.data?.get(deviceId)?.let { Resp.success(it) }
            ?: Resp.error(
                resp.code ?: -1,
                resp.message ?: "No response for $deviceId"
            )
    }


    suspend fun deviceTimezoneList(
        deviceList: List<String>,
    ): Resp<Map<String, Timezone>> {
        val deviceIdsParam = deviceList.joinToString(",")
        val response = Http.create()
            .path("/v2/device/tz")
            .param("device_id", deviceIdsParam)
            .post()

        if (response.success.not()) {
            return Resp.error(response.code, response.message ?: "Unknown Error")
        }

        return response.toResp {
            if (it.isNullOrEmpty()) return@toResp null
            return@toResp try {
                // The same path as /v2/device/tz reads timezones here through POST, while the
                // update further down uses PATCH.
                val json = Http.json.parseToJsonElement(it).jsonObject
                json.entries.associate { (k, v) ->
                    k to Http.json.decodeFromJsonElement(Timezone.serializer(), v.jsonObject)
                }
            } catch (_: Exception) {
                null
            }
        }
    }

    /*
    /v2/device/tz?device_id=&time=&zone=
     */
    suspend fun deviceUpdateTimezone(
        deviceId: String,
        time: String,
        zone: String
    ): Ret {
        // time and zone are forwarded unchanged as strings, and no format check happens before the
        // PATCH.
        return Http.create()
            .path("/v2/device/tz")
            .param("device_id", deviceId)
            .param("time", time)
            .param("zone", zone)
            .patch()
            .toRet()
    }


    /*
    /v2/sim/card/:ICCID
    */
    suspend fun simCardInfo(
        iccId: String
    ): Resp<SimData> {
        // The ICCID is placed in the path itself rather than in a parameter, and this is the only
        // call here that uses GET.
        val response = Http.create()
            .path("/v2/sim/card/$iccId")
            .get()
        if (response.success.not()) {
            return Resp.error(response.code, response.message ?: "Unknown Server Error")
        }
        // The body is decoded as a single SimData. An empty or undecodable body falls through to
        // the -1 "Failed to parse response" error.
        return response.toResp {
            if (it.isNullOrEmpty()) return@toResp null
            try {
                Http.json.decodeFromString<SimData>(it)
            } catch (_: Exception) {
                null
            }
        } ?: Resp.error(-1, "Failed to parse response")
    }
}
