package com.ixdevex.icam.core.widget.dialog

import android.view.Gravity
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.ixdevex.icam.core.widget.R

/**
 * Full width (isFullWidth) and content height (full height when isExpanded), with BottomAnimationStyle. Unlike the other bottom variants, gravity
 * can be overridden and defaults to Gravity.BOTTOM.
 */
abstract class BottomVBCompatDialogFragment<VB : ViewBinding>(
    tag: String? = null,
    themeResId: Int = 0,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
    draggable: Boolean = true,
    gravity: Int = Gravity.BOTTOM,
    isFullWidth: Boolean = true,
    isExpanded: Boolean = false,
) : VBCompatDialogFragment<VB>(
    tag,
    themeResId,
    if (isFullWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
    if (isExpanded) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
    gravity,
    R.style.BottomAnimationStyle,
    cancelable,
    canceledOnTouchOutside,
    draggable
)
