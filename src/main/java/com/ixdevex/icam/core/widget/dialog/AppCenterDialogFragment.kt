package com.ixdevex.icam.core.widget.dialog

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.viewbinding.ViewBinding

/**
 * 中间弹窗
 */
abstract class AppCenterDialogFragment<VB : ViewBinding>(
    cancelable: Boolean = true,
    cancelOnTouchOutside: Boolean = true,
    cancelOnBack: Boolean = true
) : AppDialogFragment<VB>(
    theme = 0,
    width = WRAP_CONTENT,
    height = WRAP_CONTENT,
    gravity = Gravity.CENTER,
    canceled = cancelable && cancelOnBack,
    canceledOnTouchOutside = cancelable && cancelOnTouchOutside
)
