/*
 * Reads and writes a device's motion detection area by sending numbered instructions through
 * DeviceFacade and converting between the data classes and little-endian byte payloads. The four
 * methods that send (current, currentVisible, update, updateVisible) each check connected() first;
 * if the device is not connected they report -1 "device not connected" to the consumer without
 * sending anything. Replies go to companion handlers that check the payload size and turn it into
 * a Resp or a Ret. onAreaResponse receives the instance so it can call the private parseRects and
 * parsePolygons. The write payload is a 14-byte header (area id, enable, type, sensitivity,
 * hasZone, excludeZone), then an optional rect block, then a polygon block.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.base.toolkit.readable
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.Packet.byteArrayToByte_Little
import com.tg.appcommon.android.Packet.byteArrayToInt_Little
import com.tg.appcommon.android.Packet.byteArrayToShort_Little
import com.tg.appcommon.android.Packet.intToByteArray_Little
import com.tg.appcommon.android.Packet.shortToByteArray_Little
import java.nio.ByteBuffer

/**
 * 设备移动侦测区域的读取与设置。
 */
class MotionDetectAreaInstruction(private val deviceFacade: DeviceFacade) {

    /**
     * enabled and sensitivity come first so onAreaResponse can build the object positionally. The
     * other fields keep their defaults (POLYCON and empty lists) unless the reply carries zone
     * bytes. A non-null rects list, even an empty one, makes packageMotionAreaDetectPolygons send
     * type 2.
     */
    data class MotionDetectArea(
        var enabled: Boolean = false,
        var sensitivity: Int = 0,
        var areaType: MotionaDetectAreaType = MotionaDetectAreaType.POLYCON,
        var hasZone: Boolean = false,
        var excludeZone: Boolean = false,
        var rects: MutableList<Rect>? = mutableListOf(),
        var polygons: MutableList<Polygon>? = mutableListOf()
    )

    /**
     * On the wire each rect is 16 bytes: four little-endian ints in the order left, top, width and
     * height.
     */
    data class Rect(
        var left: Int = 0,
        var top: Int = 0,
        var width: Int = 0,
        var height: Int = 0
    )

    /**
     * count, not points.size, is serialized and sizes the buffer in getPolygonsData, so the two
     * must agree. Each point takes 8 bytes.
     */
    data class Polygon(
        var count: Int = 0,
        var points: MutableList<Point>? = mutableListOf()
    )

    /**
     * Encoded as two little-endian ints, x then y.
     */
    data class Point(
        var x: Int = 0 ,
        var y: Int = 0
    )

    /**
     * value is written as a little-endian short at header bytes 6-7. On read only its low two bits
     * are matched, and 3 falls back to POLYCON.
     */
    enum class MotionaDetectAreaType(val value: Int) {
        RECTS(0), POLYCON(1), RECTSWITHPOLYGON(2)
    }

    /**
     * Queries with instruction 806 and an 8-byte zeroed payload, passing this instance so the
     * companion handler can use the private parsers.
     */
    fun current(consumer: Consumer<Resp<MotionDetectArea>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(806)
                .data(ByteArray(8))
                .send { resp ->
                    onAreaResponse(consumer, this, resp)
                }
            // Returning here keeps the not-connected error from also being reported after a send.
            return
        }
        consumer.accept(Resp.error(-1, "device not connected"))
    }

    /**
     * Queries visibility with instruction 828 and a single zero byte; onVisibleResponse accepts
     * only an 8-byte reply.
     */
    fun currentVisible(consumer: Consumer<Resp<Boolean>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(828)
                .data(ByteArray(1))
                .send { resp ->
                    onVisibleResponse(consumer, resp)
                }
            return
        }
        consumer.accept(Resp.error(-1, "device not connected"))
    }

    /**
     * Picks the encoder by areaType: RECTS sends the header and rects only, while POLYCON and
     * RECTSWITHPOLYGON send header, rect block and polygon block. The enum has three values, so
     * one branch always runs. The result comes from onSetResponse, which reads a 4-byte status.
     */
    fun update(detect: MotionDetectArea, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            var data = ByteArray(0)
            if (detect.areaType == MotionaDetectAreaType.RECTS) {
                data = packageRects(detect)
            }else if (detect.areaType == MotionaDetectAreaType.POLYCON || detect.areaType == MotionaDetectAreaType.RECTSWITHPOLYGON) {

                data = packageMotionAreaDetectPolygons(detect)
            }

            deviceFacade.instruct.create(804).data(data).send {resp->
                onSetResponse(consumer,resp)
            }

            return
        }
        consumer.accept(Ret.error(-1, "device not connected"))
    }

    /**
     * Sends instruction 826 with the payload from SMsgAVIoctrlSetAreaStateReq.parseContent;
     * onClearResponse reports success for any non-null reply without reading its bytes.
     */
    fun updateVisible(visible: Boolean,consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {

            deviceFacade.instruct.create(826).data(AVIOCTRLDEFs.SMsgAVIoctrlSetAreaStateReq.parseContent(visible)).send {resp->
                onClearResponse(consumer,resp)
            }

            return
        }
        consumer.accept(Ret.error(-1, "device not connected"))
    }
    //所有多边形的点数总和
    private fun totalPointCount(area: MotionDetectArea):Int{
        // Sums each polygon's declared count field, not the size of its points list. An empty
        // polygon list returns 0 early.
        var sum = 0
        if (area.polygons != null && area.polygons!!.isEmpty()) {
            return 0
        }
        for (index in area.polygons!!.indices) {
            val polygon = area.polygons!![index]
            if (polygon != null) {
                sum += polygon.count
            }
        }
        return sum
    }

    /**
     * The total is the rect block plus the polygon block plus the 14-byte header, which equals the
     * length of the packageRects output plus the polygon data.
     */
    fun packageMotionAreaDetectPolygons(detect: MotionDetectArea): ByteArray {

        var totalSize = 0
        // 有矩形时类型写为 2，否则写为 1
        var areaTypeValue = 1
        // The rect block is counted whenever the list is non-null, even if it is empty: 2 bytes
        // for a count of 0. This matches packageRects, so both sizes line up.
        if (detect.rects != null) {
            totalSize += 2 + detect.rects!!.size * 16
            areaTypeValue = 2
        }

        val polygonData = getPolygonsData(detect)
        if (polygonData != null) {
            totalSize += polygonData.size
        }
        // Example: one rect and one 4-point polygon give 18 + 38 + 14 = 70 bytes. packageRects
        // fills the first 32 and the polygon data the remaining 38.
        totalSize += 14

        val data = ByteArray(totalSize)

        // packageRects writes area.areaType.value into the header, and the step below overwrites
        // it. A POLYCON area with the default empty rects list therefore goes out as type 2 with a
        // rect count of 0.
        val rectsData = packageRects(detect)
        if (rectsData.isNotEmpty()) {

            var offset = 0
            System.arraycopy(rectsData, 0, data, offset, rectsData.size)
            offset += rectsData.size

            val typeBytes = Packet.shortToByteArray_Little(areaTypeValue.toShort())
            // Bytes 6-7 hold the type, after the 4-byte area id and the 2-byte enable.
            System.arraycopy(typeBytes, 0, data, 6, 2)

            // The polygon block goes straight after the rect data, at offset 32 in the one-rect
            // example.
            System.arraycopy(polygonData!!, 0, data, offset, polygonData.size)
        }
        return data
    }

    /**
     * Layout: a short polygon count, then for each polygon an int count followed by that many (x,
     * y) int pairs, all little-endian. Example: polygons of 3 and 4 points allocate 2 + 2*4 + 7*8
     * = 66 bytes.
     */
    fun getPolygonsData(detect: MotionDetectArea): ByteArray ?{
        val totalCount = totalPointCount(detect)

        //先看多边形幾何有幾個
        val counts = detect.polygons!!.size
        // Each points list must hold exactly count entries. ByteBuffer.put throws
        // BufferOverflowException past the capacity, and fewer points leave trailing zero bytes.
        val buffer = ByteBuffer.allocate(2 + counts * 4 + totalCount * 8)

        val counts_bytes = shortToByteArray_Little(counts.toShort())
        buffer.put(counts_bytes)
        for (polygon in detect.polygons!!) {
            val points = polygon.points
            val count = polygon.count

          val  countBytes = intToByteArray_Little(count)
            buffer.put(countBytes)
            points?.forEach {
                val x = intToByteArray_Little(it.x)
                val y = intToByteArray_Little(it.y)
                buffer.put(x)
                buffer.put(y)
            }
        }

        return buffer.array()
    }

    /**
     * Writes the header: int area id, short enable, short type, int sensitivity, byte hasZone,
     * byte excludeZone. If rects is non-null, a short count and 16 bytes per rect follow. Example:
     * two rects give 14 + 2 + 32 = 48 bytes.
     */
    private fun packageRects(area: MotionDetectArea): ByteArray {
        var rectsSize = 0
        if (area.rects != null) {
            rectsSize = 2 + area.rects!!.size * 16
        }
        val data = ByteBuffer.allocate(4 + 2 + 2 + 4 + 1 + 1 + rectsSize)

        // The area id is always written as 0.
        val areaId = intToByteArray_Little(0)
        val enable = shortToByteArray_Little((if (area.enabled) 1 else 0).toShort())
        val typeData = shortToByteArray_Little(area.areaType.value .toShort())
        val sensitivity = intToByteArray_Little(area.sensitivity)
        val hasZone: Byte = (if (area.hasZone) 1 else 0).toByte()
        val excludeZone: Byte = (if (area.excludeZone) 1 else 0).toByte()

        data.put(areaId)
        data.put(enable)
        data.put(typeData)
        data.put(sensitivity)
        data.put(hasZone)
        data.put(excludeZone)

        if (rectsSize > 0) {
            val rectCountData = shortToByteArray_Little(area.rects!!.size.toShort())
            data.put(rectCountData)
            for (i in area.rects!!.indices) {
                val rect = area.rects!![i]
                val pl = intToByteArray_Little(rect.left)
                val pt = intToByteArray_Little(rect.top)
                val pw = intToByteArray_Little(rect.width)
                val ph = intToByteArray_Little(rect.height)
                data.put(pl)
                data.put(pt)
                data.put(pw)
                data.put(ph)
            }
        }

        return data.array()
    }



    /**
     * The rect count at offset 14 is read only when hasZone is set; otherwise no rects are parsed.
     * Rect i starts at 16 + 16*i, and the loop stops at the first incomplete rect. Example: a
     * declared count of 3 in 50 bytes yields 2 rects, because the third would need 64 bytes.
     */
    private fun parseRects(data: ByteArray, hasZone: Boolean): ArrayList<Rect> {

        if (hasZone && data.size < 16) return ArrayList()
        val area_rect_count = if (hasZone)  byteArrayToShort_Little(data, 14).toInt() else 0
        val rects = ArrayList<Rect>()

        for ( i in 0 until area_rect_count) {
            val offset = 4 + 4 + 2 + 2 + 2 + 2 + i * 16
            if (data.size < offset + 16) break
            val x: Int = byteArrayToInt_Little(data, offset)
            val y: Int = byteArrayToInt_Little(data, offset + 4)
            val w: Int = byteArrayToInt_Little(data, offset + 8)
            val h: Int = byteArrayToInt_Little(data, offset + 12)

            val rect = Rect(x,y,w,h)
            rects.add(rect)

        }
        return rects
    }

    /**
     * Returns null when the count short does not fit, or when fewer than 12 bytes remain per
     * declared polygon (a 4-byte count plus at least one 8-byte point). Each polygon is an int
     * count followed by count point pairs.
     */
    private fun parsePolygons(data: ByteArray, hasZone: Boolean, offset_: Int): ArrayList<Polygon>? {
        var offset = offset_
        if (data.size < offset + 2) return null
        val areaPolygonCount = if (hasZone) byteArrayToShort_Little(data, offset).toInt() else 0
        offset += 2

        if (data.size - offset < areaPolygonCount * 12) return null

        val polygons = ArrayList<Polygon>()

        for (i in 0 until areaPolygonCount) {

            val points = mutableListOf<Point>()
            val polygon = Polygon()
            // A break returns the polygons parsed so far, not null.
            if (data.size - offset < 4) break
            polygon.count = byteArrayToInt_Little(data, offset)
            offset += 4

            // Parsing stops on a negative count or on a count needing more bytes than remain.
            // Dividing the remaining length by 8 avoids multiplying a large count.
            if (polygon.count < 0 || (data.size - offset) / 8 < polygon.count) break

            for ( index in 0 until polygon.count) {
                val x: Int = byteArrayToInt_Little(data, offset + index * 8)
                val y: Int = byteArrayToInt_Little(data, offset + index * 8 + 4)
                val point = Point(x,y)
                points?.add(point)
            }
            // Skipping past the points lands offset on the next polygon's count.
            offset += polygon.count * 8

            polygon.points = points
            polygons.add(polygon)
        }
        return polygons
    }

    companion object {

        const val TAG = "MotionDetectAreaInstruction_"

        /**
         * Only an 8-byte reply is accepted; visible is true when the byte at index 4 decodes to 1.
         * Failures pass through the device code and message, defaulting to -1 and "".
         */
        private fun onVisibleResponse(consumer: Consumer<Resp<Boolean>>, resp: Resp<*>) {
            if (resp.success) {
                val data = resp.data as ByteArray?
                if (data == null) {
                    consumer.accept(Resp.error(-1, "data null" ))
                } else if (data.size == 8) {
                    val visible = byteArrayToInt_Little(byteArrayOf(data[4]))
                    consumer.accept(Resp.success(visible == 1))
                } else {
                    consumer.accept(Resp.error(-1, "device response with illegal size" ))
                }
            } else {
                consumer.accept(Resp.error(resp.code ?:-1, resp.message ?:"" ))
            }
        }

        /**
         * Decodes the enable short at offset 4 (true only for 1), the type short at 6 and the
         * sensitivity int at 8. A reply of exactly 12 bytes still fails, because success needs the
         * hasZone byte at offset 12.
         */
        private fun onAreaResponse(consumer: Consumer<Resp<MotionDetectArea>>,  that: MotionDetectAreaInstruction,resp: Resp<*>) {
            if (resp.success) {
                val data = resp.data as ByteArray?
                if (data == null) {
                    consumer.accept(Resp.error(-1, "data null"))
                } else if (data.size >= 12) {
                    val areaEnable = byteArrayToShort_Little(data, 4)
                    val areaType = byteArrayToShort_Little(data, 6)
                    var enable = areaEnable.toInt() == 1
                    val sensitivity = byteArrayToInt_Little(data, 8)

                    val area = MotionDetectArea(enable,sensitivity)

                    if (data.size > 12) {

                        area.hasZone = byteArrayToByte_Little(data, 12) == 1.toByte()
                        // excludeZone stays false when byte 13 is absent.
                        area.excludeZone = data.size > 13 && byteArrayToByte_Little(data, 13) == 1.toByte()

                        // Masking with 3 keeps the low two bits; a value of 3 matches no branch
                        // and stays POLYCON.
                        val rawType = areaType.toInt() and 3
                        var type = MotionaDetectAreaType.POLYCON
                        if (rawType == MotionaDetectAreaType.RECTS.value) {
                            type = MotionaDetectAreaType.RECTS
                        } else if (rawType == MotionaDetectAreaType.POLYCON.value) {
                            type = MotionaDetectAreaType.POLYCON
                        } else if (rawType == MotionaDetectAreaType.RECTSWITHPOLYGON.value){
                            type = MotionaDetectAreaType.RECTSWITHPOLYGON
                        }

                        area.areaType = type
                        // Polygons start at 14 for POLYCON. For RECTSWITHPOLYGON they start after
                        // the rect count and the parsed rects, e.g. two rects give 14 + 2 + 32 =
                        // 48. Because the parsed size is used, truncated rects move the start.
                        var poly_start = 14

                        if (type == MotionaDetectAreaType.RECTS
                            || type == MotionaDetectAreaType.RECTSWITHPOLYGON) {

                            area.rects = that.parseRects(data, area.hasZone)

                            if (type == MotionaDetectAreaType.RECTSWITHPOLYGON) {
                                poly_start += 2 + area.rects!!.size * 16
                            }
                        }

                        if (type == MotionaDetectAreaType.POLYCON
                            || type == MotionaDetectAreaType.RECTSWITHPOLYGON) {

                            val  list = that.parsePolygons(data, area.hasZone, poly_start)
                            // A null from parsePolygons keeps the default empty list.
                            if (list != null) {
                                area.polygons = list
                            }
                        }

                        consumer.accept(Resp.success(area))
                    } else {
                        consumer.accept(Resp.error(-1, "device response with illegal size: ${data.readable()}"))
                    }
                }else {
                    consumer.accept(Resp.error(-1, "device response with illegal size: ${data.readable()}" ))
                }

            } else {
                consumer.accept(Resp.error(resp.code ?:-1, resp.message ?:"" ))
            }
        }

        /**
         * Needs at least 4 bytes. A first little-endian int of 0 means success; any other value
         * reports "device setting failed".
         */
        private fun onSetResponse(consumer: Consumer<Ret>,resp: Resp<*>) {
            if (resp.success) {
                val data = resp.data as ByteArray?
                if (data == null) {
                    consumer.accept(Ret.error(-1, "data null" ))
                } else if (data.size >= 4) {
                    val flag = byteArrayToInt_Little(data, 0)
                    if (flag == 0) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(-1, "device setting failed."))
                    }

                } else {
                    consumer.accept(Ret.error(-1, "device response with illegal size"))
                }
            } else {
                consumer.accept(Ret.error(resp.code ?:-1, resp.message ?:"" ))
            }
        }



        /**
         * Only checks that the reply data is non-null; its contents are not inspected.
         */
        private fun onClearResponse(consumer: Consumer<Ret>,resp: Resp<*>) {
            if (resp.success) {
                if (resp.data != null) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(-1, "data null"))
                }
            } else {
                consumer.accept(Ret.error(resp.code ?:-1, resp.message ?:"" ))
            }
        }
    }
}
