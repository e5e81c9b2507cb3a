/*
 * Polls a device-match query with a bind token taken from the launching intent and finishes with
 * an OK result once a non-null match comes back. configure() reads the token and schedules the
 * first query only when the token is non-empty. Each error reschedules the same query on
 * queryHandler, so polling continues until a match, the configure timeout or destruction. A
 * timeout finishes OK with result extra 2, and onDestroy hands queryHandler to clear.
 */
package com.brirolin.feature.device.binding.configure

import android.content.Intent
import android.text.TextUtils
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.valid
import com.brirolin.module.add.match.DeviceMatchQuery
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.DeviceMatchBean

/**
 * 反向扫码配网
 *
 */
@Destination(url = "router://brirolin-ai/binding/network/configure/reverse-qrcode",
        description = "设备添加|反向扫码配网")
class DeviceBindingReverseQrcodeConfigureActivity: DeviceBindingNetworkConfigureActivity() {

    companion object {
        @Deprecated("日志标识，将支持以“TGLog.make”扩展方法创建日志标记，请勿长期使用。")
        private const val TAG = "_DeviceBinding__DeviceBindingReverseQrcodeConfigureActivity_"

        @Deprecated("查询设备入网的间隔时间")
        private const val QUERY_DURATION = 5000L
    }

    private var bindToken = ""

    private val queryHandler = mainHandler()

    override fun configure() {
        // A missing extra becomes an empty token, which skips polling entirely.
        bindToken = intent.getStringExtra("param_device_bind_token") ?: ""
        TGLog.i(TAG, "[configure] bindToken = $bindToken")
        if (!TextUtils.isEmpty(bindToken)) {
            // The first query runs after 5000 ms, not immediately.
            queryHandler.postDelayed({ query() }, QUERY_DURATION)
        }
    }

    private fun query() {
        TGLog.i(TAG, "[query] bindToken = $bindToken")
        DeviceMatchQuery.create()
            .request(bindToken, object : DeviceMatchQuery.Callback {
                override fun onError(code: Int, msg: String?) {
                    if (!valid()) return
                    TGLog.i(TAG, "[onError] code = $code =, msg = $msg")
                    // Every error waits another 5000 ms, so three failures followed by a success
                    // reach the answer after four delays, about 20 s plus request time.
                    queryHandler.postDelayed({ query() }, QUERY_DURATION)
                }
                override fun onSuccess(bean: DeviceMatchBean?) {
                    // An answer is dropped when valid() is false or isTimeout() is true, leaving
                    // the timeout result from onConfigureTimeout in place.
                    if (!valid() || isTimeout()) return
                    ui {
                        // 设备已匹配入网，结束配网
                        if (bean != null) {
                            // Finishes with an empty Intent, without the result extra that the
                            // timeout path sets to 2.
                            finishOk(Intent())
                        }
                    }
                }
            })
    }

    override fun onConfigureTimeout() {
        finishOk(Intent().apply {
            putExtra("param_device_binding_result", 2)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        clear(queryHandler)
    }
}
