/*
 * Centered base for the older WrapperDialogFragment, content-sized both ways, with 0 passed for
 * the animation style and the tag and cancel and drag flags forwarded unchanged.
 */
package com.ixdevex.icam.core.widget.dialog

import android.view.Gravity
import android.view.ViewGroup

@Deprecated("Use CenterCompatDialogFragment")
abstract class CenterDialogFragment(
    tag: String? = null,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
    draggable: Boolean = true
) : WrapperDialogFragment(
    tag,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    Gravity.CENTER,
    0,
    cancelable,
    canceledOnTouchOutside,
    draggable
)
