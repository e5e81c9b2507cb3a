/*
 * Shows a non-cancelable loading dialog at the bottom of the screen, as wide as the display, on a
 * transparent window background; setMessage makes the text visible and fills it, and the resource
 * overload resolves the string first.
 */
package com.brirolin.base.ui.design

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.brirolin.base.ui.design.featured.R

class BasicBottomLoadingDialog(context: Context) : Dialog(context, R.style.basicDialogsLoading) {

    private val text: TextView
    private val progress: ProgressBar

    init {
        val dialog = LayoutInflater.from(context).inflate(R.layout.basic_dialogs_bottom_loading, null)
        setContentView(dialog)
        text = findViewById(R.id.text)
        progress = findViewById(R.id.progress)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        // Layout params exist only after setContentView attaches the view, so this must follow it;
        // the width is set to the display's pixel width and reassigned so the change applies.
        dialog.layoutParams.apply {
            width = dialog.resources.displayMetrics.widthPixels
            dialog.layoutParams = this
        }
        window?.setGravity(Gravity.BOTTOM)
    }

    fun setMessage(resId: Int) {
        setMessage(context.getString(resId))
    }

    fun setMessage(msg: String) {
        text.visibility = View.VISIBLE
        text.text = msg
    }
}
