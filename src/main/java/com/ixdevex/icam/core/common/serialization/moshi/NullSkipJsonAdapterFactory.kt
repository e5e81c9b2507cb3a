package com.ixdevex.icam.core.common.serialization.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.NullSkipJsonReader
import java.lang.reflect.Type

/**
 * 需要放在 KotlinJsonAdapterFactory 之前
 */
class NullSkipJsonAdapterFactory : JsonAdapter.Factory {
    /**
     * The next adapter is fetched before the annotation check, so the lookup runs even when this
     * returns null.
     */
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // next adapter
        val delegate = moshi.nextAdapter<Any>(this, type, annotations)
        // 注解不为空 返回 null
        if (annotations.isNotEmpty()) {
            return null
        }
        // 常规类型直接返回
        return when (type) {
            // Primitives and String get the plain delegate without a wrapper.
            Boolean::class.javaPrimitiveType,
            Byte::class.javaPrimitiveType,
            Char::class.javaPrimitiveType,
            Double::class.javaPrimitiveType,
            Float::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Long::class.javaPrimitiveType,
            Short::class.javaPrimitiveType,
            String::class.java -> delegate
            else -> object : JsonAdapter<Any>() {
                override fun fromJson(reader: JsonReader): Any? {
                    // Only a JSON object is read through NullSkipJsonReader; arrays, scalars and
                    // null are read as they are.
                    return if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                        delegate.fromJson(NullSkipJsonReader(reader))
                    } else {
                        delegate.fromJson(reader)
                    }
                }

                // Writing is unchanged; null skipping applies only when reading.
                override fun toJson(writer: JsonWriter, value: Any?) {
                    delegate.toJson(writer, value)
                }
            }

        }
    }
}
