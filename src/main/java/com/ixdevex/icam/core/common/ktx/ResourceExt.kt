package com.ixdevex.icam.core.common.ktx

import android.graphics.Color
import com.blankj.utilcode.util.StringUtils

/**
 * Receiver and property forms of the helpers in Resource.kt: `R.string.x.getResStr()`,
 * `R.string.x.resStr`, `R.string.x.resStr(arg)`, `"#RRGGBB".parseColor` and
 * `getParseColor("#RRGGBB")`.
 */
@JvmName("resStrExtension")
fun Int.getResStr(): String = StringUtils.getString(this)

@get:JvmName("resStrProperty")
val Int.resStr: String
    get() = StringUtils.getString(this)

@JvmName("resStrFormatted")
fun Int.resStr(vararg arg: Any): String = StringUtils.getString(this, *arg)

@get:JvmName("parseColorProperty")
val String.parseColor: Int
    get() = Color.parseColor(this)

@JvmName("parseColorOf")
fun getParseColor(color: String): Int = Color.parseColor(color)
