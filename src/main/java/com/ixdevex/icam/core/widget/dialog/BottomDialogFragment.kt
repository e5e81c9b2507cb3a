/*
 * Bottom-anchored base for the older WrapperDialogFragment. It is full width and content height
 * with BottomAnimationStyle, and passes the tag and the cancel and drag flags straight through.
 */
package com.ixdevex.icam.core.widget.dialog

import android.view.Gravity
import android.view.ViewGroup

import com.ixdevex.icam.core.widget.R

@Deprecated("Use BottomCompatDialogFragment")
abstract class BottomDialogFragment(
    tag: String? = null,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
    draggable: Boolean = true
) : WrapperDialogFragment(
    tag,
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    Gravity.BOTTOM,
    R.style.BottomAnimationStyle,
    cancelable,
    canceledOnTouchOutside,
    draggable
)
