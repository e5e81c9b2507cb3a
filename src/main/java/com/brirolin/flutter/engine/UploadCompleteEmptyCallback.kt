/*
 * Wraps completeEmpty as a (String) -> Unit, binding the completion flag, device uuid and channel
 * result so that a caller only supplies the path.
 */
package com.brirolin.flutter.engine

import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.atomic.AtomicBoolean

internal class UploadCompleteEmptyCallback(
    private val completed: AtomicBoolean,
    private val deviceUuid: String,
    private val result: MethodChannel.Result
) : (String) -> Unit {
    override fun invoke(path: String) {
        completeEmpty(
            completed = completed,
            deviceUuid = deviceUuid,
            result = result,
            path = path
        )
    }
}
