/*
 * Holds one status entry's display data: icon URL, message text and color, background color, arrow
 * and collapse flags, and an optional badge.
 */
package com.tg.app.widget

import android.graphics.Color

import com.tg.data.http.entity.Badge

data class LastServiceStatusItem(
    val leftIconUrl: String, // 当前对应的图标icon
    val msg: String = "", // 消息提示文字，默认空白
    val msgColor: Int = Color.WHITE, // 消息提示颜色，默认白色
    val bgColor: Int = Color.TRANSPARENT, // 背景颜色，默认透明
    val arrowsShowing: Boolean = false, // 是否显示右侧箭头
    val collapsed: Boolean = false, // 是否收起显示
    val badge: Badge?,
)
