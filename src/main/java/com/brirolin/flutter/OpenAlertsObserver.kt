/*
 * Acts on a message query for one device on behalf of a Flutter call. It opens the first returned
 * message through the message module, or otherwise opens the device's message list page. Every
 * path, a thrown error included, ends with result.success(null), so Flutter only learns that
 * navigation was started, not which screen opened.
 */
package com.brirolin.flutter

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

/**
 * 消息查询回调：有消息时打开第一条，否则进入设备的消息列表页。
 */
class OpenAlertsObserver(
    private val context: Context,
    private val deviceItem: DeviceItem,
    private val result: MethodChannel.Result,
    private val activity: Activity
) : Observer<RxResponse<MessageDataBean>> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(resp: RxResponse<MessageDataBean>) {
        // Null content, null items or an empty list all give null here and lead to the list page.
        val firstItem = resp.content?.items?.firstOrNull()
        // isSuccess is checked as well, so a failed response that still carries items also goes to
        // the list page.
        if (resp.isSuccess && firstItem != null) {
            TGBusiness.getMessageModule()
                .onMessageItemClick(activity, firstItem, deviceItem, "", 0)
        } else {
            TGBusiness.getAppModule().goToMessageActivityByType(
                context,
                deviceItem,
                arrayListOf(deviceItem),
                "",
                null
            )
        }
        result.success(null)
    }

    override fun onError(e: Throwable) {
        TGLog.e(
            "FeatureFlutterEngine",
            "openAlerts queryMessages error=${e.message}"
        )
        // The error path opens the same list page as the no-message branch.
        TGBusiness.getAppModule().goToMessageActivityByType(
            context,
            deviceItem,
            arrayListOf(deviceItem),
            "",
            null
        )
        result.success(null)
    }

    override fun onComplete() {
    }
}
