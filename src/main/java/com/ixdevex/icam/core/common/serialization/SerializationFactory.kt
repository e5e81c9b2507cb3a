package com.ixdevex.icam.core.common.serialization

import com.ixdevex.icam.core.common.serialization.moshi.MoshiSerialization
import java.io.IOException
import java.lang.reflect.Type

/**
 * These extensions all delegate to whatever SerializationFactory.get() returns.
 */
fun <T> String.fromJson(clazz: Class<T>) = SerializationFactory.get().fromJson(this, clazz)

/**
 * No Type is passed, so generic arguments of the receiver cannot reach the serializer; use the
 * Type overloads.
 */
fun Any.toJson() = SerializationFactory.get().toJson(this)

@Throws(IOException::class)
fun <T> String.fromJson(typeOfT: Type) = SerializationFactory.get().fromJson<T>(this, typeOfT)

fun Any.toJson(typeOfT: Type) = SerializationFactory.get().toJson(this, typeOfT)

fun <T> String.fromJson(rawType: Type, vararg typeArguments: Type) =
    SerializationFactory.get().fromJson<T>(this, rawType, *typeArguments)

fun Any.toJson(rawType: Type, vararg typeArguments: Type) =
    SerializationFactory.get().toJson(this, rawType, *typeArguments)

/**
 * The JSON backend of the extensions above: Moshi, without null skipping.
 */
object SerializationFactory {
    private val serialization: Serialization by lazy { MoshiSerialization() }

    fun get(): Serialization = serialization
}
