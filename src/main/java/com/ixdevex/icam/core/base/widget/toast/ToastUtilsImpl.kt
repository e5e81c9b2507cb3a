/*
 * Implements the Toast interface with the ToastUtils library. The plain overloads use the
 * library's default style, showing resource ids for a short time and strings for a long time. The
 * black variants each build a fresh toast with a black background and white text, placed either at
 * the bottom or in the centre.
 */
package com.ixdevex.icam.core.base.widget.toast

import android.graphics.Color
import android.view.Gravity
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ToastUtils

class ToastUtilsImpl : Toast {

    override fun showToast(@StringRes resId: Int) {
        ToastUtils.showShort(resId)
    }

    override fun showToast(message: String) {
        ToastUtils.showLong(message)
    }

    override fun showBottomBlackToast(@StringRes resId: Int) {
        // Anchored at the bottom with a y offset of 100 and no x offset.
        ToastUtils.make()
            .setGravity(Gravity.BOTTOM, 0, 100)
            .setBgColor(Color.BLACK)
            .setTextColor(Color.WHITE)
            .show(resId)
    }

    override fun showCenterBlackToast(@StringRes resId: Int) {
        // Centred with both offsets at zero.
        ToastUtils.make()
            .setGravity(Gravity.CENTER, 0, 0)
            .setBgColor(Color.BLACK)
            .setTextColor(Color.WHITE)
            .show(resId)
    }

    override fun showBottomBlackToast(message: String) {
        ToastUtils.make()
            .setGravity(Gravity.BOTTOM, 0, 100)
            .setBgColor(Color.BLACK)
            .setTextColor(Color.WHITE)
            .show(message)
    }

    override fun showCenterBlackToast(message: String) {
        ToastUtils.make()
            .setGravity(Gravity.CENTER, 0, 0)
            .setBgColor(Color.BLACK)
            .setTextColor(Color.WHITE)
            .show(message)
    }
}
