/*
 * Centered base on CompatDialogFragment, sized to its content in both directions with 0 passed for
 * the animation style, forwarding the tag, theme and cancel and drag flags.
 */
package com.ixdevex.icam.core.widget.dialog

import android.view.Gravity
import android.view.ViewGroup

abstract class CenterCompatDialogFragment(
    tag: String? = null,
    themeResId: Int = 0,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
    draggable: Boolean = true
) : CompatDialogFragment(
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
