/*
 * Reads colors, strings and arrays from the app's resources through utilcode helpers, and parses
 * color strings into Int values.
 */
package com.tg.ad.core.common.ktx

import android.graphics.Color
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils

/**
 * 获取颜色资源（返回 Int 色值）
 */
fun getResColor(resId: Int): Int = ColorUtils.getColor(resId)

/**
 * 获取数组资源（转换为 Kotlin List）
 */
fun getResIntList(resId: Int): List<Int> = Utils.getApp().resources.getIntArray(resId).toList()
fun getResStr(resId: Int): String = StringUtils.getString(resId)
fun getResStrList(resId: Int): List<String> = Utils.getApp().resources.getStringArray(resId).toList()
fun resStr(resId: Int, vararg arg:Any): String = StringUtils.getString(resId,*arg)

/**
 * Color.parseColor accepts forms like "#RRGGBB" and throws IllegalArgumentException on text it
 * does not recognize.
 */
fun String.getResColor(): Int = Color.parseColor(this)
