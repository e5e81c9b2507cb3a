package com.brirolin.core.device.facade

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.camera.Camera
import com.tg.appcommon.android.TGLog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The facade's instruction channel over its camera: requests go out through the camera's command
 * queue, instructions from the device come in through onReceiveDeviceInstruction, answer pending
 * requests and reach the observers. Consumers are answered on the main thread.
 */
internal class InternalDeviceInstruct(private val facade: DeviceFacade) : DeviceInstruct() {
    @Volatile
    var camera: Camera? = null

    private class Pending(
        val id: Int,
        val consumer: Consumer<Resp<ByteArray>>?,
        val timeout: Runnable
    )

    private val handler = Handler(Looper.getMainLooper())
    private val observers = CopyOnWriteArrayList<Consumer<Instruction>>()
    private val pending = ArrayList<Pending>()

    override fun sendInternal(instruction: Instruction) {
        val c = camera
        if (c == null || !c.isConnected) {
            TGLog.i(TAG, "[${facade.deviceId}][sendInternal] not connected, drop $instruction")
            return
        }
        c.sendIOCtrl(instruction.id, instruction.data ?: ByteArray(0))
    }

    override fun observeOnReceive(consumer: Consumer<Instruction>) {
        if (!observers.contains(consumer)) observers.add(consumer)
    }

    override fun unObserveOnReceive(consumer: Consumer<Instruction>) {
        observers.remove(consumer)
    }

    override fun remove(id: Int) {
        synchronized(pending) {
            val it = pending.iterator()
            while (it.hasNext()) {
                val p = it.next()
                if (p.id == id) {
                    handler.removeCallbacks(p.timeout)
                    it.remove()
                }
            }
        }
    }

    override fun request(
        id: Int,
        data: ByteArray,
        expectResponse: Boolean,
        timeoutMs: Long,
        consumer: Consumer<Resp<ByteArray>>?
    ) {
        val c = camera
        if (c == null || !c.isConnected) {
            answer(consumer, Resp.error(ERROR_NOT_CONNECTED, "device not connected"))
            return
        }
        if (!expectResponse) {
            c.sendIOCtrl(id, data)
            answer(consumer, Resp.success(ByteArray(0)))
            return
        }
        lateinit var entry: Pending
        val timeout = Runnable {
            val removed = synchronized(pending) { pending.remove(entry) }
            if (removed) {
                consumer?.accept(Resp.error(ERROR_TIMEOUT, "timeout"))
            }
        }
        entry = Pending(id, consumer, timeout)
        synchronized(pending) { pending.add(entry) }
        handler.postDelayed(timeout, timeoutMs)
        c.sendIOCtrl(id, data)
    }

    /**
     * An instruction from the device. The first pending request it answers is completed: a
     * direct answer (request id + 1) succeeds with its body; a generic answer succeeds when its
     * result is 0 and fails with that result otherwise.
     */
    fun onReceiveDeviceInstruction(instruction: Instruction) {
        val generic = if (instruction.id == GENERIC_RESPONSE_ID) AVIOCTRLDEFs.Tcis_ErrorResp(instruction.data) else null
        val answered = synchronized(pending) {
            val match = pending.firstOrNull { p ->
                if (generic != null) generic.cmd == p.id else instruction.id == p.id + 1
            }
            if (match != null) pending.remove(match)
            match
        }
        if (answered != null) {
            handler.removeCallbacks(answered.timeout)
            val resp: Resp<ByteArray> = if (generic != null && generic.err != 0) {
                Resp(false, generic.err, "device error ${generic.err}", instruction.data)
            } else {
                Resp.success(instruction.data ?: ByteArray(0))
            }
            answer(answered.consumer, resp)
        }
        for (observer in observers) {
            handler.post { observer.accept(instruction) }
        }
    }

    private fun answer(consumer: Consumer<Resp<ByteArray>>?, resp: Resp<ByteArray>) {
        if (consumer == null) return
        handler.post { consumer.accept(resp) }
    }

    companion object {
        private const val TAG = "DeviceInstruct"
    }
}
