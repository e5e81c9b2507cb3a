package com.ixdevex.icam.core.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Switch

class CompatSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Switch(context, attrs) {

    private var isUserChange: Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Set before super handles the touch, so a toggle caused by this touch reports byUser as
        // true.
        isUserChange = true
        val handled = super.onTouchEvent(event)
        // Cleared once the gesture ends, after any click queued by this touch has run, so a touch
        // that does not toggle leaves no stale user flag behind.
        val action = event?.actionMasked
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            post { isUserChange = false }
        }
        return handled
    }

    fun setOnCheckedChangeCompatListener(listener: OnCheckedChangeCompatListener) {
        setOnCheckedChangeListener { buttonView, isChecked ->
            listener.onChecked(buttonView, isChecked, isUserChange)
            // Cleared after each callback, so a later setChecked from code reports byUser as
            // false.
            isUserChange = false
        }
    }
}
