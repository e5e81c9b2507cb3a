/*
 * Fixes the base dialog fragment at full width, content height and top gravity, with the default
 * theme, and passes only the cancel and dim options through.
 */
package com.ixdevex.icam.core.widget.dialog

import android.view.Gravity
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

abstract class AppTopDialogFragment<VB : ViewBinding>(
    canceled: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
    openMask: Boolean = true,
) : AppDialogFragment<VB>(
    width = ViewGroup.LayoutParams.MATCH_PARENT,
    height = ViewGroup.LayoutParams.WRAP_CONTENT,
    gravity = Gravity.TOP,
    canceled = canceled,
    canceledOnTouchOutside = canceledOnTouchOutside,
    openMask = openMask
)
