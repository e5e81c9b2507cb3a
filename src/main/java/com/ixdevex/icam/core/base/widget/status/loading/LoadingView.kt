/*
 * A FrameLayout that inflates the loading layout into itself when constructed and lets callers set
 * or hide the message text shown with it.
 */
package com.ixdevex.icam.core.base.widget.status.loading

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.ixdevex.icam.core.base.R

class LoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): FrameLayout (context, attrs, defStyleAttr)
{
    /**
     * Resolved lazily, after init has inflated the layout, so the id lookup finds the child.
     */
    private val mLoadingMessage by lazy {
        findViewById<TextView>(R.id.loadingMessage)
    }
    
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_loading , this)
    
    }
    
    fun setMessage(message: String? = null) {
        mLoadingMessage.text = message
        // Null, empty or blank messages make the text view gone.
        mLoadingMessage.isVisible = !message.isNullOrBlank()
    }
}
