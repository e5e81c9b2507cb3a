/*
 * Fetches share permissions for devices from the backend and turns them into
 * DeviceSharePermissionData keyed by uuid. The single-device overload answers non-shared devices
 * with full access locally; for shared devices it delegates to the batch overload and picks out
 * its own entry. The batch overload builds the request path eagerly, logs an equivalent curl
 * command with credentials masked, and runs the GET request inside Observable.create when
 * subscribed. A failed response fails the whole batch, but a shared device whose permission entry
 * is missing or malformed falls back to full access rather than failing the others.
 */
package com.brirolin.feature.device.query

import android.net.Uri
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.response.RxResponse
import com.tg.data.bean.DeviceItem
import io.reactivex.Observable
import okhttp3.Headers

object DevicePermissionQuery {
    private const val TAG = "DevicePermission"
    private const val PERMISSION_PATH = "/app/device-share/permission"

    /**
     * Every key listed here must exist in the permissions JSON or parsing throws; livePreview is
     * checked for presence, but its value is never read.
     */
    private val PERMISSION_FIELDS = arrayOf(
        "livePreview",
        "playback",
        "videoTalk",
        "alarmPush",
        "ptzControl",
        "deviceSetting"
    )

    @JvmStatic
    fun queryPermission(
        deviceItem: DeviceItem,
        target: DevicePermissionTarget
    ): Observable<RxResponse<DeviceSharePermissionData>> {
        // A non-shared device needs no server answer, so no request is made.
        if (!deviceItem.isShare) {
            return Observable.just(
                RxResponse.createSuccess(
                    DeviceSharePermissionData.fullAccess(
                        target.targetType,
                        target.targetId,
                        deviceItem.uuid
                    )
                )
            )
        }

        // Errors from the batch call pass through unchanged; only a missing uuid entry is replaced
        // with full access.
        return queryPermission(listOf(deviceItem to target)).map { response ->
            val data = response.content
                ?.get(deviceItem.uuid)
                ?: DeviceSharePermissionData.fullAccess(
                    target.targetType,
                    target.targetId,
                    deviceItem.uuid
                )
            RxResponse.createSuccess(data)
        }
    }

    @JvmStatic
    fun queryPermission(
        requests: List<Pair<DeviceItem, DevicePermissionTarget>>
    ): Observable<RxResponse<Map<String, DeviceSharePermissionData>>> {
        // An empty list emits an empty map and sends no request.
        if (requests.isEmpty()) {
            return Observable.just(RxResponse.createSuccess(emptyMap()))
        }

        // Uuids are joined as given, duplicates included; associate below keeps the last pair for
        // a repeated uuid, so two entries for uuid "a" yield one map entry built from the second
        // target.
        val uuids = requests.joinToString(",") { it.first.uuid }
        // The path and token are read at call time, not at subscription, so a later subscriber
        // reuses the token captured here.
        val requestPath = buildRequestPath(uuids)
        logRequestCurl(requestPath)
        return Observable.create { emitter ->
            Log.d(TAG, "[request] queryDeviceSharePermission uuids=$uuids, count=${requests.size}")
            try {
                Http.build()
                    .host(CoreApiUrl.TG_HOST)
                    .path(requestPath)
                    .unauthorizedDispatch(false)
                    .get { response ->
                        if (emitter.isDisposed) {
                            return@get
                        }

                        val code = response.code
                        val ok = response.ok
                        val data = response.data
                        Log.d(TAG, "[response] queryDeviceSharePermission uuids=$uuids, code=$code, ok=$ok, data=$data")
                        // A non-success response errors the whole stream, without the per-device
                        // fallback used below.
                        if (!response.isSuccess) {
                            emitter.onError(
                                IllegalStateException(
                                    "permission request failed code=${response.code}, message=${response.message}"
                                )
                            )
                            return@get
                        }

                        // If data is absent or not a JSON object, this is null and every shared
                        // device falls back to full access.
                        val permissionMap = data
                            ?.takeIf { it.isJsonObject }
                            ?.asJsonObject

                        val result = requests.associate { (deviceItem, target) ->
                            val permissionData = if (!deviceItem.isShare) {
                                DeviceSharePermissionData.fullAccess(
                                    target.targetType,
                                    target.targetId,
                                    deviceItem.uuid
                                )
                            } else {
                                // Any exception falls back to full access for this device only and
                                // leaves the rest of the batch untouched. Examples include an
                                // entry that is not an object, a permissions value that is not a
                                // string, or a parse failure.
                                try {
                                    // The permissions field holds a JSON document encoded as a
                                    // string, so it is parsed a second time by parsePermissions.
                                    val permissionsJson = permissionMap
                                        ?.getAsJsonObject(deviceItem.uuid)
                                        ?.get("permissions")
                                        ?.takeIf { !it.isJsonNull }
                                        ?.asString
                                    val permissions = parsePermissions(permissionsJson)
                                    DeviceSharePermissionData(
                                        targetType = target.targetType,
                                        targetId = target.targetId,
                                        uuid = deviceItem.uuid,
                                        permissions = permissions,
                                        isLegacy = false
                                    )
                                } catch (throwable: Throwable) {
                                    Log.d(
                                        TAG,
                                        "[fallback] uuid=${deviceItem.uuid}, permission missing/invalid, use legacy full access, error=${throwable.message}"
                                    )
                                    DeviceSharePermissionData.fullAccess(
                                        target.targetType,
                                        target.targetId,
                                        deviceItem.uuid
                                    )
                                }
                            }
                            deviceItem.uuid to permissionData
                        }

                        emitter.onNext(RxResponse.createSuccess(result))
                        emitter.onComplete()
                    }
            } catch (throwable: Throwable) {
                // Failures thrown while building or sending the request are forwarded only if the
                // subscriber is still active.
                if (!emitter.isDisposed) {
                    Log.d(TAG, "[error] queryDeviceSharePermission uuids=$uuids, error=${throwable.message}", throwable)
                    emitter.onError(throwable)
                }
            }
        }
    }

    /**
     * The token entry from the shared query parameters is dropped and replaced by the
     * Authorization header value. For example, with parameters {app=x, token=t}, header token
     * "abc" and uuids "u1,u2", the result is
     * "/app/device-share/permission?app=x&token=abc&uuids=u1,u2". Keys and values are URI-encoded,
     * but the uuid list is appended raw.
     */
    private fun buildRequestPath(uuids: String): String {
        val httpConfig = HttpConfigurations.getInstance()
        val token = httpConfig.createHttpHeader(false)["Authorization"]
        return buildString {
            append(PERMISSION_PATH)
            append('?')
            val queryParams = httpConfig.queryParameter.entries
                .filterNot { it.key.equals("token", ignoreCase = true) }
            queryParams.forEachIndexed { index, (key, value) ->
                if (index > 0) {
                    append('&')
                }
                append(Uri.encode(key))
                append('=')
                append(Uri.encode(value))
            }
            // With no parameters, the token or the uuids follow the '?' directly.
            if (queryParams.isNotEmpty()) {
                append('&')
            }
            if (!token.isNullOrBlank()) {
                append("token=")
                append(Uri.encode(token))
                // A blank or missing token is left out entirely, and uuids stays the last
                // parameter.
                append('&')
            }
            append("uuids=")
            append(uuids)
        }
    }

    /**
     * Only logging happens here. Any failure while building the command is caught and logged, so
     * the request itself still goes out.
     */
    private fun logRequestCurl(path: String) {
        // The token query value is masked so it never reaches the log
        val maskedPath = path.replace(Regex("(?<=[?&]token=)[^&]*"), "***")
        try {
            val httpConfig = HttpConfigurations.getInstance()
            val url = "${CoreApiUrl.TG_HOST.trimEnd('/')}$maskedPath"
            val curl = buildString {
                append("curl --request GET")
                appendCurlHeaders(httpConfig.createHttpHeader(false))
                append(" --compressed")
                append(" --url '")
                append(url.escapeShellValue())
                append("'")
            }
            Log.d(TAG, "[curl] $curl")
        } catch (throwable: Throwable) {
            Log.d(TAG, "[curl-error] build permission curl failed path=$maskedPath, error=${throwable.message}", throwable)
        }
    }

    /**
     * Each value of a repeated header name becomes its own --header option.
     */
    private fun StringBuilder.appendCurlHeaders(headers: Headers) {
        headers.names().forEach { name ->
            headers.values(name).forEach { value ->
                // The authorization header value is masked so it never reaches the log
                val shownValue = if (name.equals("Authorization", ignoreCase = true)) "***" else value
                append(" --header '")
                append("$name: $shownValue".escapeShellValue())
                append("'")
            }
        }
    }

    /**
     * Each quote closes the single-quoted string, adds an escaped quote and reopens it, so it's
     * becomes it'\''s.
     */
    private fun String.escapeShellValue(): String {
        return replace("'", "'\\''")
    }

    /**
     * Every failure here is thrown rather than returned, and the caller turns it into the
     * full-access fallback.
     */
    private fun parsePermissions(permissions: String?): DeviceSharePermissions {
        if (permissions.isNullOrBlank()) {
            throw IllegalArgumentException("device share permissions is empty")
        }

        // A null parse result is treated the same as invalid JSON.
        val json = JSON.parseObject(permissions)
            ?: throw IllegalArgumentException("device share permissions is not valid JSON")
        PERMISSION_FIELDS.forEach { field ->
            if (!json.containsKey(field)) {
                throw IllegalArgumentException("device share permissions missing field: $field")
            }
        }

        // livePreview is always granted, whatever the JSON says.
        return DeviceSharePermissions(
            livePreview = true,
            playback = json.readBoolean("playback"),
            videoTalk = json.readBoolean("videoTalk"),
            alarmPush = json.readBoolean("alarmPush"),
            ptzControl = json.readBoolean("ptzControl"),
            deviceSetting = json.readBoolean("deviceSetting")
        )
    }

    /**
     * Numbers are truncated before testing, so 2 gives true and 0.5 gives false. Strings accept
     * only "true", "false", "1" and "0", ignoring case, so "yes", a null value or any other type
     * throws.
     */
    private fun JSONObject.readBoolean(key: String): Boolean {
        return when (val value = get(key)) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String -> when {
                value.equals("true", ignoreCase = true) || value == "1" -> true
                value.equals("false", ignoreCase = true) || value == "0" -> false
                else -> throw IllegalArgumentException("device share permission $key is not boolean")
            }
            else -> throw IllegalArgumentException("device share permission $key is not boolean")
        }
    }
}
