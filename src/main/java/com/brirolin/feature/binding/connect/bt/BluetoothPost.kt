/*
 * Sends a device-binding packet over Bluetooth LE and reports success or failure once through
 * `callback`. The packet is built from the Wi-Fi name, password, user id and token, then split by
 * MTU into `chunks` and written one chunk at a time. A device ACK, taken from a notify or from one
 * read, may also be needed before success, depending on `notifyPolicy`. A failed chunk write, or a
 * failed notify enable that the write waits on, schedules a full restart 3 s later, until success
 * or the session timeout. `sessionId` and `attemptId` tag every async callback, so callbacks from
 * an earlier post or retry are dropped.
 */
package com.brirolin.feature.binding.connect.bt

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.Consumer
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.ClientManager
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.connect.response.BleReadResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.brirolin.core.data.structure.Ret
import com.brirolin.feature.binding.prepare.DeviceBindingConfigurationParser
import com.brirolin.feature.binding.statistics.DeviceBindingStatistics
import com.brirolin.iot.core.data.statistics.BindingMessageCode
import com.tg.app.camera.IOCtrlHeaderMsg
import com.tg.app.camera.IOCtrlMsg
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.LinkedHashSet
import java.util.UUID

internal class BluetoothPost {

    companion object {
        private const val LOG_TAG = "_DeviceBindingConnectionByBluetooth__Post_"

        /**
         * Read only when `post` arms the timer, so a change to `timeout` affects the next post
         * only.
         */
        private const val DEFAULT_TIMEOUT_MS: Long = 30_000L

        /**
         * Delay before `startTransport` runs again after a failed chunk write or a failed notify
         * enable that the writes depend on.
         */
        private const val RETRY_DELAY_MS = 3_000L

        /**
         * Used as the ioType of the `IOCtrlMsg` that wraps the binding content.
         */
        private const val BINDING_IO_TYPE = 0x8006
    }

    private var address: String? = null
    private var writeService: UUID? = null
    private var writeCharacteristic: UUID? = null
    private var notifyService: UUID? = null
    private var notifyCharacteristic: UUID? = null
    private var payload: ByteArray? = null
    var callback: Consumer<Ret>? = null
    private var progress: BluetoothTransportProgress? = null
    /**
     * Incremented once per `post`; callbacks that captured an older value fail `isCurrentSession`
     * and do nothing.
     */
    private var sessionId = 0
    /**
     * Incremented by `destroy`, by every `startTransport` run and by `scheduleRetry`, so write and
     * notify-enable callbacks from an earlier attempt fail `isCurrentAttempt`.
     */
    private var attemptId = 0
    private var active = false
    var writeNoResponse = false
    /**
     * True while chunk writing is held back until the notify-enable response arrives; `onResponse`
     * then clears it and starts the first write.
     */
    private var awaitingNotifyEnable = false
    private var notifyEnabled = false
    /**
     * Code of the last write response that matched the expected chunk, with 0 on success; it
     * appears in the timeout error message.
     */
    private var lastWriteErrorCode = 0
    var timeout = DEFAULT_TIMEOUT_MS
    /**
     * Read by `startTransport` to pick the notify path or the read path, and by `onNotifyData` to
     * drop notify data in read mode.
     */
    var useNotifyInsteadOfRead = true

    /**
     * 协商后的 MTU 值
     */
    var negotiatedMtu: Int = 23

    // 协议分片后的 chunks 列表
    private var chunks: List<ByteArray> = emptyList()

    private val retryHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val client: BluetoothClient = ClientManager.getClient()
    private val lock: Any = Any()
    /**
     * Insertion-ordered failure markers for the current session; a repeated marker from a retry is
     * stored only once.
     */
    private val traceEntries: MutableSet<String> = LinkedHashSet<String>()
    private val callbackHandler = Handler(Looper.getMainLooper())

    /**
     * Snapshots the entries under the lock and appends them to the message. Example: entries
     * `read_code=3` and `notify_enable_code=5` give "msg | trace=read_code=3 ;
     * notify_enable_code=5".
     */
    private fun appendTrace(text: String): String {
        val trace = synchronized(lock) {
            traceEntries.toList()
        }
        if (trace.isEmpty()) {
            return text
        }
        return "$text | trace=${trace.joinToString(" ; ")}"
    }

    private fun addTrace(text: String?) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        synchronized(lock) {
            traceEntries.add(text!!)
        }
    }

    /**
     * Ends the current session: `active` becomes false and `attemptId` is bumped, so every pending
     * callback is ignored. It also cancels the timeout and any pending retry. `callback` and
     * `sessionId` are left as they are.
     */
    fun destroy() {
        TGLog.i(LOG_TAG, "[destroy] ")
        active = false
        lastWriteErrorCode = 0
        notifyEnabled = false
        awaitingNotifyEnable = false
        attemptId++
        progress = null
        chunks = emptyList()
        payload = null
        timeoutHandler.removeCallbacksAndMessages(null)
        retryHandler.removeCallbacksAndMessages(null)
        synchronized(lock) {
            traceEntries.clear()
        }
    }

    /**
     * Convenience overload that passes the write service and characteristic as the notify pair
     * too, so the notify target is always configured and equals the write target.
     */
    fun post(
        bindingConfiguration: String,
        writeService: UUID,
        writeCharacters: UUID,
        bluetoothAddress: String,
        callback: Consumer<Ret>?
    ) {
        post(
            bindingConfiguration,
            writeService,
            writeCharacters,
            bluetoothAddress,
            writeService,
            writeCharacters,
            callback
        )
    }

    /**
     * Resets all state, starts a new session, builds and splits the payload, arms the session
     * timeout, then starts the first transport attempt.
     */
    fun post(
        bindingConfiguration: String,
        writeService: UUID,
        writeCharacters: UUID,
        bluetoothAddress: String,
        notifyService: UUID?,
        notifyCharacteristic: UUID?,
        callback: Consumer<Ret>?
    ) {
        // Must run before `sessionId` is incremented, so timers and callbacks of the previous post
        // are cancelled or become stale.
        destroy()
        val session = ++sessionId
        this.active = true

        TGLog.i(LOG_TAG, "[post] address = $bluetoothAddress")
        TGLog.i(LOG_TAG, "[post] service = $writeService")
        TGLog.i(LOG_TAG, "[post] character = $writeCharacters")
        TGLog.i(LOG_TAG, "[post] writeNoResponse = $writeNoResponse")
        TGLog.i(LOG_TAG, "[post] notifyService = $notifyService")
        TGLog.i(LOG_TAG, "[post] notifyCharacter = $notifyCharacteristic")
        TGLog.i(LOG_TAG, "[post] negotiatedMtu = $negotiatedMtu")

        val wifiName = DeviceBindingConfigurationParser.bindWiFiName(bindingConfiguration)
        val wifiPwd = DeviceBindingConfigurationParser.bindWiFiPassword(bindingConfiguration)
        val userId = DeviceBindingConfigurationParser.bindUserId(bindingConfiguration).toInt()
        val bindingToken = DeviceBindingConfigurationParser.bindToken(bindingConfiguration)

        TGLog.i(LOG_TAG, "[post] wifiName = $wifiName")
        // The password and token are not written to the log.
        TGLog.i(LOG_TAG, "[post] wifiPwd = ***")
        TGLog.i(LOG_TAG, "[post] userId = $userId")
        TGLog.i(LOG_TAG, "[post] bindingToken = ***")

        val data = buildBindingPacket(wifiName, wifiPwd, userId, bindingToken)

        TGLog.i(LOG_TAG, "[post] data.size = ${data.size}")

        this.callback = callback
        // Timeout for the whole session, spanning all retries. It reports error 6 with
        // `lastWriteErrorCode` and the trace, unless success or another post has ended the session
        // first.
        timeoutHandler.postDelayed(
            {
                if (active && session == sessionId) {
                    TGLog.i(LOG_TAG, "[post] timeout after $timeout ms")
                    val errorMessage = appendTrace("send timeout (internal error = $lastWriteErrorCode)")

                    // 上报绑定失败事件（蓝牙添加）
                    DeviceBindingStatistics.reportBindFailed(
                        bluetoothAddress,
                        "蓝牙添加",
                        BindingMessageCode.ERROR_820001
                    )

                    // The consumer is captured and `destroy` runs before it is invoked, so the
                    // session is already inactive when the consumer runs.
                    val cb = this@BluetoothPost.callback
                    destroy()
                    if (cb != null) {
                        cb.accept(Ret.error(6, errorMessage))
                    }
                }
            },
            timeout
        )

        this.address = bluetoothAddress
        this.writeService = writeService
        this.writeCharacteristic = writeCharacters
        this.notifyService = notifyService
        this.notifyCharacteristic = notifyCharacteristic
        this.payload = data

        // 使用 MTU 进行分片
        chunks = BluetoothTransportProtocol.split(data, negotiatedMtu)
        TGLog.i(
            LOG_TAG,
            "[post] chunks=${chunks.size}, sizes=${chunks.joinToString { it.size.toString() }}"
        )

        // Starts attempt one; retries reuse the fields stored above and rebuild progress from
        // chunk 0.
        startTransport()
    }

    /**
     * Runs one transport attempt from chunk 0. If a required field is missing, it only adds trace
     * markers and returns; the armed timeout then reports the failure with those markers.
     */
    private fun startTransport() {
        TGLog.i(LOG_TAG, "[postInternal] ...")

        if (TextUtils.isEmpty(address)) {
            TGLog.i(LOG_TAG, "[postInternal] |____ empty address.")
            addTrace("empty_address")
            addTrace("binding_code=${BindingMessageCode.ERROR_820003.code}")
            return
        }

        if (writeService == null) {
            TGLog.i(LOG_TAG, "[postInternal] |____ empty service.")
            addTrace("empty_service")
            addTrace("binding_code=${BindingMessageCode.ERROR_820003.code}")
            return
        }

        if (writeCharacteristic == null) {
            TGLog.i(LOG_TAG, "[postInternal] |____ empty characters.")
            addTrace("empty_character")
            addTrace("binding_code=${BindingMessageCode.ERROR_820003.code}")
            return
        }

        if (payload == null || chunks.isEmpty()) {
            TGLog.i(LOG_TAG, "[postInternal] |____ empty transport data.")
            addTrace("empty_transport_data")
            addTrace("binding_code=${BindingMessageCode.ERROR_820003.code}")
            return
        }

        val session = sessionId
        // With the two-argument `post`, both checks are true, because the notify pair is the write
        // pair.
        val hasNotifyCharacteristic = notifyService != null && notifyCharacteristic != null
        val sameWriteCharacteristic =
            hasNotifyCharacteristic &&
                notifyService == writeService &&
                notifyCharacteristic == writeCharacteristic
        val notifyPolicy = BluetoothTransportProtocol.notifyPolicy(
            useNotifyInsteadOfRead = useNotifyInsteadOfRead,
            writeNoResponse = writeNoResponse,
            notifyConfigured = hasNotifyCharacteristic,
            ackReceived = sameWriteCharacteristic
        )
        // A fresh progress on each attempt, so a retry always resends every chunk.
        progress = BluetoothTransportProgress(chunks.size, notifyPolicy.requiresDeviceAck)
        attemptId++

        if (useNotifyInsteadOfRead) {
            TGLog.i(LOG_TAG, "[postInternal] |____ Mode: Notify (推荐模式)")
            if (notifyPolicy.requiresDeviceAck) {
                // 使用 ACK 时需要先启用 Notify。
                if (notifyEnabled) {
                    writeNextChunk()
                } else {
                    awaitingNotifyEnable = true
                    // The first write is started from the notify `onResponse` success branch once
                    // `awaitingNotifyEnable` is set.
                    enableNotify(address!!, session, attemptId, true)
                }
                return
            }

            if (notifyPolicy.shouldEnableNotify && !notifyEnabled) {
                // Notify is enabled but not waited on here: the writes start at once and a failed
                // enable does not schedule a retry.
                enableNotify(address!!, session, attemptId, false)
            }
            writeNextChunk()
        } else {
            TGLog.i(LOG_TAG, "[postInternal] |____ Mode: READ polling (兼容模式)")
            // Read mode issues a single read per attempt, alongside the first write; an ACK in its
            // result goes to `onDeviceAck`.
            client.read(address, writeService, writeCharacteristic, createReadResponse(session))
            writeNextChunk()
            TGLog.i(LOG_TAG, "[postInternal] |____ read & write request sent.")
        }
    }

    /**
     * The result is handled on the main looper; it is checked against the session only, not the
     * attempt, so a read from an earlier retry in the same session can still deliver the ACK.
     */
    private fun createReadResponse(session: Int): BleReadResponse =
        BleReadResponse { code: Int, bytes: ByteArray? ->
            callbackHandler.post {
                TGLog.i(LOG_TAG, "[BleReadResponse] code = $code")
                if (!isCurrentSession(session)) {
                    TGLog.i(LOG_TAG, "[BleReadResponse] stale session, ignore.")
                    return@post
                }

                if (code == 0) {
                    if (bytes != null) {
                        TGLog.i(LOG_TAG, "[BleReadResponse] bytes.length = ${bytes.size}")
                        if (BluetoothTransportProtocol.isBindingResponse(bytes)) {
                            TGLog.i(LOG_TAG, "[BleReadResponse] got COMMAND_BLE_RESP")
                            onDeviceAck("READ", session)
                        } else {
                            TGLog.i(LOG_TAG, "[BleReadResponse] unexpected response")
                        }
                    } else {
                        TGLog.i(LOG_TAG, "[BleReadResponse] bytes empty")
                    }
                } else {
                    TGLog.i(LOG_TAG, "[BleReadResponse] failed")
                    addTrace("read_code=$code")
                }
            }

    }

    /**
     * Writes the chunk that progress expects next, only while progress is in WRITING. Each write
     * response goes to `onWriteChunkResponse` with the chunk index, session and attempt captured
     * here.
     */
    private fun writeNextChunk() {
        val currentProgress = progress ?: return
        if (currentProgress.state != BluetoothTransportProgress.State.WRITING) return

        val index = currentProgress.expectedChunkIndex
        val chunk = chunks.getOrNull(index) ?: return

        val session = sessionId
        val currentAttempt = attemptId
        // Recorded before the write is issued, so progress knows this index is in flight before
        // any response can arrive.
        currentProgress.onChunkDispatched(index)
        TGLog.i(
            LOG_TAG,
            "[writeTransportData] chunk=${index + 1}/${chunks.size}, size=${chunk.size}, writeNoResponse=$writeNoResponse"
        )

        val callback =
            BleWriteResponse { code ->
                callbackHandler.post { onWriteChunkResponse(index, code, session, currentAttempt) }
            }
        if (writeNoResponse) {
            client.writeNoRspChunk(address, writeService, writeCharacteristic, chunk, callback)
        } else {
            client.writeChunk(address, writeService, writeCharacteristic, chunk, callback)
        }
    }

    /**
     * Prepends the header that `IOCtrlHeaderMsg.parseContent` returns for the io type and body
     * size to the body bytes. The buffer is sized exactly, so `array()` returns header plus body
     * with no padding.
     */
    private fun buildBindingPacket(
        wifiName: String,
        wifiPassword: String,
        userId: Int,
        bindingToken: String
    ): ByteArray {
        val ioCtrlMsg = IOCtrlMsg(
            BINDING_IO_TYPE,
            buildBindingContent(wifiName, wifiPassword, userId, bindingToken)
        )
        val ioCtrlHeaderMsg = IOCtrlHeaderMsg.parseContent(
            ioCtrlMsg.ioType,
            ioCtrlMsg.ioCtrlBufSize
        )
        return ByteBuffer.allocate(ioCtrlMsg.ioCtrlBufSize + ioCtrlHeaderMsg.size)
            .apply {
                put(ioCtrlHeaderMsg)
                put(ioCtrlMsg.ioCtrlBuf)
            }
            .array()
    }

    /**
     * Fixed 244-byte layout: Wi-Fi name at 0..63, password at 64..127, the first 4 bytes of the
     * user id at 128..131, token at 132..179, and zeros from 180 to the end. Values shorter than
     * their slot are zero-padded. If a value's UTF-8 bytes exceed its slot, `arraycopy` throws,
     * the catch logs it, and that field and all later ones stay zero.
     */
    private fun buildBindingContent(
        wifiName: String,
        wifiPassword: String,
        userId: Int,
        bindingToken: String
    ): ByteArray {
        val content = ByteArray(244)
        try {
            val nameBytes = ByteArray(64)
            val wifiNameBytes = wifiName.toByteArray(Charsets.UTF_8)
            System.arraycopy(wifiNameBytes, 0, nameBytes, 0, wifiNameBytes.size)
            Arrays.fill(nameBytes, wifiNameBytes.size, 64, 0.toByte())
            System.arraycopy(nameBytes, 0, content, 0, nameBytes.size)

            val wifiPasswordBytes = wifiPassword.toByteArray(Charsets.UTF_8)
            val passwordBytes = ByteArray(64)
            System.arraycopy(wifiPasswordBytes, 0, passwordBytes, 0, wifiPasswordBytes.size)
            Arrays.fill(passwordBytes, wifiPasswordBytes.size, 64, 0.toByte())
            System.arraycopy(passwordBytes, 0, content, 64, passwordBytes.size)

            val userIdBytes = Packet.intToByteArray_Little(userId)
            System.arraycopy(userIdBytes, 0, content, 128, 4)

            val bindingTokenBytes = bindingToken.toByteArray(Charsets.UTF_8)
            val tokenBytes = ByteArray(48)
            System.arraycopy(bindingTokenBytes, 0, tokenBytes, 0, bindingTokenBytes.size)
            Arrays.fill(tokenBytes, bindingTokenBytes.size, 48, 0.toByte())
            System.arraycopy(tokenBytes, 0, content, 132, tokenBytes.size)
        } catch (th: Throwable) {
            TGLog.e(LOG_TAG, "[parseBindingContent] error: $th")
        }
        return content
    }

    /**
     * Passes the ACK to progress and acts on the state it returns. Only COMPLETE finishes the
     * session; in other states the ACK is only logged, and the final write response can then
     * finish it.
     */
    private fun onDeviceAck(source: String, session: Int) {
        if (!isCurrentSession(session)) return

        val currentProgress = progress ?: return
        val state = currentProgress.onDeviceAckReceived()
        when (state) {
            BluetoothTransportProgress.State.COMPLETE -> completeSuccess("device ACK via $source", session)

            BluetoothTransportProgress.State.WAITING_FOR_ACK ->
                TGLog.i(LOG_TAG, "[onDeviceAckReceived] ACK recorded, waiting for write completion")

            BluetoothTransportProgress.State.WRITING -> {
                if (currentProgress.deviceAckReceived) {
                    TGLog.i(LOG_TAG, "[onDeviceAckReceived] ACK recorded, waiting for final write callback")
                } else {
                    TGLog.w(LOG_TAG, "[onDeviceAckReceived] stale ACK before final chunk, ignored")
                }
            }
        }
    }

    /**
     * Builds the notify handler for one attempt. `onNotify` checks only the session, so pushed
     * data from an earlier attempt still counts. `onResponse` checks the attempt, because it
     * controls this attempt's first write and its retry.
     */
    private fun createNotifyResponse(
        callbackSessionId: Int,
        callbackAttemptId: Int,
        requiredForAttempt: Boolean
    ): BleNotifyResponse =
        object : BleNotifyResponse {
            override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                if (!isCurrentSession(callbackSessionId)) return
                TGLog.i(LOG_TAG, "[BleNotifyResponse][onNotify] 收到设备推送数据")
                TGLog.i(LOG_TAG, "[BleNotifyResponse][onNotify] |__ Service: $service")
                TGLog.i(LOG_TAG, "[BleNotifyResponse][onNotify] |__ Character: $character")
                TGLog.i(LOG_TAG, "[BleNotifyResponse][onNotify] |__ Data length: ${value.size} bytes")
                onNotifyData(value, callbackSessionId)
            }

            override fun onResponse(code: Int) {
                TGLog.i(LOG_TAG, "[BleNotifyResponse][onResponse] code = $code")
                if (!isCurrentAttempt(callbackSessionId, callbackAttemptId)) {
                    TGLog.i(LOG_TAG, "[BleNotifyResponse][onResponse] ignored for stale session")
                    return
                }
                if (code == 0) {
                    TGLog.i(LOG_TAG, "[BleNotifyResponse][onResponse] ✓ Notify 启用成功")
                    notifyEnabled = true
                    if (awaitingNotifyEnable) {
                        awaitingNotifyEnable = false
                        writeNextChunk()
                    }
                } else {
                    TGLog.e(LOG_TAG, "[BleNotifyResponse][onResponse] ✗ Notify 启用失败: $code")
                    notifyEnabled = false
                    awaitingNotifyEnable = false
                    addTrace("notify_enable_code=$code")
                    // Only an enable that the writes wait on triggers a retry; an optional enable
                    // failure leaves only a trace.
                    if (requiredForAttempt) {
                        addTrace("binding_code=${BindingMessageCode.ERROR_820003.code}")
                        scheduleRetry("notify_enable", code, callbackSessionId, callbackAttemptId)
                    }
                }
            }
    }

    /**
     * Does nothing if notify is already enabled or if either notify UUID is null; in both cases no
     * response callback is registered.
     */
    private fun enableNotify(address: String, session: Int, attempt: Int, requireNotifySuccess: Boolean) {
        val currentNotifyService = notifyService
        val currentNotifyCharacteristic = notifyCharacteristic
        if (currentNotifyService != null && currentNotifyCharacteristic != null) {
            // `notifyEnabled` is not cleared by `scheduleRetry`, so a retry in the same session
            // skips the enable; `destroy` clears it for each new post.
            if (notifyEnabled) {
                TGLog.i(LOG_TAG, "[enableNotify] ✓ Notify 已启用，跳过重复启用")
                return
            }
            TGLog.i(LOG_TAG, "[enableNotify] 尝试启用 Notify...")
            TGLog.i(LOG_TAG, "[enableNotify] |__ Address: $address")
            TGLog.i(LOG_TAG, "[enableNotify] |__ Service: $currentNotifyService")
            TGLog.i(LOG_TAG, "[enableNotify] |__ Character: $currentNotifyCharacteristic")
            client.notify(
                address,
                currentNotifyService,
                currentNotifyCharacteristic,
                createNotifyResponse(session, attempt, requireNotifySuccess)
            )
        } else {
            TGLog.w(LOG_TAG, "[enableNotify] ✗ Service 或 Character 为空，无法启用 Notify")
        }
    }

    /**
     * Moves handling to the main looper, then drops the data if the session is stale or read mode
     * is active. Data counts as an ACK only if `isBindingResponse` accepts it.
     */
    private fun onNotifyData(data: ByteArray, session: Int) {
        callbackHandler.post {
            TGLog.i(LOG_TAG, "[onNotifyDataReceived] 收到 Notify 数据")
            if (!isCurrentSession(session)) {
                TGLog.i(LOG_TAG, "[onNotifyDataReceived] stale session, ignore.")
                return@post
            }
            if (!useNotifyInsteadOfRead) {
                TGLog.i(LOG_TAG, "[onNotifyDataReceived] |____ 当前使用 READ 模式，忽略 Notify 数据")
                return@post
            }
            TGLog.i(LOG_TAG, "[onNotifyDataReceived] |____ data length = ${data.size}")
            if (BluetoothTransportProtocol.isBindingResponse(data)) {
                TGLog.i(LOG_TAG, "[onNotifyDataReceived] ✓ got COMMAND_BLE_RESP")
                onDeviceAck("NOTIFY", session)
            } else {
                TGLog.i(LOG_TAG, "[onNotifyDataReceived] unexpected command")
            }
        }
    }

    /**
     * Handles one write response. The attempt and index checks drop late, duplicate or
     * out-of-order responses. A failure restarts the whole transfer after the retry delay; a
     * success either writes the next chunk or waits for the ACK, depending on what progress
     * returns.
     */
    private fun onWriteChunkResponse(index: Int, code: Int, session: Int, attempt: Int) {
        if (!isCurrentAttempt(session, attempt)) {
            TGLog.i(LOG_TAG, "[onWriteChunkResponse] stale callback ignored")
            return
        }

        val currentProgress = progress ?: return
        if (index != currentProgress.expectedChunkIndex) {
            TGLog.w(
                LOG_TAG,
                "[onWriteChunkResponse] unexpected chunk=$index, expected=${currentProgress.expectedChunkIndex}"
            )
            return
        }

        // Set only after the index check, so the timeout message reports the last response that
        // belonged to the expected chunk.
        lastWriteErrorCode = code
        if (code != 0) {
            addTrace("write_chunk_${index}_code=$code")
            addTrace("binding_code=${BindingMessageCode.ERROR_820003.code}")
            scheduleRetry("write_chunk_$index", code, session, attempt)
            return
        }

        when (currentProgress.onChunkSucceeded(index)) {
            BluetoothTransportProgress.State.WRITING -> writeNextChunk()
            BluetoothTransportProgress.State.WAITING_FOR_ACK ->
                TGLog.i(LOG_TAG, "[onWriteChunkResponse] all chunks written, waiting for 0x8007")
            BluetoothTransportProgress.State.COMPLETE -> completeSuccess("all chunks written", session)
        }
    }

    /**
     * Bumps `attemptId` so in-flight callbacks of the failed attempt are ignored. Clearing
     * progress stops `writeNextChunk`, and clearing old messages keeps at most one pending retry.
     * The delayed task checks only the session, because the attempt number has already changed.
     */
    private fun scheduleRetry(stage: String, code: Int, session: Int, attempt: Int) {
        if (!isCurrentAttempt(session, attempt)) return
        TGLog.i(LOG_TAG, "[scheduleRetry] stage=$stage code=$code retry in $RETRY_DELAY_MS ms")
        attemptId++
        awaitingNotifyEnable = false
        progress = null
        retryHandler.removeCallbacksAndMessages(null)
        retryHandler.postDelayed(
            {
                if (isCurrentSession(session)) {
                    startTransport()
                }
            },
            RETRY_DELAY_MS
        )
    }

    /**
     * Captures the consumer and tears down the session before reporting success, as the timeout
     * path does, so later ACKs or write responses find the session inactive.
     */
    private fun completeSuccess(stage: String, session: Int) {
        if (!isCurrentSession(session)) return
        TGLog.i(LOG_TAG, "[completeSuccess] $stage")
        val cb = callback
        destroy()
        cb?.accept(Ret.success())
    }

    /**
     * False after `destroy`, or once a newer `post` has incremented `sessionId`.
     */
    private fun isCurrentSession(session: Int): Boolean = active && session == sessionId

    /**
     * Stricter check for callbacks tied to one transport attempt: write responses, notify-enable
     * responses and retry scheduling.
     */
    private fun isCurrentAttempt(session: Int, attempt: Int): Boolean =
        isCurrentSession(session) && attempt == attemptId
}
