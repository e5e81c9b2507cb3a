/*
 * Builds and parses the little-endian binary messages for a camera's pan-tilt preset points and
 * sends them through the device facade's instruct builder. Each public request first checks the
 * connection. If the device is offline, the callback gets an error with code -1 at once. Otherwise
 * the request is sent, and a companion parser decodes the reply and hands the result to the same
 * callback. PresetPoint.bytes encodes a point for its PresetType, and PresetPoint.fromBytes
 * decodes one; itemSizeOf gives the record width used to cut a reply into points. Reach events
 * from the camera go to one stored listener.
 */
package com.brirolin.core.universal.instructions

import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.CustomInputStream
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet.byteArrayToInt_Little
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.android.Packet.byteArrayToShort_Little
import com.tg.appcommon.android.Packet.intToByteArray_Little
import com.tg.appcommon.android.Packet.shortToByteArray_Little

/**
 * Motion preset instruction
 *
 */
class PresetInstruction internal constructor(private val deviceFacade: DeviceFacade) {

    /**
     * The device identifies a type by ordinal + 1 (BY_INDEX = 1 up to BY_POSITION_NO_NAME = 4), in
     * both sendUpdate and presetTypeFromValue, so reordering these constants changes the values on
     * the wire.
     */
    enum class PresetType {
        BY_INDEX, BY_POSITION, BY_INDEX_NO_NAME, BY_POSITION_NO_NAME;
    }

    /**
     * Built by parseAbilityResponse: max is the 16-bit value at offset 4 of the reply, and type
     * comes from the 16-bit value at offset 6.
     */
    data class Ability(val max: Int, val type: PresetType)

    /**
     * Which fields matter depends on type: index is used by all types, name only by BY_INDEX and
     * BY_POSITION, and coordinate only by the two position types; fromBytes leaves the unused ones
     * null.
     */
    data class PresetPoint(
        val type: PresetType,
        val index: Short?,
        val name: String?,
        val coordinate: Coordinate?
    ) {
        companion object {
            /**
             * Decodes one fixed-size record cut out by parseAllResponse. Every layout starts with
             * a 2-byte field that is read and discarded, then a 2-byte index, so the index always
             * comes from offsets 2 and 3. Because the index goes through toShort, values above
             * 32767 come out negative.
             */
            fun fromBytes(type: PresetType, byteArray: ByteArray): PresetPoint {
                when (type) {
                    PresetType.BY_INDEX -> {
                        val stream = CustomInputStream.InputStream(byteArray)
                        stream.getUShort()
                        val index = stream.getUShort().toShort()
                        val name = stream.getString(BY_INDEX_NAME_LEN)
                        return PresetPoint(type, index, name, null)
                    }
                    PresetType.BY_POSITION -> {
                        val stream = CustomInputStream.InputStream(byteArray)
                        stream.getUShort()
                        val index = stream.getUShort().toShort()
                        // The floats are read at fixed offsets 4, 8 and 12 of the record, not
                        // through the stream, so the stream must then skip those 12 bytes to reach
                        // the name.
                        val x = java.lang.Float.intBitsToFloat(byteArrayToInt_Little(byteArray, 4))
                        val y = java.lang.Float.intBitsToFloat(byteArrayToInt_Little(byteArray, 8))
                        val z = java.lang.Float.intBitsToFloat(byteArrayToInt_Little(byteArray, 12))
                        // Without this skip the 32-byte name would be read from the coordinate
                        // bytes.
                        stream.skip(12)
                        val name = stream.getString(BY_POSITION_NAME_LEN)
                        return PresetPoint(type, index, name, Coordinate(x, y, z))
                    }
                    PresetType.BY_INDEX_NO_NAME -> {
                        val stream = CustomInputStream.InputStream(byteArray)
                        stream.getUShort()
                        val index = stream.getUShort().toShort()
                        return PresetPoint(type, index, null, null)
                    }
                    PresetType.BY_POSITION_NO_NAME -> {
                        val stream = CustomInputStream.InputStream(byteArray)
                        stream.getUShort()
                        val index = stream.getUShort().toShort()
                        // Same coordinate offsets as BY_POSITION; no name follows, so nothing more
                        // is read.
                        val x = java.lang.Float.intBitsToFloat(byteArrayToInt_Little(byteArray, 4))
                        val y = java.lang.Float.intBitsToFloat(byteArrayToInt_Little(byteArray, 8))
                        val z = java.lang.Float.intBitsToFloat(byteArrayToInt_Little(byteArray, 12))
                        return PresetPoint(type, index, null, Coordinate(x, y, z))
                    }
                    else -> throw IllegalArgumentException("Unknown")
                }
            }
        }

        /**
         * Encodes this point in the same layout that fromBytes reads: 2 zero bytes, a 2-byte
         * little-endian index, then, depending on type, the position bytes and a 32-byte
         * zero-padded name. sendUpdate may overwrite the first 2 bytes with the delete flag.
         */
        fun bytes(): ByteArray {
            val nIndex: Short = index ?: 1
            // A null index passes this check because it is treated as 1 here; only an explicit
            // index of zero or below throws.
            if (nIndex <= 0) {
                throw IllegalArgumentException("index can not lower than 1")
            }
            val byteReserved2 = shortToByteArray_Little(0)
            // A null index is written as 0.
            val index = shortToByteArray_Little(this.index ?: 0)
            val x = coordinate?.x ?: 0f
            val y = coordinate?.y ?: 0f
            val z = coordinate?.z ?: 0f
            // The position bytes are built for every type, with missing coordinates as 0f, but
            // only the two position layouts copy them.
            val position = AVIOCTRLDEFs.Tcis_SetPtzPosReq.parseContent(x, y, z)
            // The name always takes exactly 32 bytes. A shorter name is followed by zero bytes,
            // and an empty or null name leaves all 32 bytes zero.
            val name = ByteArray(BY_INDEX_NAME_LEN)
            if (!TextUtils.isEmpty(this.name)) {
                // The name is encoded as UTF-8, so the limit counts bytes, not characters: eleven
                // 3-byte characters make 33 bytes and throw.
                val bytes = this.name?.toByteArray()
                val bytesLength = bytes?.size ?: 0
                if (bytesLength > BY_INDEX_NAME_LEN) {
                    throw IllegalArgumentException("The maximum bytes length of \"name\" is $BY_INDEX_NAME_LEN, which is $bytesLength")
                }
                System.arraycopy(bytes!!, 0, name, 0, bytesLength)
            }
            return when (type) {
                // Layout 2 + 2 + 32 = 36 bytes, matching itemSizeOf(BY_INDEX).
                PresetType.BY_INDEX -> {
                    val allBytes =
                        ByteArray(byteReserved2.size + index.size + BY_POSITION_NAME_LEN)
                    System.arraycopy(byteReserved2, 0, allBytes, 0, byteReserved2.size)
                    System.arraycopy(index, 0, allBytes, byteReserved2.size, index.size)
                    System.arraycopy(
                        name,
                        0,
                        allBytes,
                        byteReserved2.size + index.size,
                        BY_POSITION_NAME_LEN
                    )
                    allBytes
                }
                // The coordinate sits between the index and the name, at offset 4, which is where
                // fromBytes reads the floats.
                PresetType.BY_POSITION -> {
                    val allBytes =
                        ByteArray(byteReserved2.size + index.size + BY_POSITION_NAME_LEN + position.size)
                    System.arraycopy(byteReserved2, 0, allBytes, 0, byteReserved2.size)
                    System.arraycopy(index, 0, allBytes, byteReserved2.size, index.size)
                    System.arraycopy(
                        position,
                        0,
                        allBytes,
                        byteReserved2.size + index.size,
                        position.size
                    )
                    System.arraycopy(
                        name,
                        0,
                        allBytes,
                        byteReserved2.size + index.size + position.size,
                        BY_POSITION_NAME_LEN
                    )
                    allBytes
                }
                // Only the 4-byte header, the same width as itemSizeOf(BY_INDEX_NO_NAME).
                PresetType.BY_INDEX_NO_NAME -> {
                    val allBytes = ByteArray(byteReserved2.size + index.size)
                    System.arraycopy(byteReserved2, 0, allBytes, 0, byteReserved2.size)
                    System.arraycopy(index, 0, allBytes, byteReserved2.size, index.size)
                    allBytes
                }
                PresetType.BY_POSITION_NO_NAME -> {
                    val allBytes =
                        ByteArray(byteReserved2.size + index.size + position.size)
                    System.arraycopy(byteReserved2, 0, allBytes, 0, byteReserved2.size)
                    System.arraycopy(index, 0, allBytes, byteReserved2.size, index.size)
                    System.arraycopy(
                        position,
                        0,
                        allBytes,
                        byteReserved2.size + index.size,
                        position.size
                    )
                    allBytes
                }
                else -> throw java.lang.IllegalArgumentException("Unknown")
            }
        }
    }

    /**
     * array holds the points decoded from one reply; parseAllResponse always passes a list, which
     * is empty when the reported count is zero or less.
     */
    data class PresetPointResp(val type: PresetType, val array: MutableList<PresetPoint>?)

    /**
     * Get the supported maximum count and kind of [PresetType]
     *
     * @param consumer Callback
     */
    fun ability(consumer: Consumer<Resp<Ability>>) {
        /**
         * The request payload is the 4-byte little-endian integer 1, and the reply goes to
         * parseAbilityResponse.
         */
        TGLog.i(TAG, "[ability] ...")

        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(IOTYPE_USER_IPCAM_GET_PTZ_PRESET_TYPE_REQ)
                .data(intToByteArray_Little(mode_via_pre_defined_pos_by_name))
                .send { given ->
                    parseAbilityResponse(consumer, given)
                }

            TGLog.i(TAG, "[ability] Sent")
        } else {
            TGLog.i(TAG, "[ability] device not connected")
            // Offline errors are delivered straight from this call, not through the send callback.
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    /**
     * Get all preset points
     *
     * @param consumer Callback
     */
    fun all(consumer: Consumer<Resp<PresetPointResp>>) {
        TGLog.i(TAG, "[all] ")

        if (deviceFacade.connected()) {
            // Sends the integer 0 as a 4-byte payload; parseAllResponse gets this instance so it
            // can call the private itemSizeOf.
            deviceFacade.instruct
                .create(IOTYPE_USER_IPCAM_GET_PTZ_PRESET_POS_REQ)
                .data(intToByteArray_Little(presetCmdGetAllPresetPointInfo))
                .send { given ->
                    parseAllResponse(consumer, this, given)
                }

            TGLog.i(TAG, "[all] sent")
        } else {
            TGLog.i(TAG, "[all] device not connected")
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    /**
     * Add or modify preset point
     *
     * @param presetPoint Preset point bean
     * @param consumer    Callback
     */
    fun update(presetPoint: PresetPoint, consumer: Consumer<Ret>) {
        // Add and modify share one request; only the delete flag passed to sendUpdate differs.
        sendUpdate(false, presetPoint, consumer)
    }

    /**
     * Delete preset point
     *
     * @param presetPoint Preset point bean
     * @param consumer    Callback
     */
    fun delete(presetPoint: PresetPoint, consumer: Consumer<Ret>) {
        sendUpdate(true, presetPoint, consumer)
    }

    /**
     * Listen preset point reach event.
     *
     * @param listener Callback
     */
    fun setOnPresetPointReachedListener(listener: Consumer<Int>?) {
        TGLog.i(TAG, "[setOnPresetPointReachedListener] $listener")

        // A null listener is ignored, so the previous listener and frame callback stay in place;
        // there is no way to clear the listener through this method.
        if (listener != null) {
            this.presetPointReachedListener = listener
            // The frame callback reads the listener field at event time, so a later call with a
            // new listener takes effect. If cameraDoNotUseMe is null, the listener is still stored
            // but no callback is registered.
            deviceFacade.cameraDoNotUseMe?.setOnFrameType3ArriveCallback { index ->
                onPresetPointReached(this, index)
            }
        }

    }

    //  [Instruction]
    private fun sendUpdate(delete: Boolean, presetPoint: PresetPoint, consumer: Consumer<Ret>) {
        TGLog.i(TAG, "[update] ...")
        TGLog.i(TAG, "[update] delete = $delete")
        TGLog.i(TAG, "[update] presetPoint = $presetPoint")

        if (deviceFacade.connected()) {
            // 2bytes 预置点数目(n)
            val count = 1
            val countBytes = shortToByteArray_Little(count.toShort())
            val typeValue = presetPoint.type.ordinal + 1
            // bytes() can throw IllegalArgumentException for a bad index or a name that is too
            // long; that happens here, before anything is sent, and does not reach the consumer.
            val pointBytes = presetPoint.bytes()

            TGLog.i(TAG, "[update] count = $countBytes")
            TGLog.i(TAG, "[update] typeValue = $typeValue")

            if (delete) {
                // For a delete, the flag 0x0004 replaces the point's first 2 bytes, which bytes()
                // leaves zero, so the device reads that field as the point's flag.
                val deleteFlagBytes = shortToByteArray_Little(TCIS_PTZ_DELETE_PRESET_FLAG.toShort())

                TGLog.i(TAG, "[update][delete] deleteFlagBytes = ${deleteFlagBytes.contentToString()}")

                //  使用uPresetFlag来标记要删除的预置点
                System.arraycopy(deleteFlagBytes, 0, pointBytes, 0, deleteFlagBytes.size)
            }

            // 4 reserved bytes + 2 count bytes + 1 type byte + 1 reserved byte, followed by the
            // point.
            val data =
                ByteArray(4 + countBytes.size + 2 + pointBytes.size)

            val byteReserved1 = intToByteArray_Little(0)
            System.arraycopy(byteReserved1, 0, data, 0, byteReserved1.size)
            //  nPresetCount
            System.arraycopy(countBytes, 0, data, byteReserved1.size, countBytes.size)
            //  nPresetType
            data[byteReserved1.size + countBytes.size] = typeValue.toByte()
            //  reserved
            data[byteReserved1.size + countBytes.size + 1] = 0.toByte()
            //  pt
            System.arraycopy(
                pointBytes,
                0,
                data,
                byteReserved1.size + countBytes.size + 2,
                pointBytes.size
            )

            // The reply only signals success or failure; parseUpdateResponse reads no payload.
            deviceFacade.instruct.create(IOTYPE_USER_IPCAM_SET_PTZ_PRESET_REQ)
                .data(data)
                .send { given ->
                    parseUpdateResponse(consumer, given)
                }
            TGLog.i(TAG, "[update] Sent.")
        } else {
            TGLog.i(TAG, "[update] device not connected")
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    /**
     * Record width in bytes for one point in a GET reply: a 4-byte header plus a 32-byte name
     * and/or 12 bytes of coordinates. BY_INDEX = 36, BY_POSITION = 48, BY_INDEX_NO_NAME = 4,
     * BY_POSITION_NO_NAME = 16.
     */
    private fun itemSizeOf(presetType: PresetType) = when (presetType) {
        PresetType.BY_INDEX -> {
            4 + BY_INDEX_NAME_LEN
        }
        PresetType.BY_POSITION -> {
            4 + BY_POSITION_NAME_LEN + 12
        }
        PresetType.BY_INDEX_NO_NAME -> {
            4
        }
        PresetType.BY_POSITION_NO_NAME -> {
            4 + 12
        }
        else -> {
            throw IllegalArgumentException("Unknown")
        }
    }

    /**
     * Written only by setOnPresetPointReachedListener and read by onPresetPointReached; it stays
     * null until a non-null listener is set.
     */
    private var presetPointReachedListener: Consumer<Int>? = null

    companion object {

        const val TAG = "PresetInstruction_"

        private const val IOTYPE_USER_IPCAM_SET_PTZ_PRESET_REQ = 0x0454                //  新增/修改 预置点 请求
        private const val IOTYPE_USER_IPCAM_GET_PTZ_PRESET_TYPE_REQ = 0x0452           //  获取所有预置点类型
        private const val IOTYPE_USER_IPCAM_GET_PTZ_PRESET_POS_REQ = 0x0452            //  获取全部预置点 请求

        //  获取设备支持的预置点类型
        private const val mode_via_pre_defined_pos_by_name = 1

        /**  item , 预置点属性全部选择 */
        private const val presetCmdGetAllPresetPointInfo = 0

        /**
         * The GET reply header: a 2-byte count followed by a 2-byte type; records start right
         * after it.
         */
        const val HEADER_SIZE = 4
        private const val BY_INDEX_NAME_LEN = 32
        private const val BY_POSITION_NAME_LEN = 32

        /**
         * Written into the first 2 bytes of a point to mark it for deletion.
         */
        private const val TCIS_PTZ_DELETE_PRESET_FLAG = 0x0004

        /**
         * Response of [ability]
         */
        private fun parseAbilityResponse(consumer: Consumer<Resp<Ability>>, resp: Resp<out Any?>) {
            TGLog.i(TAG, "[ability][response] $resp")
            if (resp.success) {
                val dataSize = (resp.data as ByteArray?)?.size ?: 0
                TGLog.i(TAG, "[ability][response][success] dataSize = $dataSize")

                // The fields read below end at offset 12 (short at 4, short at 6, int at 8), so
                // shorter replies are rejected. The first 4 bytes are not read.
                if (dataSize >= 12) {

                    (resp.data as ByteArray?)?.let {
                        val max = byteArrayToShort_Little(it, 4)
                        val typeValue = byteArrayToShort_Little(it, 6)
                        // flag is only logged and takes no part in the result.
                        val flag = byteArrayToInt_Little(it, 8)

                        TGLog.i(TAG, "[ability][response] max = $max")
                        TGLog.i(TAG, "[ability][response] type = $typeValue")
                        TGLog.i(TAG, "[ability][response] flag = $flag")

                        // For example, 2 maps to BY_POSITION, and 0 or 5 map to null and produce
                        // an error response.
                        val presetType = typeValue.presetTypeFromValue()
                        if (presetType == null) {
                            val message = "device response with unknown preset type: $typeValue"
                            TGLog.e(TAG, "[ability][response][error] $message")
                            consumer.accept(Resp.error(-1, message))
                            return
                        } else {
                            TGLog.i(TAG, "[ability][response] presetType = $presetType")
                        }

                        val ability = Ability(max.toInt(), presetType)
                        TGLog.i(TAG, "[ability][response] success : $ability")
                        consumer.accept(Resp.success(ability))
                    }
                } else {
                    val message = "device response with illegal data size $dataSize"
                    TGLog.i(TAG, "[all][response][error] $message")
                    consumer.accept(Resp.error(-1, message))
                }
                // Returns whether parsing succeeded or not, so the generic error at the end only
                // covers replies where success is false.
                return
            }
            val errorResp =
                Resp.error<Ability>(resp.code ?: -1, resp.message ?: "Unknown Error")
            TGLog.i(TAG, "[ability][response][error] $errorResp")
            consumer.accept(errorResp)
        }

        /**
         * Response of [update]
         */
        private fun parseUpdateResponse(consumer: Consumer<Ret>, resp: Resp<out Any?>) {
            TGLog.i(TAG, "[update][response] $resp")
            if (resp.success) {
                consumer.accept(Ret.success())
                return
            }
            consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "Unknown Error"))
        }

        /**
         * Response of [all]
         */
        private fun parseAllResponse(
            consumer: Consumer<Resp<PresetPointResp>>,
            presetInstruction: PresetInstruction,
            resp: Resp<out Any?>
        ) {
            TGLog.i(TAG, "[all][response] $resp")

            if (resp.success) {
                val dataSize = (resp.data as ByteArray?)?.size ?: 0
                // Only the 4-byte header is required. A reply with just a header and a positive
                // count still succeeds, but with an empty list.
                if (dataSize >= HEADER_SIZE) {

                    (resp.data as ByteArray?)?.let {
                        val count = byteArrayToShort_Little(it, 0)
                        val typeValue = byteArrayToShort_Little(it, 2)

                        TGLog.i(TAG, "[all][response] bytes length = ${it.size}")
                        TGLog.i(TAG, "[all][response] count = $count")
                        TGLog.i(TAG, "[all][response] type = $typeValue")

                        val presetType = typeValue.presetTypeFromValue()
                        if (presetType == null) {
                            val message = "device response with unknown preset type: $typeValue"
                            TGLog.e(TAG, "[all][response][error] $message")
                            consumer.accept(Resp.error(-1, message))
                            return
                        }
                        val eachItemSize = presetInstruction.itemSizeOf(presetType)
                        TGLog.i(TAG, "[all][response] presetType = $presetType")
                        TGLog.i(TAG, "[all][response] eachItemSize = $eachItemSize")


                        val arrays = mutableListOf<PresetPoint>()
                        // The count only decides whether to parse. The number of records actually
                        // decoded depends on the reply length: with BY_INDEX and 76 bytes, records
                        // start at 4 and 40, giving two points whatever the count says.
                        if (count > 0) {
                            TGLog.i(TAG, "[all][response] convert bytes ...")

                            //  格式：HEADER_SIZE-based + item * N
                            for (position in HEADER_SIZE until it.size step eachItemSize) {
                                val destPosStart = position
                                val destPosEnd = position + eachItemSize
                                // A trailing fragment shorter than one record is dropped. For
                                // example, 80 bytes with 36-byte records: the third record would
                                // end at 112, so the loop stops after two.
                                if (destPosEnd > it.size) {
                                    TGLog.e(
                                        TAG,
                                        "[all][response] |__ position $destPosStart -> ${it.size - 1} (out of bounds)"
                                    )
                                    break
                                }
                                TGLog.i(
                                    TAG,
                                    "[all][response] |__ position $destPosStart -> ${destPosEnd - 1}"
                                )

                                val eachItemBytes = ByteArray(eachItemSize)
                                // Each record is copied into its own array, so fromBytes reads
                                // from offset 0 and its fixed offsets 4, 8 and 12 stay correct.
                                System.arraycopy(it, destPosStart, eachItemBytes, 0, eachItemSize)
                                val eachPoint = PresetPoint.fromBytes(presetType, eachItemBytes)
                                TGLog.i(TAG, "[all][response]   |__ item = $eachPoint")
                                arrays.add(eachPoint)
                            }
                        }

                        // Success is reported even when no records were decoded; the type is
                        // passed along so callers know which fields of each point are set.
                        consumer.accept(Resp.success(PresetPointResp(presetType, arrays)))
                    }
                } else {
                    val message = "device response with illegal data size $dataSize"
                    TGLog.i(TAG, "[all][response] $message")
                    consumer.accept(Resp.error(-1, message))
                }
                return
            }
            consumer.accept(
                Resp.error<PresetPointResp>(
                    resp.code ?: -1,
                    resp.message ?: "Unknown Error"
                )
            )
        }

        /**
         * Sits in the companion, so it takes the instance explicitly; if no listener was ever set,
         * the event is only logged.
         */
        private fun onPresetPointReached(presetInstruction: PresetInstruction, index: Int) {
            TGLog.i(TAG, "[On-Preset-Point-Reached] index = $index")

            presetInstruction.presetPointReachedListener?.accept(index)
        }
    }
}

/**
 * Maps a device type value to [PresetInstruction.PresetType]; values start at 1 (ordinal + 1).
 */
internal fun Short.presetTypeFromValue(): PresetInstruction.PresetType? {
    // Reverses ordinal + 1: a value of 1 gives index 0. Zero and negative values are rejected
    // here, and values above the enum size fall to null through getOrNull.
    if (this > 0) {
        return PresetInstruction.PresetType.values().getOrNull(this - 1)
    }
    return null
}
