/*
 * Converts EventData to and from a JSON object with ten keys: nine integer paging fields and an
 * events list. fromJson reads keys by their index in options, records which ones arrived in a bit
 * mask, and then calls either the primary constructor or a reflective defaults constructor. toJson
 * always writes all ten keys in a fixed order. Both directions share the int and list adapters,
 * and the reflective constructor is cached in a volatile field after the first lookup.
 */
package com.ixdevex.icam.data.devicemanage.event.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EventDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EventData>() {
    /**
     * selectName returns a position in this list, and each when branch and mask bit in fromJson
     * uses that same index, so reordering names here means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("first", "before",
            "current", "last", "next", "total_pages", "total_items", "limit", "offset", "events")

    /**
     * This one adapter serves all nine integer fields; the "first" argument is only a property
     * name and does not limit it to that key.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "first")

    private val listOfEventAdapter: JsonAdapter<List<Event>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Event::class.java),
                    emptySet(), "events")

    /**
     * Volatile makes a constructor stored by one thread visible to others; threads racing on the
     * first call may each look it up, and the last write stays.
     */
    @Volatile
    private var constructorRef: Constructor<EventData>? = null

    /**
     * The capacity 31 is exactly the length of "GeneratedJsonAdapter(EventData)".
     */
    override fun toString(): String = buildString (31) {
        append("GeneratedJsonAdapter(").append("EventData").append(')')
    }

    override fun fromJson(reader: JsonReader): EventData {
        // Starts with every bit set; each key read clears its bit, so any bit from 0 to 9 still
        // set marks a property left to its Kotlin default. Example: if only "first" and "events"
        // arrive, bits 0 and 9 are cleared and the other eight stay set.
        var mask0 = -1
        // These zeros are placeholders; the defaults constructor uses the declared default for any
        // property whose mask bit is still set.
        var first: Int? = 0
        var before: Int? = 0
        var current: Int? = 0
        var last: Int? = 0
        var next: Int? = 0
        var totalPages: Int? = 0
        var totalItems: Int? = 0
        var limit: Int? = 0
        var offset: Int? = 0
        var events: List<Event>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws instead of falling back to the default, so a
                    // present key must carry a real value.
                    first = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("first", "first",
                            reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    before = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("before",
                            "before", reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    current = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("current",
                            "current", reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    last = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("last", "last",
                            reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    next = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("next", "next",
                            reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    totalPages = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("totalPages", "total_pages", reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    totalItems = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("totalItems", "total_items", reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit",
                            "limit", reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    offset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset",
                            "offset", reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    events = listOfEventAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("events", "events", reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                -1 -> {
                    // Unknown keys are skipped along with their values so the reader stays
                    // positioned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All ten properties present: call the primary constructor directly
        return if (mask0 == 0xfffffc00.toInt()) {
            // Here every key was read: 0xfffffc00 is all ones with bits 0 to 9 cleared, so none of
            // the !! or cast checks can fail.
            EventData(first!!, before!!, current!!,
                    last!!, next!!, totalPages!!,
                    totalItems!!, limit!!, offset!!,
                    events as List<Event>)
        } else {
            // Missing properties: use the synthetic defaults constructor with the bit mask
            val localConstructor = constructorRef
                    ?: EventData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            List::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Stores the lookup so later partial objects reuse it; its parameter list
                        // must match EventData's properties in order, followed by the mask int and
                        // the marker.
                        constructorRef = it
                    }
            // The mask goes in the slot after the ten values, and null fills the marker parameter,
            // which only tells this constructor apart from others.
            localConstructor.newInstance(first, before,
                    current, last, next,
                    totalPages,
                    totalItems, limit, offset, events,
                    mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: EventData?) {
        // Callers that need null output must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All ten keys are written even if they were defaulted when read, so a round trip always
        // produces the full object.
        writer.beginObject()
        writer.name("first")
        intAdapter.toJson(writer, value.first)
        writer.name("before")
        intAdapter.toJson(writer, value.before)
        writer.name("current")
        intAdapter.toJson(writer, value.current)
        writer.name("last")
        intAdapter.toJson(writer, value.last)
        writer.name("next")
        intAdapter.toJson(writer, value.next)
        writer.name("total_pages")
        intAdapter.toJson(writer, value.totalPages)
        writer.name("total_items")
        intAdapter.toJson(writer, value.totalItems)
        writer.name("limit")
        intAdapter.toJson(writer, value.limit)
        writer.name("offset")
        intAdapter.toJson(writer, value.offset)
        writer.name("events")
        listOfEventAdapter.toJson(writer, value.events)
        writer.endObject()
    }
}
