/*
 * Makes the shared dialog fragment a full-width, content-height panel at the bottom with the
 * bottom dialog style. It folds three flags into two: cancelable=false turns off both back and
 * outside-touch cancelling, whatever the other two flags say.
 */
package com.ixdevex.icam.core.widget.dialog

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.viewbinding.ViewBinding
import com.ixdevex.icam.core.widget.R

abstract class AppBottomDialogFragment<VB : ViewBinding>(
    cancelable: Boolean = true,
    cancelOnTouchOutside: Boolean = true,
    cancelOnBack: Boolean = true
) : AppDialogFragment<VB>(
    theme = R.style.BottomDialogStyle,
    width = MATCH_PARENT,
    height = WRAP_CONTENT,
    gravity = Gravity.BOTTOM,
    canceled = cancelable && cancelOnBack,
    canceledOnTouchOutside = cancelable && cancelOnTouchOutside
)
