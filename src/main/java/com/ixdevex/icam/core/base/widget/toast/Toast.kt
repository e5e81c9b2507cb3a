package com.ixdevex.icam.core.base.widget.toast

import androidx.annotation.StringRes

/**
 * Toasts that screens show: plain, or black at the bottom or in the centre.
 */
interface Toast {
    fun showToast(@StringRes resId: Int)
    fun showToast(message: String)
    fun showBottomBlackToast(@StringRes resId: Int)
    fun showCenterBlackToast(@StringRes resId: Int)
    fun showBottomBlackToast(message: String)
    fun showCenterBlackToast(message: String)
}
