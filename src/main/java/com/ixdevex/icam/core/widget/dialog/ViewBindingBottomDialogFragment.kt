package com.ixdevex.icam.core.widget.dialog

import android.view.Gravity
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.ixdevex.icam.core.widget.R

/**
 * @param tag fragment Tag
 */
@Deprecated(message = "Use BottomVBCompatDialogFragment")
@Suppress(names = ["MemberVisibilityCanBePrivate", "NESTED_CLASS_IN_EXTERNAL_INTERFACE","LocalVariableName"])
abstract class ViewBindingBottomDialogFragment<VB : ViewBinding> constructor(
    tag: String? = null,
    canceled: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
    openMask: Boolean = true,
) : ViewBindingDialogFragment<VB>(tag, width = ViewGroup.LayoutParams.MATCH_PARENT,
    height = ViewGroup.LayoutParams.WRAP_CONTENT,
    gravity = Gravity.BOTTOM,
    animations = R.style.BottomAnimationStyle,
    canceled = canceled,
    canceledOnTouchOutside = canceledOnTouchOutside,
    openMask = openMask
)
