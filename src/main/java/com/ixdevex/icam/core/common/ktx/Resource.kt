package com.ixdevex.icam.core.common.ktx

import android.graphics.Color
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils

/**
 * 将颜色字符串解析为颜色值
 */
fun String.getParseColor() = Color.parseColor(this)

/**
 * 获取资源中的颜色
 */
fun getResColor(resId: Int) =
    ColorUtils.getColor(resId)

/**
 * 通过工具类获取string.xml中的字符串
 */
fun getResStr(resId: Int): String = StringUtils.getString(resId)

/**
 * 通过工具类获取string.xml中的字符串(含格式化内容的)
 */
fun resStr(id: Int, vararg arg: Any): String = StringUtils.getString(id, *arg)

/**
 * 获取string-array.xml中的字符串数组
 */
fun getResStrList(resId: Int) = Utils.getApp().resources.getStringArray(resId).toList()

/**
 * 获取 integer-array 中的整数数组
 */
fun getResIntList(resId: Int) =
    Utils.getApp().resources.getIntArray(resId).toList()
