/*
 * An abstract base for dialog fragments whose theme, window size, gravity, animation, cancel
 * behaviour and dim mask are fixed by constructor values. onCreate applies a no-title style, then
 * onCreateView sets the cancel flags and window look before handing content creation to the
 * subclass's createView. onStart then sizes the window. Each dismiss fires the optional
 * onDisappear callback. The show overloads do nothing once the fragment is added, and tryDismiss
 * does nothing unless the dialog is showing.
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

/**
 * @param tag fragment Tag
 */
@Suppress(names = ["MemberVisibilityCanBePrivate", "ConvertSecondaryConstructorToPrimary"])
abstract class CompatDialogFragment constructor(
    private val tag: String? = null,
    private val theme: Int = 0,
    private val width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    private val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    private val gravity: Int = Gravity.CENTER,
    private val animations: Int = 0,
    private val canceled: Boolean = true,
    private val canceledOnTouchOutside: Boolean = true,
    private val openMask: Boolean = true,
) : AppCompatDialogFragment() {

    /**
     * Runs after every dismiss of this fragment; when it is null, nothing runs.
     */
    var onDisappear: (() -> Unit)? = null

    /**
     * The property setter and this function would share one JVM signature, so the JVM name keeps
     * them from clashing.
     */
    @JvmName("setOnDisappearBlock")
    fun setOnDisappear(onDisappear: () -> Unit) {
        this.onDisappear = onDisappear
    }

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    fun isShowing(): Boolean {
        // Returns false before the dialog exists and while the fragment is being removed, even if
        // the window is still visible.
        return dialog?.isShowing == true && !this.isRemoving
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme of 0 lets the fragment pick its default dialog theme.
        setStyle(STYLE_NO_TITLE, theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.apply {
            setCancelable(canceled)
            setCanceledOnTouchOutside(canceledOnTouchOutside)
        }
        // The window must receive requestFeature before content is set, so this call has to come
        // before the subclass view is returned.
        changeGravity(gravity)
        return createView(inflater, container, savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDisappear?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // There is no window when no dialog was created, so sizing is skipped.
        val dialogWindow: Window = dialog?.window ?: return
        // The size is applied here, once the dialog has started, because the window layout is only
        // final at that point; both sizes default to WRAP_CONTENT.
        dialogWindow.setLayout(width, height)
    }

    fun changeGravity(gravity: Int) {
        dialog?.window?.run {
            this.requestFeature(Window.FEATURE_NO_TITLE)
            //透明背景
            this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (!openMask) {
                // With openMask false, the content behind the dialog is not darkened.
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) //不变黑
            }
            attributes.gravity = gravity
            attributes.windowAnimations = animations
        }
    }

    open fun show(activity: FragmentActivity) {
        // Showing an already added fragment again would fail in the fragment manager, so this
        // returns early.
        if (this.isAdded) return
        this.show(activity.supportFragmentManager,tag)
    }

    open fun show(fragment: Fragment) {
        if(this.isAdded){
           return
        }
        this.show(fragment.childFragmentManager,tag)
    }

    fun tryDismiss() {
        if(!isShowing()) return
        this.dismiss()
    }
}
