/*
 * Shows a two-button consent dialog whose title can hold a clickable spannable. Both buttons
 * dismiss the dialog and then tell the listener the choice. The title must be set with
 * setTextTitleSpannable before the dialog is first shown, because onCreate reads it only once.
 */
package com.tg.login.view

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatTextView
import com.ixdevex.icam.core.widget.dialog.AppDialog
import com.tg.login.R

class AgreeDialog : AppDialog {

    private lateinit var textTitle: AppCompatTextView
    private lateinit var btnCancel: AppCompatTextView
    private lateinit var btnConfirm: AppCompatTextView
    /**
     * This stays null unless it is set. While null, onCreate keeps the layout's own title text.
     */
    private var title: Spannable? = null
    var listener: OnAgreeListener? = null

    constructor(context: Context, @StyleRes style: Int = 0, listener: OnAgreeListener?) : super(
        context, style
    ) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_agree)

        textTitle = findViewById(R.id.textTitle)
        btnCancel = findViewById(R.id.btnCancel)
        btnConfirm = findViewById(R.id.btnConfirm)

        // 设置事件监听
        btnCancel.setOnClickListener {
            // The dialog is dismissed before the callback runs, so it closes even when listener is
            // null.
            this.dismiss()
            this.listener?.onDisagree()
        }
        btnConfirm.setOnClickListener {
            dismiss()
            this.listener?.onAgree()
        }

        title?.let {
            textTitle.text = it
            // LinkMovementMethod lets ClickableSpan parts of the title respond to taps.
            val linkMovementMethod = LinkMovementMethod.getInstance()
            textTitle.movementMethod = linkMovementMethod
        }
    }

    fun setTextTitleSpannable(spannable: Spannable) {
        // This only stores the title. Calling it after onCreate has run does not change textTitle.
        title = spannable
    }

    interface OnAgreeListener {
        fun onAgree()
        fun onDisagree()
    }
}
