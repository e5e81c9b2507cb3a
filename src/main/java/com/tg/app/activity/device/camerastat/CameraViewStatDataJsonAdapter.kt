/*
 * Converts CameraViewStatData to and from a JSON object with ten fixed keys, passing each key's
 * value to a child adapter that the Moshi instance supplies at construction. Reading matches keys
 * against one shared options table and records in a bit mask which fields arrived. It then builds
 * the object either through the normal constructor or, when some keys were absent, through a
 * defaults constructor that is found by reflection and cached in a volatile field. Writing emits
 * all ten keys in the same order the options table lists them.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CameraViewStatDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CameraViewStatData>() {
    /**
     * Key order here fixes the index that selectName returns, so the when branches 0 to 9 in
     * fromJson and each key's mask bit (1 shl index) depend on it; inserting a key shifts every
     * later branch and bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("baseInfo", "previewStart",
        "p2pConnect", "uiState", "passwordVerificationAttempts", "channelRecords",
        "previewResult", "previewSamples", "exitPreviewReport", "remarks")

    /**
     * Each child adapter is resolved once, when the adapter is constructed; emptySet means no
     * qualifier annotations, and the last argument names the property when Moshi reports a lookup
     * problem.
     */
    private val baseInfoAdapter: JsonAdapter<BaseInfo> = moshi.adapter(BaseInfo::class.java,
        emptySet(), "baseInfo")

    private val previewStartInfoAdapter: JsonAdapter<PreviewStartInfo> =
        moshi.adapter(PreviewStartInfo::class.java, emptySet(), "previewStart")

    private val connectStateAdapter: JsonAdapter<ConnectState> =
        moshi.adapter(ConnectState::class.java, emptySet(), "p2pConnect")

    private val uiStateAdapter: JsonAdapter<UiState> = moshi.adapter(UiState::class.java,
        emptySet(), "uiState")

    /**
     * Lists are described with Types.newParameterizedType so Moshi knows the element type and can
     * pick the element adapter.
     */
    private val mutableListOfPWVerificationInfoAdapter: JsonAdapter<MutableList<PWVerificationInfo>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java,
            PWVerificationInfo::class.java), emptySet(), "passwordVerificationAttempts")

    private val mutableListOfPreviewInstructionInfoAdapter: JsonAdapter<MutableList<PreviewInstructionInfo>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java,
            PreviewInstructionInfo::class.java), emptySet(), "channelRecords")

    /**
     * Only previewResult uses this String adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "previewResult")

    private val listOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "previewSamples")

    private val previewReportExitAdapter: JsonAdapter<PreviewReportExit> =
        moshi.adapter(PreviewReportExit::class.java, emptySet(), "exitPreviewReport")

    private val mutableListOfEventDataAdapter: JsonAdapter<MutableList<EventData>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, EventData::class.java),
            emptySet(), "remarks")

    /**
     * Caches the defaults constructor, which is looked up on the first read that lacks a key;
     * volatile so other threads see the stored value, and two simultaneous first reads may each
     * look it up.
     */
    @Volatile
    private var constructorRef: Constructor<CameraViewStatData>? = null

    /**
     * Pre-sizes the builder to 40 characters, the exact length of
     * GeneratedJsonAdapter(CameraViewStatData).
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("CameraViewStatData").append(')')
        }

    override fun fromJson(reader: JsonReader): CameraViewStatData {
        var baseInfo: BaseInfo? = null
        var previewStart: PreviewStartInfo? = null
        var connectState: ConnectState? = null
        var uiState: UiState? = null
        var passwordVerificationAttempts: MutableList<PWVerificationInfo>? = null
        var channelRecords: MutableList<PreviewInstructionInfo>? = null
        var previewResult: String? = null
        var previewSamples: List<String>? = null
        var exitPreviewReport: PreviewReportExit? = null
        var remarks: MutableList<EventData>? = null
        // Starts with all 32 bits set, and each key read clears its own bit, so a set bit among
        // the low ten means that key never appeared. Example: a JSON object holding only baseInfo
        // and remarks clears 0x1 and 0x200, leaving 0xfffffdfe.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their whole value, so extra fields
                    // never fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    baseInfo = baseInfoAdapter.fromJson(reader)
                    // An explicit JSON null for any of the ten keys throws here instead of falling
                    // back to a default. A key given twice is read twice, and the later value wins
                    // because its bit is already clear.
                    if (baseInfo == null) {
                        throw Util.unexpectedNull("baseInfo", "baseInfo", reader)
                    }
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    previewStart = previewStartInfoAdapter.fromJson(reader)
                    if (previewStart == null) {
                        throw Util.unexpectedNull("previewStart", "previewStart", reader)
                    }
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    connectState = connectStateAdapter.fromJson(reader)
                    if (connectState == null) {
                        throw Util.unexpectedNull("p2pConnect", "p2pConnect", reader)
                    }
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    uiState = uiStateAdapter.fromJson(reader)
                    if (uiState == null) {
                        throw Util.unexpectedNull("uiState", "uiState", reader)
                    }
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    passwordVerificationAttempts = mutableListOfPWVerificationInfoAdapter.fromJson(reader)
                    if (passwordVerificationAttempts == null) {
                        throw Util.unexpectedNull("passwordVerificationAttempts", "passwordVerificationAttempts", reader)
                    }
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    channelRecords = mutableListOfPreviewInstructionInfoAdapter.fromJson(reader)
                    if (channelRecords == null) {
                        throw Util.unexpectedNull("channelRecords", "channelRecords", reader)
                    }
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    previewResult = stringAdapter.fromJson(reader)
                    if (previewResult == null) {
                        throw Util.unexpectedNull("previewResult", "previewResult", reader)
                    }
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    previewSamples = listOfStringAdapter.fromJson(reader)
                    if (previewSamples == null) {
                        throw Util.unexpectedNull("previewSamples", "previewSamples", reader)
                    }
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    exitPreviewReport = previewReportExitAdapter.fromJson(reader)
                    if (exitPreviewReport == null) {
                        throw Util.unexpectedNull("exitPreviewReport", "exitPreviewReport", reader)
                    }
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    remarks = mutableListOfEventDataAdapter.fromJson(reader)
                    if (remarks == null) {
                        throw Util.unexpectedNull("remarks", "remarks", reader)
                    }
                    mask = mask and 0x200.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffc00 is -1 with only the low ten bits cleared, so equality holds exactly when all
        // ten keys were read; every local is then non-null and the casts below cannot fail.
        if (mask == 0xfffffc00.toInt()) {
            // All parameters present, we can just call the constructor.
            @Suppress("UNCHECKED_CAST")
            return CameraViewStatData(
                baseInfo = baseInfo as BaseInfo,
                previewStart = previewStart as PreviewStartInfo,
                p2pConnect = connectState as ConnectState,
                uiState = uiState as UiState,
                passwordVerificationAttempts = passwordVerificationAttempts as MutableList<PWVerificationInfo>,
                channelRecords = channelRecords as MutableList<PreviewInstructionInfo>,
                previewResult = previewResult as String,
                previewSamples = previewSamples as List<String>,
                exitPreviewReport = exitPreviewReport as PreviewReportExit,
                remarks = remarks as MutableList<EventData>
            )
        } else {
            // Looks up the synthetic constructor that Kotlin emits for default arguments: the ten
            // parameters, followed by an int bit mask and a DefaultConstructorMarker placeholder.
            val localConstructor: Constructor<CameraViewStatData> = this.constructorRef ?:
                CameraViewStatData::class.java.getDeclaredConstructor(BaseInfo::class.java,
                    PreviewStartInfo::class.java, ConnectState::class.java, UiState::class.java,
                    MutableList::class.java, MutableList::class.java, String::class.java,
                    List::class.java, PreviewReportExit::class.java, MutableList::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The mask is passed unchanged, and for each bit still set the constructor ignores the
            // null argument and uses that parameter's declared default. In the example above, bits
            // 0x2 through 0x100 stay set, so previewStart through exitPreviewReport, eight
            // parameters in all, take their defaults.
            return localConstructor.newInstance(
                baseInfo,
                previewStart,
                connectState,
                uiState,
                passwordVerificationAttempts,
                channelRecords,
                previewResult,
                previewSamples,
                exitPreviewReport,
                remarks,
                mask,
                null
            )
        }
    }

    /**
     * Rejects a null value with a NullPointerException; callers that need null output must wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: CameraViewStatData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes every key unconditionally, in the options order, so each emitted object carries
        // all ten keys.
        writer.beginObject()
        writer.name("baseInfo")
        baseInfoAdapter.toJson(writer, value.baseInfo)
        writer.name("previewStart")
        previewStartInfoAdapter.toJson(writer, value.previewStart)
        writer.name("p2pConnect")
        connectStateAdapter.toJson(writer, value.p2pConnect)
        writer.name("uiState")
        uiStateAdapter.toJson(writer, value.uiState)
        writer.name("passwordVerificationAttempts")
        mutableListOfPWVerificationInfoAdapter.toJson(writer, value.passwordVerificationAttempts)
        writer.name("channelRecords")
        mutableListOfPreviewInstructionInfoAdapter.toJson(writer, value.channelRecords)
        writer.name("previewResult")
        stringAdapter.toJson(writer, value.previewResult)
        writer.name("previewSamples")
        listOfStringAdapter.toJson(writer, value.previewSamples)
        writer.name("exitPreviewReport")
        previewReportExitAdapter.toJson(writer, value.exitPreviewReport)
        writer.name("remarks")
        mutableListOfEventDataAdapter.toJson(writer, value.remarks)
        writer.endObject()
    }
}
