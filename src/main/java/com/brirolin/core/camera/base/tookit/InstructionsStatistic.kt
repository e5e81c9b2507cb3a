/*
 * Turns device instruction traffic into readable debug events on ConsoleEvents. receive and sent
 * queue one message per instruction, while translateResponseId returns its text to the caller
 * instead. All three rely on translateId, which renders an ID as zero-padded hex plus a name and
 * folds odd IDs onto the even ID just below. Exceptions while parsing or formatting are swallowed
 * in receive and sent, and translateResponseId then falls back to the bare translated ID.
 */
package com.brirolin.core.camera.base.tookit

import com.alibaba.fastjson.JSON
import com.welveto.custom.base.DeviceFeatureSettings
import com.brirolin.base.toolkit.readable
import com.tg.app.camera.AVIOCTRLDEFs

/**
 * 指令统计.
 */
object InstructionsStatistic {

  /**
   * Picks the message by instruction ID. For 0x8025 the payload is parsed as JSON into a
   * feature-settings response, and its feature and setting parts are queued as two separate
   * events. For 1 the payload is read as an error response and its cmd is appended. Otherwise only
   * the payload length is appended, and only when it is positive. A null payload makes the 0x8025
   * branch do nothing.
   */
  @JvmStatic
  fun receive(deviceId: String, instructionId: Int, payload: ByteArray?) {
    try {
      when (instructionId) {
        // 设备能力集响应
        0x8025 -> payload?.let {
          val respSetting =
            JSON.parseObject<DeviceFeatureSettings.DeviceFeatureSettingsResp>(it, DeviceFeatureSettings.DeviceFeatureSettingsResp::class.java)
          ConsoleEvents.enqueue(
            ConsoleEvents.Level.DEBUG,
            deviceId,
            "query-device-feature",
            "${respSetting?.feature}"
          )

          ConsoleEvents.enqueue(
            ConsoleEvents.Level.DEBUG,
            deviceId,
            "query-device-setting",
            "${respSetting?.setting}"
          )
        }

        // 通用响应结构
        1 -> {
          ConsoleEvents.enqueue(
            level = ConsoleEvents.Level.DEBUG,
            tag = "instruction-received",
            deviceId = deviceId,
            message = buildString {
              append(translateId(instructionId))
              // If reading the payload throws, the catch below drops this event without any trace.
              val respErr = AVIOCTRLDEFs.Tcis_ErrorResp(payload)
              append(", ${respErr.cmd}")
            })
        }

        else -> {
          ConsoleEvents.enqueue(
            level = ConsoleEvents.Level.DEBUG,
            tag = "instruction-received",
            deviceId = deviceId,
            message = buildString {
              append(translateId(instructionId))
              val size = payload?.size ?: 0
              if (size > 0) {
                append(", 数据长度 ${payload?.size} 字节")
              }
            })
        }
      }


    } catch (e: Throwable) {
    }
  }

  /**
   * Logs an outgoing instruction by its translated ID. A non-empty payload is added in the form
   * produced by readable(); an empty or null payload adds nothing.
   */
  @JvmStatic
  fun sent(deviceId: String, instructionId: Int, payload: ByteArray?) {
    try {
      ConsoleEvents.enqueue(
        level = ConsoleEvents.Level.DEBUG,
        tag = "instruction-sent",
        deviceId = deviceId,
        message = buildString {
          append(translateId(instructionId))
          val size = payload?.size ?: 0
          if (size > 0) {
            append(", ")
            append(payload?.readable())
          }
        })
    } catch (e: Throwable) {
    }
  }

  /**
   * For the generic response 1, the payload's cmd is itself passed through translateId so the
   * original request is named, and err is appended as the raw result value.
   */
  @JvmStatic
  fun translateResponseId(deviceId: String, instructionId: Int, payload: ByteArray?) = try {
    when (instructionId) {
      1 -> buildString {
        append("通用响应结构，")
        val respErr = AVIOCTRLDEFs.Tcis_ErrorResp(payload)
        append("原始指令 ID ${translateId(respErr.cmd)}, ")
        append("操作结果为 ${respErr.err}")
      }


      else -> translateId(instructionId)
    }
  } catch (e: Throwable) {
    // A payload that cannot be read still yields the plain translation, so callers always get text
    // back.
    translateId(instructionId)
  }

  /**
   * Example: 0x31B is odd, so it is looked up as 0x31A and yields "0X031B | 控制录像回放". 0x1FF matches
   * the exact list first and gives "0X01FF | 开始获取实时视频流".
   */
  fun translateId(id: Int): String {
    // Padding only widens short values: 0x1 becomes 0X0001, while 0x8025 stays 0X8025.
    val idHex = "0X" + id.toString(16).padStart(4, '0').uppercase()

    // Exact IDs are matched before folding, so a listed odd ID such as 0x301 keeps its own name
    // instead of being looked up as 0x300.
    val name = when (id) {
      0x1FF -> "开始获取实时视频流"
      0x2FF -> "停止获取实时视频流"
      0x300 -> "开始获取实时音频流"
      0x301 -> "停止获取实时音频流"
      0x350 -> "开始对讲"
      0x351 -> "停止对讲"
      0x1001 -> "控制云台"

      // 其余指令的请求与响应按偶数 ID 归类
      else -> when (if (id % 2 != 0) id - 1 else id) {
        0x310 -> "设置录像模式"
        0x312 -> "查询录像设置"
        0x314 -> "设置缩时录影"
        0x316 -> "获取缩时录影"
        0x31A -> "控制录像回放"
        0x320 -> "设置清晰度"
        0x324 -> "设置移动侦测"
        0x326 -> "查询移动侦测"
        0x330 -> "获取设备信息"
        0x332 -> "开始对讲"
        0x336 -> "通知不用继续保持唤醒"
        0x338 -> "通知保持唤醒"
        0x340 -> "获取WiFi列表"
        0x344 -> "获取网络信息"
        0x370 -> "更新画面模式"
        0x372 -> "查询画面模式"
        0x380 -> "格式化SD卡"
        0x408 -> "设置云台位置"
        0x42A -> "配置唤醒时长"
        0x42C -> "查询唤醒时长"
        0x1000 -> "控制云台"
        0x8000 -> "查询录像列表"
        0x8002 -> "校验设备密码"
        0x8006 -> "更新设备WiFi"
        0x8010 -> "通知设备重启"
        0x8012 -> "查询灯光模式"
        0x8014 -> "设置灯光模式"
        0x8016 -> "查询夜视设置"
        0x8018 -> "更新夜视设置"
        0x8024 -> "查询设备能力集"
        else -> "未知指令"
      }
    }

    return "$idHex | $name"
  }


}
