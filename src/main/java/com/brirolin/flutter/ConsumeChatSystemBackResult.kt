/*
 * Turns the Flutter reply to the chat system-back call into one Boolean passed to onResult, so the
 * caller learns whether Flutter consumed the back event. Each of the three reply paths calls
 * onResult exactly once.
 */
package com.brirolin.flutter

import com.tg.appcommon.android.TGLog

import io.flutter.plugin.common.MethodChannel

class ConsumeChatSystemBackResult(
    private val onResult: (Boolean) -> Unit,
) : MethodChannel.Result {

    /** 调用 bridge 出错，按“未消费”处理。 */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        TGLog.e(
            "FeatureFlutterEngine",
            "consumeChatSystemBack error, code=$errorCode, message=$errorMessage"
        )
        onResult(false)
    }

    /** Flutter 侧未实现该 bridge 时，同样按“未消费”处理。 */
    override fun notImplemented() {
        onResult(false)
    }

    /** 只有返回 true 才算已消费；非 boolean 返回值按 false 处理。 */
    override fun success(result: Any?) {
        onResult((result as? Boolean) == true)
    }
}
