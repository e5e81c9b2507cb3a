@file:JvmName("SizeExt")

package com.ixdevex.icam.core.common.ktx

/*
 * Kotlin forms of the conversions in SizeKt: dp values to pixels.
 */

fun getDp(dp: Int): Int = SizeKt.getDp(dp)

fun getDpf(dp: Int): Float = SizeKt.getDpf(dp)

@JvmName("toDp")
fun Int.getDp(): Int = SizeKt.getDp(this)

@JvmName("toDpf")
fun Int.getDpf(): Float = SizeKt.getDpf(this)

@JvmName("floatToDp")
fun Float.getDp(): Int = SizeKt.getDp(this)

@JvmName("floatToDpf")
fun Float.getDpf(): Float = SizeKt.getDpf(this)

val Int.dp: Int
    @JvmName("dpOf") get() = SizeKt.getDp(this)

val Int.dpf: Float
    @JvmName("dpfOf") get() = SizeKt.getDpf(this)
