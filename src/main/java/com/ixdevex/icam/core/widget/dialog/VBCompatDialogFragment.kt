/*
 * A generic base dialog fragment whose content comes from a subclass-supplied ViewBinding
 * inflater. All layout and behaviour settings are passed unchanged to CompatDialogFragment.
 * createView inflates the binding, stores it in viewBinding and returns its root.
 */
package com.ixdevex.icam.core.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * @param tag fragment Tag
 */

@Suppress(names = ["MemberVisibilityCanBePrivate", "NESTED_CLASS_IN_EXTERNAL_INTERFACE", "ConvertSecondaryConstructorToPrimary",
    "LocalVariableName"
])
abstract class VBCompatDialogFragment<VB : ViewBinding> constructor(
    tag: String? = null,
    theme: Int = 0,
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    gravity: Int = Gravity.CENTER,
    animations: Int = 0,
    canceled: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
    openMask: Boolean = true,
) : CompatDialogFragment(tag,theme,width,height,gravity,animations,canceled,canceledOnTouchOutside,openMask) {

    /**
     * 绑定方法
     */
    abstract val bindingInflater: (LayoutInflater, ViewGroup?,Boolean) -> VB

    /**
     * 绑定器。
     * 注意在[onCreateView]后才有值。
     */
    lateinit var viewBinding: VB

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment attaches the returned root itself. Reading
        // viewBinding before this runs throws UninitializedPropertyAccessException.
        val _viewBinding = bindingInflater(inflater, container,false)
        viewBinding = _viewBinding
        return _viewBinding.root
    }
}
