/*
 * Base dialog fragment that applies window settings fixed by its constructor. Cancel rules,
 * background, dim, gravity and animations are set in onCreateView, and size is set in onStart.
 * Subclasses supply the content through createView. Showing and dismissing depend on the added
 * state, and each dismissal is reported through the optional onDisappear callback.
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

@Deprecated(message = "Use CompatDialogFragment")
abstract class WrapperDialogFragment(
    private val tag: String? = null,
    private val width: Int = WindowManager.LayoutParams.WRAP_CONTENT,
    private val height: Int = WindowManager.LayoutParams.WRAP_CONTENT,
    private val gravity: Int = Gravity.CENTER,
    private val animations: Int = 0,
    private val canceled: Boolean = true,
    private val canceledOnTouchOutside: Boolean = true,
    private val openMask: Boolean = true
) : AppCompatDialogFragment() {

    var onDisappear: (() -> Unit)? = null

    /**
     * Renamed for the JVM because the property's generated setter has the same erased signature.
     */
    @JvmName("setOnDisappearBlock")
    fun setOnDisappear(onDisappear: () -> Unit) {
        this.onDisappear = onDisappear
    }

    private val Fragment.isActive: Boolean
        get() = !isHidden && !isRemoving

    private val FragmentActivity.isActive: Boolean
        get() = !isDestroyed && !isFinishing

    override fun dismiss() {
        // Dismisses only while the fragment is added to a fragment manager.
        if (!this.isAdded) return
        super.dismiss()
    }

    abstract fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.apply {
            setCancelable(canceled)
            setCanceledOnTouchOutside(canceledOnTouchOutside)
        }
        dialog?.window?.apply {
            // Window features can only be requested before the dialog's content is set, so this
            // runs ahead of installing createView's view.
            requestFeature(Window.FEATURE_ACTION_BAR)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // When openMask is false, the content behind the dialog is left undimmed.
            if (!openMask) {
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
            attributes.gravity = gravity
            attributes.windowAnimations = animations
        }
        return createView(inflater, container, savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDisappear?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Size is applied here, after super.onStart shows the dialog, using the constructor's
        // width and height.
        dialog?.window?.setLayout(width, height)
    }

    open fun show(activity: FragmentActivity) {
        // Refuses to add the same instance twice or to show on a destroyed or finishing activity.
        // The tag defaults to null.
        if (isAdded) return
        if (!activity.isActive) return
        show(activity.supportFragmentManager, tag)
    }

    open fun show(fragment: Fragment) {
        if (isAdded) return
        if (!fragment.isActive) return
        show(fragment.childFragmentManager, tag)
    }

}
