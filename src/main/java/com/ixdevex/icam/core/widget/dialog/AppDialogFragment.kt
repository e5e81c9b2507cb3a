/*
 * A generic dialog-fragment base that takes every window setting through its constructor and
 * builds its content with a binding inflater that subclasses supply. Cancel behaviour, no-title
 * mode, a transparent background, dim removal and gravity are set in onCreateView, before the
 * content view is built. The size is applied later, in onStart. Every dismissal then runs the
 * optional onDisappear callback.
 */
package com.ixdevex.icam.core.widget.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding

abstract class AppDialogFragment<VB : ViewBinding>(
    private val theme: Int = 0,
    private val width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    private val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    private val gravity: Int = Gravity.CENTER,
    private val canceled: Boolean = true,
    private val canceledOnTouchOutside: Boolean = true,
    private val openMask: Boolean = true,
) : AppCompatDialogFragment() {

    var onDisappear: (() -> Unit)? = null

    @JvmName("setOnDisappearBlock")
    fun setOnDisappear(onDisappear: () -> Unit) {
        this.onDisappear = onDisappear
    }
    /**
     * When this stays null, onCreateView returns no view, and reading viewBinding throws.
     */
    open val bindingInflater: ((LayoutInflater, ViewGroup?, Boolean) -> VB)? = null
    private var _viewBinding: VB? = null
    /**
     * Throws NullPointerException if read before onCreateView, or when bindingInflater is null.
     */
    val viewBinding: VB get() = _viewBinding!!
    /**
     * False while the fragment is being removed, so a dismissal already under way counts as not
     * showing.
     */
    val isShowing: Boolean
        get() = dialog?.isShowing == true && !isRemoving

    override fun dismiss() {
        // Skips the base dismiss when not showing, so a second call does nothing.
        if (!isShowing) return
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.run {
            setCancelable(canceled)
            setCanceledOnTouchOutside(canceledOnTouchOutside)
        }
        dialog?.window?.run {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Only a false openMask changes the dim flag; true leaves it as the theme set it.
            if (!openMask) clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes.gravity = gravity
        }
        _viewBinding = bindingInflater?.invoke(inflater, container, false)
        return _viewBinding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismiss handling on each dismissal, if a callback is set.
        onDisappear?.invoke()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(width, height)
    }

    /**
     * Uses the activity's fragment manager, so the dialog belongs to that activity.
     */
    open fun show(activity: FragmentActivity, tag: String? = null) =
        show(activity.supportFragmentManager, tag)

    /**
     * Uses the child fragment manager, so the dialog is tied to that fragment's lifecycle.
     */
    open fun show(fragment: Fragment, tag: String? = null) =
        show(fragment.childFragmentManager, tag)
}
