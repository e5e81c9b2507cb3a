/*
 * Drives a camera lens's zoom by sending device instructions: it reads the current position, sets
 * an absolute position, and starts or stops continuous movement. Each public method builds an
 * instruction from the facade's instruct factory, attaches a payload and sends it with a callback
 * into one of the companion's handlers. The handlers turn the raw Resp into a Resp<Float?> or Ret
 * for the caller's consumer. On failure they copy the code and message, falling back to -1 and
 * "unknown error". current and update reply at once with an error when the facade reports no
 * connection.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.camera.CameraHelper
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

/**
 * 变焦指令处理类
 *
 * 提供以下功能：
 * - current: 获取当前变焦位置（0-1）
 * - update: 更新变焦位置（传入 0-1 的缩放比例）
 * - zoomInContinuous: 镜头拉近（连续移动）
 * - zoomOutContinuous: 镜头拉远（连续移动）
 * - zoomStop: 停止镜头移动
 */
class ZoomInstruction(private val deviceFacade: DeviceFacade) {

  /**
   * The handlers depend only on their arguments, so each can be driven with a hand-built Resp and
   * needs no device.
   */
  companion object {
    private const val TAG = "ZoomDemo"

    /**
     * 处理获取当前变焦位置的响应
     */
    @JvmStatic
    internal fun handleCurrentResponse(
      index: Int,
      consumer: Consumer<Resp<Float?>>,
      resp: Resp<*>
    ) {
      TGLog.i(TAG, "[zoom-current][response] cameraIndex=$index, resp=$resp")
      if (resp.success) {
        // A null payload counts as length 0 and takes the size-error branch. Otherwise bytes 8 to
        // 11 are read as a little-endian int and reinterpreted as float bits: bytes 00 00 00 3F
        // give 0.5.
        val previewLen = (resp.data as ByteArray?)?.size ?: 0

        // 检查响应数据大小是否至少为 12 字节
        if (previewLen >= 12) {
          // 从位置 8 偏移量读取浮点值
          val position =
            java.lang.Float.intBitsToFloat(
              Packet.byteArrayToInt_Little(
                resp.data as ByteArray, 8
              )
            )
          // This logs the raw reading before range handling, so a value such as 1.5 appears here
          // even though the consumer receives 0.
          TGLog.i(TAG, "[zoom-current][response] cameraIndex=$index, position=$position")
          // 超出 0-1 范围的位置按 0 处理
          val normalizedPosition = if (position < 0 || position > 1) 0f else position
          // Out-of-range values are replaced, not clamped: a raw 1.5 or -0.2 both reach the
          // consumer as 0, while 0.75 passes through unchanged.
          consumer.accept(Resp.success(normalizedPosition))
        } else {
          // Any shorter payload, including an empty one, reports code -1 with the actual length,
          // e.g. "actual 8".
          val errMsg = "response size illegal: expected at least 12 bytes, actual $previewLen"
          TGLog.i(TAG, "[zoom-current][response] cameraIndex=$index, $errMsg")
          consumer.accept(Resp.error(-1, errMsg))
        }
      } else {
        // 请求失败
        consumer.accept(
          Resp.error(
            resp.code ?: -1, resp.message ?: "unknown error"
          )
        )
      }
    }

    /**
     * 处理更新变焦位置的响应
     */
    @JvmStatic
    internal fun handleUpdateResponse(
      index: Int, value: Float, consumer: Consumer<Ret>, resp: Resp<*>
    ) {
      TGLog.i(TAG, "[zoom-update][response] cameraIndex=$index, position=$value, resp=$resp")
      if (resp.success) {
        // Success carries no data; the position argument is used only for logging.
        consumer.accept(Ret.success())
      } else {
        // 请求失败
        consumer.accept(
          Ret.error(
            resp.code ?: -1, resp.message ?: "unknown error"
          )
        )
      }
    }

    /**
     * 处理连续移动的响应
     */
    @JvmStatic
    internal fun handleContinuousResponse(
      index: Int, ptzCmd: Byte, consumer: Consumer<Ret>, resp: Resp<*>
    ) {
      TGLog.i(TAG, "[zoom-continuous][response] cameraIndex=$index, control=$ptzCmd, resp=$resp")
      if (resp.success) {
        consumer.accept(Ret.success())
      } else {
        // 请求失败
        consumer.accept(
          Ret.error(
            resp.code ?: -1, resp.message ?: "unknown error"
          )
        )
      }
    }
  }

  /**
   * 获取当前变焦位置
   *
   * 返回的 Float 范围为 0-1，超出范围的值按 0 返回
   *
   * @param index 镜头索引，默认为 0
   * @param consumer 回调结果
   */
  fun current(index: Int = 0, consumer: Consumer<Resp<Float?>>) {
    if (deviceFacade.connected()) {
      // 使用 Packet 将镜头索引转换为 4 字节小端序数组
      val indexBytes = ByteArray(4)
      System.arraycopy(Packet.intToByteArray_Little(index), 0, indexBytes, 0, 4)

      // 创建 IO 类型 1034 的指令并发送
      val builder = deviceFacade.instruct.create(1034)
      // The payload is the lens index as four little-endian bytes, so index 1 is sent as 01 00 00
      // 00.
      builder.data(Packet.intToByteArray_Little(index))
      // Length checks and range handling of the reply happen in handleCurrentResponse, not here.
      builder.send<ByteArray> { resp -> handleCurrentResponse(index, consumer, resp) }

      TGLog.i(TAG, "[zoom-current][sent] cameraIndex=$index")
    } else {
      // 设备未连接
      consumer.accept(Resp.error(-1, "device not connected"))
      TGLog.i(
        TAG, "[zoom-current][skipped] cameraIndex=$index, reason=device not connected"
      )
    }
  }

  /**
   * 更新变焦位置
   *
   * @param zoomPct 变焦位置，范围 0.0 ~ 1.0，超出范围的值会被截断
   * @param index 镜头索引，默认为 0
   * @param consumer 回调结果
   */
  fun update(zoomPct: Float, index: Int = 0, consumer: Consumer<Ret>) {
    TGLog.i(TAG, "[zoom-update][request] cameraIndex=$index, position=$zoomPct")
    // Input is clamped rather than rejected: -0.3 becomes 0 and 1.4 becomes 1. The clamped value
    // is what gets sent and what the handler receives.
    var position = zoomPct
    
    // 规范化位置到 0-1 范围
    if (position < 0) {
      position = 0f
    }
    if (position > 1) {
      position = 1f
    }
    TGLog.i(TAG, "[zoom-update][normalized] cameraIndex=$index, position=$position")

    // The payload passes -1 in the first two float slots of Tcis_SetPtzPosReq.parseContent, the
    // clamped zoom in the third, then the lens index and 1.
    if (deviceFacade.connected()) {
      // 发送 IO 类型 1032 的设置 PTZ 位置请求
      deviceFacade.instruct.create(1032)
        .ignoreResponse()
        .data(AVIOCTRLDEFs.Tcis_SetPtzPosReq.parseContent(
          -1f,
          -1f,
          position,
          index,
          1
        ))
        .send<ByteArray> { resp -> handleUpdateResponse(index, position, consumer, resp) }

      TGLog.i(TAG, "[zoom-update][sent] cameraIndex=$index, position=$position")
    } else {
      // 设备未连接
      consumer.accept(Ret.error(-1, "device not connected"))
      TGLog.i(
        TAG, "[zoom-update][skipped] cameraIndex=$index, position=$position, reason=device not connected"
      )
    }
  }

  /**
   * 镜头拉近（连续移动）
   *
   * 发送控制值 23，镜头持续向拉近方向移动
   *
   * @param index 镜头索引，默认为 0
   * @param consumer 回调结果
   */
  fun zoomInContinuous(index: Int = 0, consumer: Consumer<Ret>) {
    // All three continuous commands share sendContinuousCommand and differ only in the control
    // value.
    sendContinuousCommand(23, index, consumer)
  }

  /**
   * 镜头拉远（连续移动）
   *
   * 发送控制值 24，镜头持续向拉远方向移动
   *
   * @param index 镜头索引，默认为 0
   * @param consumer 回调结果
   */
  fun zoomOutContinuous(index: Int = 0, consumer: Consumer<Ret>) {
    sendContinuousCommand(24, index, consumer)
  }

  /**
   * 停止镜头移动
   *
   * 发送控制值 0，停止镜头移动
   *
   * @param index 镜头索引，默认为 0
   * @param consumer 回调结果
   */
  fun zoomStop(index: Int = 0, consumer: Consumer<Ret>) {
    // Stopping uses the same instruction type and payload layout as the moves, with only the
    // control byte changed.
    sendContinuousCommand(0, index, consumer)
  }

  /**
   * 发送连续移动命令
   *
   * @param ptzCmd PTZ 命令值
   * @param index 镜头索引，默认为 0
   * @param consumer 回调结果
   */
  private fun sendContinuousCommand(ptzCmd: Int, index: Int = 0, consumer: Consumer<Ret>) {
    TGLog.i(TAG, "[zoom-continuous][request] cameraIndex=$index, control=$ptzCmd")
    // toByte keeps the low 8 bits, and the control values used here (0, 23, 24) fit unchanged.
    val ptzCmdByte = ptzCmd.toByte()

    // 发送 IO 类型 0x1001 的连续移动命令
    val builder = deviceFacade.instruct.create(CameraHelper.IOTYPE_USER_IPCAM_PTZ_COMMAND)
    builder.ignoreResponse()
    // Only the first byte (the command) and the last (the lens index) vary; this class always
    // sends the four middle bytes as zero. Indexes 0 to 127 pass unchanged because toByte keeps
    // only the low 8 bits.
    builder.data(
      AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
        ptzCmdByte,
        0.toByte(),
        0.toByte(),
        0.toByte(),
        0.toByte(),
        index.toByte()
      )
    )
    // The handler receives the byte form of the command, which is what it logs as control.
    builder.send<ByteArray> { resp -> handleContinuousResponse(index, ptzCmdByte, consumer, resp) }

    TGLog.i(TAG, "[zoom-continuous][sent] cameraIndex=$index, control=$ptzCmdByte")
  }
}
