package com.ixdevex.icam.core.common.serialization.moshi

import com.ixdevex.icam.core.common.serialization.Serialization
import java.io.IOException
import java.lang.reflect.Type

class MoshiSerialization : Serialization() {

    /**
     * The Moshi instance is picked on every call, so a later setNullSkip applies to the next
     * conversion.
     */
    private fun getMoshi() = if (isNullSkip()) MoshiFactory.NULL_SKIP else MoshiFactory.ORDINARY

    /**
     * A JSON null literal makes Moshi return null, which !! turns into a NullPointerException.
     */
    override fun <T> fromJson(json: String, clazz: Class<T>) =
        getMoshi().adapter(clazz).fromJson(json)!!

    /**
     * The adapter comes from the runtime class, so type arguments of a generic value are not seen.
     */
    override fun <T : Any> toJson(t: T): String =
        getMoshi().adapter(t.javaClass).toJson(t)

    override fun <T> toJson(o: T, typeOfT: Type): String =
        getMoshi().adapter<T>(typeOfT).toJson(o)

    @Throws(IOException::class)
    override fun <T> fromJson(json: String, typeOfT: Type) =
        getMoshi().adapter<T>(typeOfT).fromJson(json)!!

    override fun <T> toJson(o: T, rawType: Type, vararg typeArguments: Type): String =
        getMoshi().adapter<T>(getTypeOfT(rawType, *typeArguments)).toJson(o)

    override fun <T> fromJson(json: String, rawType: Type, vararg typeArguments: Type): T =
        getMoshi().adapter<T>(getTypeOfT(rawType, *typeArguments)).fromJson(json)!!
}
