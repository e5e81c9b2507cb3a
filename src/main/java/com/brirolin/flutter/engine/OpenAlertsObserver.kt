/*
 * Decides where opening alerts leads once the message query answers. The first item of a
 * successful response opens through the message module's item click handler. A failure, an empty
 * result or a thrown error opens the app module's message list for this device alone. Each path
 * replies null to the Flutter result exactly once, so the Dart call completes however the query
 * ends.
 */
package com.brirolin.flutter.engine

import android.app.Activity
import android.content.Context
import com.brirolin.core.backend.service.response.RxResponse
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.MessageDataBean
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

private const val TAG = "FeatureFlutterEngine"

/**
 * [FeatureFlutterEngineManager.openAlerts] 查询消息时的观察者：
 * 拿到第一条消息则走 onMessageItemClick，否则（含出错）进入消息列表；最后都回复 Flutter。
 */
internal class OpenAlertsObserver(
    private val context: Context,
    private val deviceItem: DeviceItem,
    private val result: MethodChannel.Result,
    private val activity: Activity,
) : Observer<RxResponse<MessageDataBean>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        TGLog.e(TAG, "openAlerts queryMessages error=${e.message}")
        // The device list passed here holds only this one device.
        TGBusiness.getAppModule().goToMessageActivityByType(context, deviceItem, arrayListOf(deviceItem), "", null)
        result.success(null)
    }

    override fun onComplete() {
    }

    override fun onNext(resp: RxResponse<MessageDataBean>) {
        val bean = resp.content?.items?.firstOrNull()
        // A failed response and a null or empty item list take the same fallback as a thrown
        // error.
        if (!resp.isSuccess || bean == null) {
            TGBusiness.getAppModule().goToMessageActivityByType(context, deviceItem, arrayListOf(deviceItem), "", null)
            result.success(null)
            return
        }
        // This path needs the activity, not the plain context, and passes an empty string and 0 as
        // the last two arguments.
        TGBusiness.getMessageModule().onMessageItemClick(activity, bean, deviceItem, "", 0)
        result.success(null)
    }
}
