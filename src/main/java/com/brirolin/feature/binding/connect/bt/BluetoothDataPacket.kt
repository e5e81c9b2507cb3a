/*
 * Builds the byte packet sent to a device over BLE during binding and reads the command word from
 * the device's reply. The configuration text is parsed into the Wi-Fi name, password, user id and
 * token. encodeBindingContent packs these into a fixed 244-byte body, which is then prefixed with
 * an IOCtrl header carrying the request command. A reply is checked by reading its first two bytes
 * as a command and comparing that with the response command.
 */
package com.brirolin.feature.binding.connect.bt

import com.brirolin.feature.binding.prepare.DeviceBindingConfigurationParser
import com.tg.app.camera.IOCtrlHeaderMsg
import com.tg.app.camera.IOCtrlMsg
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog
import java.nio.ByteBuffer
import java.util.Arrays

/**
 * BLE 绑定数据包编解码器。
 * 使用 com.tg.app.camera.IOCtrlHeaderMsg（消息头）和
 * com.tg.app.camera.IOCtrlMsg（内容构建器）。
 */
object BluetoothDataPacket {

    private const val TAG = "BluetoothDataPacket"

    /** 绑定请求命令（10 进制 32774 = 16 进制 0x8006） */
    const val COMMAND_BLE_REQ = 32774

    /** 绑定响应命令（10 进制 32775 = 16 进制 0x8007） */
    const val COMMAND_BLE_RESP = 32775

    /**
     * 编码绑定内容。
     * 244 字节：wifiName(64) + wifiPassword(64) + userId(4) + bindToken(48) + reserved(64)
     */
    fun encodeBindingContent(
        wifiName: String,
        wifiPassword: String,
        userId: Int,
        bindToken: String
    ): ByteArray {
        // Layout by offset: name at 0-63, password at 64-127, user id at 128-131, token at
        // 132-179, and 180-243 left zero as reserved.
        val data = ByteArray(244)
        return try {
            val wifiNameBytes = wifiName.toByteArray(Charsets.UTF_8)
            val wifiNamePadded = ByteArray(64)
            // Text longer than 64 UTF-8 bytes is cut at 64. A name of exactly 64 bytes leaves no
            // trailing zero, and shorter ones are zero-padded.
            System.arraycopy(wifiNameBytes, 0, wifiNamePadded, 0, minOf(wifiNameBytes.size, 64))
            Arrays.fill(wifiNamePadded, minOf(wifiNameBytes.size, 64), 64, 0)
            System.arraycopy(wifiNamePadded, 0, data, 0, 64)

            val wifiPasswordBytes = wifiPassword.toByteArray(Charsets.UTF_8)
            val wifiPasswordPadded = ByteArray(64)
            System.arraycopy(wifiPasswordBytes, 0, wifiPasswordPadded, 0, minOf(wifiPasswordBytes.size, 64))
            Arrays.fill(wifiPasswordPadded, minOf(wifiPasswordBytes.size, 64), 64, 0)
            System.arraycopy(wifiPasswordPadded, 0, data, 64, 64)

            // Exactly 4 bytes are copied, so the returned array must hold at least 4, or arraycopy
            // throws into the catch below.
            val userIdBytes = Packet.intToByteArray_Little(userId)
            System.arraycopy(userIdBytes, 0, data, 128, 4)

            val bindTokenBytes = bindToken.toByteArray(Charsets.UTF_8)
            val bindTokenPadded = ByteArray(48)
            System.arraycopy(bindTokenBytes, 0, bindTokenPadded, 0, minOf(bindTokenBytes.size, 48))
            Arrays.fill(bindTokenPadded, minOf(bindTokenBytes.size, 48), 48, 0)
            System.arraycopy(bindTokenPadded, 0, data, 132, 48)

            TGLog.i(TAG, "[encodeBindingContent] 编码完成, 数据长度: ${data.size}")
            data
        } catch (e: Exception) {
            TGLog.e(TAG, "[encodeBindingContent] 编码失败: ${e.message}")
            data
        }
    }

    /**
     * 从绑定配置创建绑定数据包。
     */
    fun createBindingPacketFromConfiguration(bindingConfiguration: String): ByteArray {
        val wifiName = DeviceBindingConfigurationParser.bindWiFiName(bindingConfiguration)
        val wifiPassword = DeviceBindingConfigurationParser.bindWiFiPassword(bindingConfiguration)
        val userId = DeviceBindingConfigurationParser.bindUserId(bindingConfiguration).toInt()
        val bindToken = DeviceBindingConfigurationParser.bindToken(bindingConfiguration)

        // Token and password are logged only by their length.
        TGLog.i(TAG, "[createBindingPacketFromConfiguration] bindToken: ***(${bindToken.length})")
        TGLog.i(TAG, "[createBindingPacketFromConfiguration] wifiName: $wifiName")
        TGLog.i(TAG, "[createBindingPacketFromConfiguration] wifiPassword: ***(${wifiPassword.length})")
        TGLog.i(TAG, "[createBindingPacketFromConfiguration] userId: $userId")

        return createBindingPacket(wifiName, wifiPassword, userId, bindToken)
    }

    /**
     * 从 Wi-Fi 信息和绑定参数创建绑定数据包。
     */
    fun createBindingPacket(
        ssid: String,
        password: String,
        userId: Int,
        bindToken: String
    ): ByteArray {
        val bindingContent = encodeBindingContent(ssid, password, userId, bindToken)
        return wrapWithIOCtrlHeader(COMMAND_BLE_REQ, bindingContent)
    }

    /**
     * 检查通知数据是否是匹配的绑定响应包。
     */
    fun isValidResponse(data: ByteArray): Boolean {
        // Data that is too short or fails to parse yields null, and therefore false.
        val command = parseResponseCommand(data) ?: return false
        return command == COMMAND_BLE_RESP
    }

    /**
     * 解析绑定响应包中的命令字（按无符号 16 位读取）。
     */
    fun parseResponseCommand(data: ByteArray): Int? {
        return try {
            if (data.size < 2) {
                TGLog.e(TAG, "[parseResponseCommand] 数据长度不足: ${data.size}")
                return null
            }
            // Masking with 0xFFFF reads the value as unsigned, so bytes forming 0x8007 give 32775
            // instead of the signed short -32761, which lets the value match COMMAND_BLE_RESP.
            val command = Packet.byteArrayToShort_Little(data, 0).toInt() and 0xFFFF
            TGLog.i(TAG, "[parseResponseCommand] 解析命令: 0x${Integer.toString(command, 16)}")
            command
        } catch (e: Exception) {
            TGLog.e(TAG, "[parseResponseCommand] 解析失败: ${e.message}")
            null
        }
    }

    /**
     * 使用 IOCtrlMsg 和 IOCtrlHeaderMsg 封装内容。
     */
    private fun wrapWithIOCtrlHeader(command: Int, content: ByteArray): ByteArray {
        // The header is built from the message's own type and buffer size, so the length it
        // declares matches the body appended after it.
        val ctrlMsg = IOCtrlMsg(command, content)
        val header = IOCtrlHeaderMsg.parseContent(ctrlMsg.ioType, ctrlMsg.ioCtrlBufSize)

        // The buffer is sized to exactly header plus body, so array returns the whole backing
        // array with no unused tail.
        val totalLength = header.size + ctrlMsg.ioCtrlBufSize
        val buffer = ByteBuffer.allocate(totalLength)
        buffer.put(header)
        buffer.put(ctrlMsg.ioCtrlBuf)

        TGLog.i(TAG, "[wrapWithIOCtrlHeader] 封装完成, 总长度: $totalLength")
        return buffer.array()
    }
}
