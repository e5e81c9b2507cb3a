/*
 * Extends the wrapper dialog so subclasses only supply a binding inflater. createView inflates the
 * binding, keeps it and returns its root, and onDestroyView drops it. viewBinding and
 * viewBindingRoot are only meaningful between those two calls.
 */
package com.ixdevex.icam.core.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewbinding.ViewBinding

@Deprecated(message = "Use VBCompatDialogFragment")
abstract class ViewBindingDialogFragment<VB: ViewBinding> (
    tag: String? = null,
    width: Int = WindowManager.LayoutParams.WRAP_CONTENT,
    height: Int = WindowManager.LayoutParams.WRAP_CONTENT,
    gravity: Int = Gravity.CENTER,
    animations: Int = 0,
    canceled: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
    openMask: Boolean = true
) : WrapperDialogFragment(tag, width, height, gravity, animations, canceled, canceledOnTouchOutside, openMask) {

    private var _viewBinding: VB? = null
    val viewBinding get() = _viewBinding as VB
    abstract val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> VB
    val viewBindingRoot get() = viewBinding.root

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so the root comes back unattached for the caller of createView to
        // install.
        _viewBinding = bindingInflater.invoke(inflater, container, false)
        return viewBindingRoot
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the superclass call so the binding does not outlive the view it wraps.
        _viewBinding = null
    }
}
