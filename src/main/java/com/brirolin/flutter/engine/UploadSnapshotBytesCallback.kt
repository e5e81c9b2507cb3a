/*
 * Wraps uploadSnapshotBytes as a (ByteArray) -> Unit, binding the completion flag, device uuid,
 * channel result and context. The AtomicBoolean is held by reference, so every holder of the same
 * instance sees its changes.
 */
package com.brirolin.flutter.engine

import android.content.Context

import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.atomic.AtomicBoolean

internal class UploadSnapshotBytesCallback(
    private val completed: AtomicBoolean,
    private val deviceUuid: String,
    private val result: MethodChannel.Result,
    private val context: Context
) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        uploadSnapshotBytes(
            completed = completed,
            deviceUuid = deviceUuid,
            result = result,
            context = context,
            bytes = bytes
        )
    }
}
