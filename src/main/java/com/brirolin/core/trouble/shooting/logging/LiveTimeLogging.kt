package com.brirolin.core.trouble.shooting.logging

import android.text.TextUtils
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.tg.app.util.BizLogWrapper
import com.tg.appcommon.android.TGLog
import java.text.SimpleDateFormat
import java.util.Date

object LiveTimeLogging : BizLogWrapper.BizLogger {
    private const val TAG = "LiveTimeLogging_"

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

    /**
     * Only failures are logged; a successful upload gives no output.
     */
    private fun onUploadResponse(result: HttpResponse) {
        if (!result.isSuccess) {
            TGLog.i(TAG,"[uploadLog][onResponse][Error] ${result.code} ${result.message}")
        }
    }

    /**
     * A null map sends nothing, and an empty upload host stops before any request. The fixed
     * fields below go into the caller's own map, replacing any same-named keys it already holds.
     */
    override fun uploadLog(map: HashMap<String, String>?) {
        val host = CoreApiUrl.TG_UPLOAD_LOG
        if (TextUtils.isEmpty(host)) {
            TGLog.i(TAG,"[uploadLog] empty host")
            return
        }
        if (map != null) {
            map["source"] = "android"
            map["function_module"] = "APP端"
            map["path"] = "Camera/command"
            val loggingTime = synchronized(dateFormat) { dateFormat.format(Date()) }
            map["base_logging_time"] = loggingTime
            Http.build()
                .host(CoreApiUrl.TG_UPLOAD_LOG)
                .path("/open/exception_report")
                .params(map)
                .post(this::onUploadResponse)
        }
    }

    /**
     * Sends only when both title and detail are non-empty; otherwise the call does nothing.
     * uploadLogN is the same except for level NORMAL.
     */
    override fun uploadLogE(title: String?, detail: String?) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(detail)) {
            val map = HashMap<String, String>()
            map["title"] = title!!
            map["detail"] = detail!!
            map["level"] = "FATAL"
            LiveTimeLogging.uploadLog(map)
        }
    }

    override fun uploadLogN(title: String?, detail: String?) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(detail)) {
            val map = HashMap<String, String>()
            map["title"] = title!!
            map["detail"] = detail!!
            map["level"] = "NORMAL"
            LiveTimeLogging.uploadLog(map)
        }
    }
}
