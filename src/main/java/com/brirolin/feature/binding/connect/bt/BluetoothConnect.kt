/*
 * Runs one BLE connection attempt for device binding and reports the outcome once through
 * callback. connect() starts an overall timeout and a connection request. The library's response
 * goes to onConnectResponse, which picks a write channel and, where possible, a notify channel
 * from the discovered GATT profile. If the link is up with a write channel set, the MTU is
 * requested and onMtuResponse reports success; if not, connectInternal is reposted at zero delay
 * until the timeout fires. The companion handlers take the instance explicitly and check active,
 * so responses arriving after destroy() are dropped.
 */
package com.brirolin.feature.binding.connect.bt

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.ClientManager
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.model.BleGattProfile
import com.brirolin.core.data.structure.Ret
import com.brirolin.feature.binding.statistics.DeviceBindingStatistics
import com.brirolin.iot.core.data.statistics.BindingMessageCode
import com.tg.appcommon.android.TGLog
import java.util.LinkedHashSet
import java.util.UUID

/**
 * 单个蓝牙设备的连接管理器：建立连接、选择写/Notify 通道并协商 MTU。
 */
internal class BluetoothConnect {

  companion object {
    const val TAG = "_DeviceBindingConnectionByBluetooth__Connect_"

    // 连接环节总超时时间（毫秒），超过此时间业务层认为连接失败
    const val DEFAULT_TIMEOUT_MS: Long = 60 * 1000

    // 零延迟重试间隔
    const val ZERO_MS: Long = 0

    // 请求的 MTU 值
    const val REQUESTED_MTU = 256

    // bleConnect 的第一道连接超时时间 (毫秒)
    const val CONNECT_TIMEOUT_MS = 10_000

    // bleConnect 的服务发现超时时间 (毫秒)
    const val SERVICE_DISCOVER_TIMEOUT_MS = 10_000

    // 兼容写通道的服务 UUID (181C)
    val COMPAT_SERVICE_UUID: UUID = UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb")
    // 兼容写通道的特征 UUID (2A8A)
    val COMPAT_CHARACTERISTIC_UUID: UUID = UUID.fromString("00002a8a-0000-1000-8000-00805f9b34fb")

    /**
     * Resolves the write channel in one of three ways: from an explicit UUID pair, by failing on a
     * half-configured pair, or through BluetoothChannelSelector. It then tries to find a notify
     * channel. It ends in one of three outcomes: failure with error 5, MTU negotiation, or an
     * immediate retry.
     */
    private fun onConnectResponse(
      connect: BluetoothConnect,
      bluetoothAddress: String,
      code: Int,
      profile: BleGattProfile,
    ) {
      TGLog.i(TAG, "[connectInternal][onResponse] code = $code")
      // A non-zero code is only traced here, never treated as failure. services stays null, so
      // control skips channel selection and reaches the isConnected check, which decides between
      // MTU negotiation and retry. Repeated failures keep retrying until the overall timeout ends
      // the attempt.
      if (code != 0) {
        connect.addTrace("connect_response_code=$code")
        connect.addTrace("binding_code=${BindingMessageCode.ERROR_820002.code}")
      }

      // active is false after destroy() or before the first connect(). A late response therefore
      // neither reports nor retries.
      if (!connect.active) {
        TGLog.i(TAG, "[connectInternal][onResponse] ignore.")
        return
      }

      var connectionFailureMessage: String? = null
      val services = if (code == 0) profile.services else null
      if (services != null) {
        TGLog.i(TAG, "[connectInternal][onResponse] SUCCESS")
        val channels = mutableListOf<BluetoothChannelSelector.Channel>()
        val profileTrace = StringBuilder()
        TGLog.i(TAG, "[connectInternal][onResponse]     Discovered GATT profile:")
        services.forEach { service ->
          val serviceUUID = service.uuid
          profileTrace.append("Service ").append(serviceUUID).append('\n')
          TGLog.i(TAG, "[connectInternal][onResponse]        |__ Service UUID: $serviceUUID")
          service.characters?.forEach { chara ->
            val property = chara.property
            // Each bit of the characteristic's property mask is tested separately and passed to
            // Channel in a fixed order. For example, property 12 (8 or 4) gives true, true, false,
            // false, false.
            val channel = BluetoothChannelSelector.Channel(
              serviceUUID,
              chara.uuid,
              (property and 8) > 0,
              (property and 4) > 0,
              (property and 2) > 0,
              (property and 16) > 0,
              (property and 32) > 0
            )
            channels += channel
            profileTrace.append("  Character ")
              .append(channel.characterUUID)
              .append(" [")
              .append(channel.properties)
              .append("]\n")
            TGLog.i(
              TAG,
              "[connectInternal][onResponse]            |__ Characteristic: ${channel.characterUUID} [${channel.properties}]"
            )
          }
        }

        // Setting either write UUID counts as explicit configuration, so the selector is never
        // consulted. Any mismatch with the profile fails the attempt with ERROR_820003 instead of
        // falling back. Because destroy() does not clear these fields, UUIDs chosen automatically
        // in an earlier run also take this branch on a later connect().
        if (connect.writeServiceUUID != null || connect.writeCharactersUUID != null) {
          if (connect.writeServiceUUID == null || connect.writeCharactersUUID == null) {
            TGLog.e(TAG, "[connectInternal][onResponse]     Write Service/Characteristic 必须成对配置")
            connect.addTrace("incomplete_configured_write_channel")
            connect.addTrace("binding_code=${BindingMessageCode.ERROR_820003.code}")
            connectionFailureMessage = "蓝牙写通道配置不完整"
          } else {
            // Both UUIDs must match. The same characteristic UUID under a different service does
            // not count as the configured channel.
            val configuredChannel = channels.firstOrNull {
              it.serviceUUID == connect.writeServiceUUID &&
                it.characterUUID == connect.writeCharactersUUID
            }
            if (configuredChannel == null) {
              connect.addTrace("configured_write_channel_not_found")
              connect.addTrace("binding_code=${BindingMessageCode.ERROR_820003.code}")
              connectionFailureMessage = "配置的蓝牙写通道不存在"
            } else if (!configuredChannel.canWrite) {
              connect.addTrace("configured_write_channel_not_writable")
              connect.addTrace("binding_code=${BindingMessageCode.ERROR_820003.code}")
              connectionFailureMessage = "配置的蓝牙通道不支持写入"
            } else {
              // writeNoResponse always follows the discovered channel, overriding any value preset
              // before connect().
              connect.writeNoResponse = configuredChannel.useWriteNoResponse
              TGLog.i(
                TAG,
                "[connectInternal][onResponse]     使用显式配置通道: ${connect.writeServiceUUID}/${connect.writeCharactersUUID} [${configuredChannel.properties}] writeNoResponse=${connect.writeNoResponse}"
              )
            }
          }
        } else {
          // The selector receives every discovered channel, the preset characteristic list (which
          // may be null) and the compatibility pair. The returned source says which rule produced
          // the channel.
          val writeSelection = BluetoothChannelSelector.selectWrite(
            channels,
            connect.matchingWriteCharactersUUIDs,
            COMPAT_SERVICE_UUID,
            COMPAT_CHARACTERISTIC_UUID
          )
          val selectedWrite = writeSelection.channel
          if (selectedWrite != null) {
            connect.writeCharactersUUID = selectedWrite.characterUUID
            connect.writeServiceUUID = selectedWrite.serviceUUID
            connect.writeNoResponse = selectedWrite.useWriteNoResponse
            val source = when (writeSelection.source) {
              BluetoothChannelSelector.WriteSource.MATCHED_UUID -> "预设UUID匹配通道"
              BluetoothChannelSelector.WriteSource.AUTO_DISCOVERED -> "唯一可信自动发现TX通道"
              BluetoothChannelSelector.WriteSource.COMPATIBILITY -> "181C/2A8A兼容通道"
              null -> "未知通道"
            }
            TGLog.i(
              TAG,
              "[connectInternal][onResponse]     使用$source: ${connect.writeServiceUUID}/${connect.writeCharactersUUID} [${selectedWrite.properties}] writeNoResponse=${connect.writeNoResponse}"
            )
          } else {
            // When no candidates are ambiguous, this string is empty, and the candidate log line
            // and the candidate trace are both skipped.
            val ambiguousTrace = writeSelection.ambiguousCandidates.joinToString { channel ->
              "${channel.serviceUUID}/${channel.characterUUID}[${channel.properties}]"
            }
            TGLog.e(
              TAG,
              "[connectInternal][onResponse]     未找到唯一可信的业务写通道: ${writeSelection.failureReason}"
            )
            if (ambiguousTrace.isNotEmpty()) {
              TGLog.e(TAG, "[connectInternal][onResponse]     冲突候选: $ambiguousTrace")
            }
            TGLog.e(TAG, "[connectInternal][onResponse]     GATT profile:\n$profileTrace")
            // A null failureReason falls back to a generic token, so the trace always records why
            // selection failed.
            connect.addTrace(writeSelection.failureReason ?: "write_channel_selection_failed")
            if (ambiguousTrace.isNotEmpty()) {
              connect.addTrace("candidates=$ambiguousTrace")
            }
            connect.addTrace("binding_code=${BindingMessageCode.ERROR_820003.code}")
            connectionFailureMessage = "未找到唯一可信的蓝牙业务写通道"
          }
        }

        val selectedWriteService = connect.writeServiceUUID
        val selectedWriteCharacter = connect.writeCharactersUUID
        // Notify auto-selection runs only when a write channel is resolved and neither notify UUID
        // is preset. A fully preset notify pair is kept as given and is not checked against the
        // profile.
        if (
          selectedWriteService != null &&
          selectedWriteCharacter != null &&
          connect.notifyServiceUUID == null &&
          connect.notifyCharactersUUID == null
        ) {
          val notifySelection = BluetoothChannelSelector.selectNotify(
            channels,
            selectedWriteService,
            selectedWriteCharacter
          )
          if (notifySelection.channel != null) {
            val selectedNotify = notifySelection.channel
            connect.notifyServiceUUID = selectedNotify.serviceUUID
            connect.notifyCharactersUUID = selectedNotify.characterUUID
            TGLog.i(
              TAG,
              "[connectInternal][onResponse]     使用Notify通道: ${connect.notifyServiceUUID}/${connect.notifyCharactersUUID} [${selectedNotify.properties}]"
            )
          } else if (notifySelection.ambiguousCandidates.isNotEmpty()) {
            val ambiguousTrace = notifySelection.ambiguousCandidates.joinToString { channel ->
              "${channel.serviceUUID}/${channel.characterUUID}[${channel.properties}]"
            }
            TGLog.w(
              TAG,
              "[connectInternal][onResponse]     Notify候选不唯一，跳过自动启用: $ambiguousTrace"
            )
            connect.addTrace("ambiguous_notify_characteristics=$ambiguousTrace")
          } else {
            TGLog.i(
              TAG,
              "[connectInternal][onResponse]     写服务内无Notify通道，跳过Notify启用"
            )
          }
        } else if ((connect.notifyServiceUUID == null) != (connect.notifyCharactersUUID == null)) {
          // 只配置了一边时忽略Notify配置（不抛错）
          TGLog.w(TAG, "[connectInternal][onResponse]     Notify Service/Characteristic 配置不完整，忽略Notify配置")
          // Clearing both fields leaves no half-set notify pair behind.
          connect.notifyServiceUUID = null
          connect.notifyCharactersUUID = null
        }
      }

      // Any failure in write-channel resolution ends the attempt without retry, unlike a plain
      // connection failure.
      if (connectionFailureMessage != null) {
        // Build the message before destroy(), because destroy() clears the trace log. destroy()
        // runs before the callback, so a connect() started from the callback is not torn down.
        val message = connect.appendTrace(connectionFailureMessage)
        connect.destroy()
        DeviceBindingStatistics.reportBindFailed(
          bluetoothAddress,
          "蓝牙添加",
          BindingMessageCode.ERROR_820003
        )
        connect.callback?.accept(Ret.error(
          5,
          message
        ))
        return
      }

      // isConnected needs connect status 2 and both write UUIDs. After a failed or empty discovery
      // the write UUIDs may still be unset, which sends control to the retry branch.
      val connected = connect.isConnected(bluetoothAddress)
      TGLog.i(TAG, "[connectInternal][onResponse] writeCharacters = ${connect.writeCharactersUUID}")
      TGLog.i(TAG, "[connectInternal][onResponse] writeService = ${connect.writeServiceUUID}")
      TGLog.i(TAG, "[connectInternal][onResponse] writeNoResponse = ${connect.writeNoResponse}")
      TGLog.i(TAG, "[connectInternal][onResponse] notifyCharacters = ${connect.notifyCharactersUUID}")
      TGLog.i(TAG, "[connectInternal][onResponse] notifyService = ${connect.notifyServiceUUID}")
      TGLog.i(TAG, "[connectInternal][onResponse] connected = $connected")

      if (connected) {
        connect.negotiateMtu(bluetoothAddress)
      } else {
        TGLog.i(TAG, "[connectInternal][onResponse] failed, retry in $ZERO_MS ms")
        // Pending retries are cleared before posting, so at most one retry is queued at a time.
        connect.retryHandler.removeCallbacksAndMessages(null)
        connect.retryHandler.postDelayed({ retryConnectInternal(connect, bluetoothAddress) }, ZERO_MS)
      }
    }

    /**
     * Finishes the attempt after MTU negotiation. It records the usable MTU and reports success
     * only if the link is still up, otherwise it reconnects.
     */
    private fun onMtuResponse(
      connect: BluetoothConnect,
      bluetoothAddress: String,
      code: Int,
      mtu: Int?,
    ) {
      if (!connect.active) {
        TGLog.i(TAG, "[completeConnectionAfterMtuNegotiation] ignored after destroy")
        return
      }
      // MTU 协商失败或返回值小于 23 时回退到默认 ATT MTU 23
      connect.negotiatedMtu = if (code == 0) mtu!!.coerceAtLeast(23) else 23
      // With code 0, a reported 185 stays 185 and a reported 20 is raised to 23. Any non-zero code
      // gives 23 whatever mtu holds.
      TGLog.i(
        TAG,
        "[completeConnectionAfterMtuNegotiation] code=$code, negotiatedMtu=${connect.negotiatedMtu}"
      )
      if (code != 0) {
        connect.addTrace("request_mtu_code=$code")
      }

      // The link is checked again because it may have dropped during negotiation. The reconnect
      // goes through reconnectIfActive, which checks active before starting a new attempt.
      if (connect.isConnected(bluetoothAddress)) {
        TGLog.i(TAG, "[completeConnectionAfterMtuNegotiation] connect success")
        // The success callback runs first, then destroy() cancels the overall timeout and clears
        // the trace.
        connect.callback?.accept(Ret.success())
        connect.destroy()
      } else {
        TGLog.i(TAG, "[completeConnectionAfterMtuNegotiation] disconnected, retry")
        connect.retryHandler.removeCallbacksAndMessages(null)
        connect.retryHandler.postDelayed({ reconnectIfActive(connect, bluetoothAddress) }, ZERO_MS)
      }
    }

    /**
     * Posted only from the MTU path. The active check stops a reconnect when the attempt was
     * destroyed between posting and running.
     */
    private fun reconnectIfActive(connect: BluetoothConnect, bluetoothAddress: String) {
      if (connect.active) connect.connectInternal(bluetoothAddress)
    }

    /**
     * Fires once per connect(), timeout milliseconds after it. The timer is not restarted by
     * retries or MTU negotiation.
     */
    private fun onConnectTimeout(connect: BluetoothConnect, bluetoothAddress: String) {
      if (connect.active) {
        TGLog.i(TAG, "[connect] timeout after ${connect.timeout} ms")
        // The message is built before destroy() so it still carries the trace tokens gathered
        // during retries.
        val message = connect.appendTrace("connect timeout after ${connect.timeout} ms")
        connect.destroy()
        DeviceBindingStatistics.reportBindFailed(
          bluetoothAddress,
          "蓝牙添加",
          BindingMessageCode.ERROR_820001
        )
        connect.callback?.accept(Ret.error(
          6,
          message
        ))
      }
    }

    /**
     * Unlike reconnectIfActive, this does not check active. It relies on destroy() removing queued
     * retries from retryHandler.
     */
    private fun retryConnectInternal(connect: BluetoothConnect, bluetoothAddress: String) {
      connect.connectInternal(bluetoothAddress)
    }
  }

  // 蓝牙客户端
  private val bluetoothClient: BluetoothClient = ClientManager.getClient()

  // 重试 handler：连接或 MTU 协商后仍未连接时再次触发连接。
  private val retryHandler = Handler(Looper.getMainLooper())

  // 本次 Connect 的业务总超时 handler。
  private val timeoutHandler = Handler(Looper.getMainLooper())

  // 当前请求目标写 Service UUID
  var writeServiceUUID: UUID? = null

  // 当前请求目标写 Characteristic UUID
  var writeCharactersUUID: UUID? = null

  // 当前蓝牙指令写入是否应走 WRITE_NO_RESPONSE
  var writeNoResponse: Boolean = false

  // 用于匹配写通道的预设 Characteristic UUID 列表
  var matchingWriteCharactersUUIDs: List<UUID>? = null

  // 当前请求目标 Notify Service UUID
  var notifyServiceUUID: UUID? = null
  // 当前请求目标 Notify Characteristic UUID
  var notifyCharactersUUID: UUID? = null

  // 连接结果回调
  var callback: Consumer<Ret>? = null

  // 连接总超时时间，默认为 60 秒
  var timeout: Long = DEFAULT_TIMEOUT_MS

  // 是否处于本次连接流程中
  private var active = false

  // 最近一次协商得到的 ATT MTU，默认 23。
  var negotiatedMtu = 23
    /**
     * Only onMtuResponse and connect() change this value.
     */
    private set

  /**
   * All access to traceLog happens inside synchronized blocks on this object.
   */
  private val lock = Any()
  /**
   * Keeps tokens in first-insertion order and stores repeats once. For example, retries that keep
   * reporting the same connect code add one entry, not many.
   */
  private val traceLog = LinkedHashSet<String>()

  private fun addTrace(message: String) {
    synchronized(lock) {
      traceLog.add(message)
    }
  }

  /**
   * Copies the trace under the lock and formats it outside it. For example, message "X" with trace
   * [a, b] gives "X | trace=a ; b". An empty trace returns the message unchanged.
   */
  private fun appendTrace(message: String): String {
    val trace = synchronized(lock) {
      traceLog.toList()
    }
    return if (trace.isEmpty()) message else "$message | trace=${trace.joinToString(" ; ")}"
  }

  /**
   * Setting active to false makes every later library response and timeout handler return early.
   * Both handlers are emptied and the trace is cleared. The channel UUIDs, writeNoResponse and
   * callback are left as they are.
   */
  fun destroy() {
    TGLog.i(TAG, "[destroy] ")
    active = false
    timeoutHandler.removeCallbacksAndMessages(null)
    retryHandler.removeCallbacksAndMessages(null)
    synchronized(lock) {
      traceLog.clear()
    }
  }

  /**
   * A link in status 2 with no write channel counts as not connected. The connect and MTU paths
   * then retry instead of reporting success.
   */
  fun isConnected(bluetoothAddress: String): Boolean {
    val connected = bluetoothClient.getConnectStatus(bluetoothAddress) == 2 &&
      writeCharactersUUID != null &&
      writeServiceUUID != null
    return connected
  }

  /**
   * 在连接且写通道就绪后请求 MTU。
   */
  private fun negotiateMtu(bluetoothAddress: String) {
    TGLog.i(TAG, "[completeConnectionAfterMtuNegotiation] request MTU = $REQUESTED_MTU")
    // Runs only from onConnectResponse once the link and write channel are ready. Its result
    // always goes through onMtuResponse.
    bluetoothClient.requestMtu(bluetoothAddress, REQUESTED_MTU) { code, mtu ->
      onMtuResponse(this, bluetoothAddress, code, mtu)
    }
  }

  /**
   * Each request uses a 10-second connect timeout and a 10-second service discovery timeout. These
   * are separate from the overall timeout armed in connect(), which can cover several requests.
   */
  private fun connectInternal(bluetoothAddress: String) {
    TGLog.i(TAG, "[connectInternal] address = $bluetoothAddress")
    TGLog.i(TAG, "[connectInternal] connectStatus = ${bluetoothClient.getConnectStatus(bluetoothAddress)}  (STATE_CONNECTED = 2)")
    val options = BleConnectOptions.Builder()
      .setConnectTimeout(CONNECT_TIMEOUT_MS)
      .setServiceDiscoverTimeout(SERVICE_DISCOVER_TIMEOUT_MS)
      .build()
    bluetoothClient.connect(bluetoothAddress, options) { code, profile ->
      onConnectResponse(this, bluetoothAddress, code, profile)
    }
    TGLog.i(TAG, "[connectInternal] request ...")
  }

  /**
   * Starts a fresh attempt on this instance. destroy() cancels any earlier timeout and retries and
   * clears the old trace. The MTU is then reset, and active is set before the request so that its
   * response is not ignored.
   */
  fun connect(bluetoothAddress: String) {
    TGLog.i(TAG, "[connect] ...")
    TGLog.i(TAG, "[connect] |__ Address: $bluetoothAddress")
    TGLog.i(TAG, "[connect] |__ Service: $writeServiceUUID")
    TGLog.i(TAG, "[connect] |__ Characters: $writeCharactersUUID")
    TGLog.i(TAG, "[connect] |__ writeNoResponse: $writeNoResponse")
    TGLog.i(TAG, "[connect] |__ Notify Service: $notifyServiceUUID")
    TGLog.i(TAG, "[connect] |__ Notify Characters: $notifyCharactersUUID")
    TGLog.i(TAG, "[connect] |__ matchingWriteCharactersUUIDs: $matchingWriteCharactersUUIDs")
    destroy()

    negotiatedMtu = 23
    active = true
    // The overall timeout starts counting here and is cancelled only by destroy(), whether on
    // success, failure or a later connect().
    timeoutHandler.postDelayed({ onConnectTimeout(this, bluetoothAddress) }, timeout)

    connectInternal(bluetoothAddress)
  }
}
