package com.ixdevex.icam.core.common.ktx

/**
 * Kotlin forms of the dp helpers in [SizeKt]: `10.dp`, `10.dpf`, `10.getDp()`, `getDp(10)`,
 * `10.getDpf()` and `getDpf(10)` all give the pixels of a dp count, whole pixels as in [SizeKt].
 */
@get:JvmName("dpProperty")
val Int.dp: Int
    get() = SizeKt.getDp(this)

@get:JvmName("dpfProperty")
val Int.dpf: Float
    get() = SizeKt.getDpf(this)

@JvmName("dpExtension")
fun Int.getDp(): Int = SizeKt.getDp(this)

@JvmName("dpfExtension")
fun Int.getDpf(): Float = SizeKt.getDpf(this)

@JvmName("dpOf")
fun getDp(dp: Int): Int = SizeKt.getDp(dp)

@JvmName("dpfOf")
fun getDpf(dp: Int): Float = SizeKt.getDpf(dp)
