package com.brirolin.core.device.facade.connect

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp

/**
 * Finds out how to connect to one device and answers with its Device once (or an error).
 * cancel() stops the work; no answer follows it.
 */
abstract class DeviceConfigure(val deviceId: String, private val consumer: Consumer<Resp<Device>>) {
    @Volatile
    protected var cancelled = false
        private set

    @Volatile
    private var answered = false

    abstract fun require()

    open fun cancel() {
        cancelled = true
    }

    protected fun answer(resp: Resp<Device>) {
        if (cancelled || answered) return
        answered = true
        consumer.accept(resp)
    }
}
