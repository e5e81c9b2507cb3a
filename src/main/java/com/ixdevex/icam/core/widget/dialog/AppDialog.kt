/*
 * A base Dialog that holds dim, width, height and gravity settings as plain fields and applies
 * them to its window on every start. At creation it removes the title bar and makes the window
 * background transparent. Because the fields are read only in onStart, values changed while the
 * dialog is showing take effect the next time it starts.
 */
package com.ixdevex.icam.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.StyleRes

open class AppDialog @JvmOverloads constructor(
    context: Context, @StyleRes theme: Int = 0
) : Dialog(context, theme) {

    var dimBehind: Boolean = true
    var width = ViewGroup.LayoutParams.MATCH_PARENT
    var height = ViewGroup.LayoutParams.WRAP_CONTENT
    var gravity = Gravity.CENTER

    // Callers also set these in the setter's form.
    @JvmName("setDimBehindBlock")
    fun setDimBehind(value: Boolean) {
        dimBehind = value
    }

    @JvmName("setWidthBlock")
    fun setWidth(value: Int) {
        width = value
    }

    @JvmName("setHeightBlock")
    fun setHeight(value: Int) {
        height = value
    }

    @JvmName("setGravityBlock")
    fun setGravity(value: Int) {
        gravity = value
    }

    override fun dismiss() {
        // Returns early when the dialog is not showing, so repeat or early calls stop here.
        if (!isShowing) return
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.run {
            // A window feature must be requested before content is added, so subclasses should
            // call setContentView only after this super call.
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onStart() {
        super.onStart()
        window?.run {
            // Runs on each start, so the dim flag follows the current field value in both
            // directions.
            if (dimBehind) addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            else clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes.gravity = gravity
            setLayout(width, height)
        }
    }
}
