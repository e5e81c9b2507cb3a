package com.ixdevex.icam.core.widget.dialog

import android.view.Gravity
import android.view.ViewGroup

import com.ixdevex.icam.core.widget.R

/**
 * 底部弹窗
 *
 */
abstract class BottomCompatDialogFragment(
    tag: String? = null,
    themeResId: Int = 0,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
    draggable: Boolean = true
) : CompatDialogFragment(
    tag,
    themeResId,
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    Gravity.BOTTOM,
    R.style.BottomAnimationStyle,
    cancelable,
    canceledOnTouchOutside,
    draggable
)
