package com.brirolin.core.trouble.shooting.entry

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * FrameLayout that tells its listener when it is attached to (true) or detached from (false) a window.
 */
class AttachObservableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var attachmentListener: ((Boolean) -> Unit)? = null

    fun setAttachmentListener(listener: ((Boolean) -> Unit)?) {
        attachmentListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachmentListener?.invoke(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachmentListener?.invoke(false)
    }
}
