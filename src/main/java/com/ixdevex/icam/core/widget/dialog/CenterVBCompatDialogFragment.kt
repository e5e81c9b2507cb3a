/*
 * View-binding variant of the centered dialog base: it passes content-sized width and height,
 * Gravity.CENTER and 0 for the animation style to VBCompatDialogFragment, and forwards the tag,
 * theme and cancel and drag flags.
 */
package com.ixdevex.icam.core.widget.dialog

import android.view.Gravity
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

abstract class CenterVBCompatDialogFragment<VB : ViewBinding>(
    tag: String? = null,
    themeResId: Int = 0,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
    draggable: Boolean = true
) : VBCompatDialogFragment<VB>(
    tag,
    themeResId,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    Gravity.CENTER,
    0,
    cancelable,
    canceledOnTouchOutside,
    draggable
)
