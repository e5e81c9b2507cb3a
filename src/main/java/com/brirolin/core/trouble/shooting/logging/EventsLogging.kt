/*
 * Acts as the BizLogWrapper logger that sends business log records to a remote endpoint. uploadLog
 * posts the params map to /exception/app/user/action on the TG_UPLOAD_LOG host and reports the
 * outcome through the one shared uploadCallback.
 */
package com.brirolin.core.trouble.shooting.logging

import android.text.TextUtils

import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.tg.app.util.BizLogWrapper
import com.tg.appcommon.android.TGLog

object EventsLogging : BizLogWrapper.BizLogger {
    /**
     * Single global slot: the last assigned callback receives every outcome, and with null the
     * result appears only in the log.
     */
    var uploadCallback: UploadCallback? = null

    override fun uploadLogN(key: String?, value: String?) {
    }

    override fun uploadLogE(key: String?, value: String?) {

    }

    override fun uploadLog(params: HashMap<String, String>?) {
        if (TextUtils.isEmpty(CoreApiUrl.TG_UPLOAD_LOG)) {
            TGLog.i("EventsLogging_", "[uploadLog] empty host")
            return
        }
        // With null params nothing is sent and no callback fires.
        if (params != null) {
            Http.build().host(CoreApiUrl.TG_UPLOAD_LOG).path("/exception/app/user/action")
                .params(params).post { response ->
                    if (!response.isSuccess) {
                        uploadCallback?.onFailure()
                        TGLog.i(
                            "EventsLogging_",
                            "[uploadLog][onResponse][Error] " + response.code + " " + response.message
                        )
                        return@post
                    }
                    uploadCallback?.onSuccess()
                    TGLog.i("EventsLogging_", "[uploadLog][onResponse][Success]")
                }
        }
    }

    interface UploadCallback {
        fun onSuccess()

        fun onFailure()
    }
}
