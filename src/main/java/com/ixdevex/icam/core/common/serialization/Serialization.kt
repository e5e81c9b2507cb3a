package com.ixdevex.icam.core.common.serialization

import com.squareup.moshi.Types
import java.io.IOException
import java.lang.reflect.Type

/**
 * Base for JSON backends. The null-skip flag is held per instance, so changing it affects every
 * later call on that object.
 */
abstract class Serialization {

    /**
     * 是否跳过空字段
     */
    private var isNullSkip = false

    /**
     * Subclasses read this on each call rather than caching it.
     */
    fun isNullSkip() = isNullSkip

    /**
     * Returns this, so the flag can be set in a chain at creation, e.g.
     * MoshiSerialization().setNullSkip(true).
     */
    fun setNullSkip(isNullSkip: Boolean): Serialization {
        this.isNullSkip = isNullSkip
        return this
    }

    /**
     * 将 JsonString 解析为 T
     * @param json String
     * @param clazz Class<T>
     * @return T
     */
    abstract fun <T> fromJson(json: String, clazz: Class<T>): T

    /**
     * 将对象（T）转换成 JsonString
     * @param t T
     * @return String
     */
    abstract fun <T : Any> toJson(t: T): String

    /**
     * 将对象（T）转换成 JsonString
     * @param o T
     * @param typeOfT Type
     * @return String
     */
    abstract fun <T> toJson(o: T, typeOfT: Type): String

    /**
     * 将 JsonString 解析为 T
     * @param json String
     * @param typeOfT Type
     * @return T
     */
    @Throws(IOException::class)
    abstract fun <T> fromJson(json: String, typeOfT: Type): T

    /**
     * 将对象（T）转换成 JsonString
     * @param o T
     * @param rawType Type
     * @param typeArguments Array<out Type>
     * @return String
     */
    abstract fun <T> toJson(o: T, rawType: Type, vararg typeArguments: Type): String

    /**
     * 将 JsonString 解析为 T
     * @param json String
     * @param rawType Type
     * @param typeArguments Array<out Type>
     * @return T
     */
    abstract fun <T> fromJson(json: String, rawType: Type, vararg typeArguments: Type): T

    /**
     * 由 [rawType] 和 [typeArguments] 构造参数化类型,
     * 见 [com.squareup.moshi.Types.newParameterizedType]
     */
    internal fun getTypeOfT(rawType: Type, vararg typeArguments: Type): Type =
        Types.newParameterizedType(rawType, *typeArguments)
}
