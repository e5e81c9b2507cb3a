/*
 * Passes each upload result map straight to the success handler, and on a stream error logs the
 * device UUID and message before calling the failure handler.
 */
package com.brirolin.flutter.engine

import com.tg.appcommon.android.TGLog

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class DeviceScreenshotUploadObserver(
    private val successHandler: (Map<String, Any?>) -> Unit,
    private val deviceUuid: String,
    private val failureHandler: (Throwable) -> Unit,
) : Observer<Map<String, Any>> {

    /**
     * The disposable is not kept, so this observer itself cannot cancel the upload.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(uploadResult: Map<String, Any>) {
        successHandler(uploadResult)
    }

    override fun onError(e: Throwable) {
        TGLog.e("FeatureFlutterEngine", "uploadDeviceScreenshotBytes failed, deviceUuid=$deviceUuid, error=${e.message}")
        failureHandler.invoke(e)
    }

    override fun onComplete() {}
}
