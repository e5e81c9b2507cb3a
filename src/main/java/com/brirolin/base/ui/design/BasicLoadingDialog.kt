/*
 * Shows a non-cancelable loading dialog from the loading layout on a transparent window
 * background; setMessage reveals the text view and fills it, and the resource overload resolves
 * the string before delegating to the String overload.
 */
package com.brirolin.base.ui.design

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.brirolin.base.ui.design.featured.R

class BasicLoadingDialog(context: Context) : Dialog(context, R.style.basicDialogsLoading) {

    private val text: TextView
    private val progress: ProgressBar

    init {
        setContentView(R.layout.basic_dialogs_loading)
        text = findViewById(R.id.text)
        progress = findViewById(R.id.progress)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
    }

    fun setMessage(resId: Int) {
        setMessage(context.getString(resId))
    }

    fun setMessage(msg: String) {
        text.visibility = View.VISIBLE
        text.text = msg
    }
}
