/*
 * A deprecated, abstract base that passes a centred, wrap-content size, no window animation and
 * the caller's cancel and mask flags up to ViewBindingDialogFragment.
 */
package com.ixdevex.icam.core.widget.dialog

import android.view.Gravity
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

@Deprecated(message = "Use CenterVBCompatDialogFragment")
abstract class ViewBindingCenterDialogFragment<VB : ViewBinding> constructor(
    tag: String? = null,
    canceled: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
    openMask: Boolean = true,
) : ViewBindingDialogFragment<VB>(tag, width = ViewGroup.LayoutParams.WRAP_CONTENT,
    height = ViewGroup.LayoutParams.WRAP_CONTENT,
    gravity =  Gravity.CENTER,
    animations = 0,
    canceled = canceled,
    canceledOnTouchOutside = canceledOnTouchOutside,
    openMask = openMask
)
