/*
 * A ScrollView whose scrolling can be switched off at runtime. When isScrollEnabled is false, it
 * neither intercepts touches from its children nor consumes its own, so child views still get taps
 * and unhandled events pass up to the parent.
 */
package com.tg.message

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class NoScrollScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    // 添加一个属性来控制是否可以滑动
    var isScrollEnabled = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (isScrollEnabled) {
            super.onInterceptTouchEvent(ev) // 允许滑动
        } else {
            false // 禁止滑动
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (isScrollEnabled) {
            super.onTouchEvent(ev) // 允许滑动
        } else {
            false // 禁止滑动
        }
    }
}
