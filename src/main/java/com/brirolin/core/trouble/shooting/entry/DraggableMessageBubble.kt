package com.brirolin.core.trouble.shooting.entry

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatTextView
import com.brirolin.iot.core.data.statistics.Statistics

/**
 * Message bubble of the debugging assistant: shows an error or info text, can be dragged around
 * when drag is enabled (a tap stays a click), and with auto update shows the latest statistics
 * record once a second.
 */
class DraggableMessageBubble @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    private companion object {
        const val AUTO_UPDATE_INTERVAL = 1000L
    }

    private var dragEnabled = false
    private var autoUpdateEnabled = false
    private var downRawX = 0f
    private var downRawY = 0f
    private var downTranslationX = 0f
    private var downTranslationY = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val autoUpdate = object : Runnable {
        override fun run() {
            val latest = Statistics.records.lastOrNull()
            if (latest != null) {
                showInfo(latest.content)
            }
            postDelayed(this, AUTO_UPDATE_INTERVAL)
        }
    }

    init {
        setTextColor(Color.WHITE)
        setPadding(16, 8, 16, 8)
        setBackgroundColor(Color.DKGRAY)
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    fun setAutoUpdateEnabled(enabled: Boolean) {
        autoUpdateEnabled = enabled
        removeCallbacks(autoUpdate)
        if (enabled && isAttachedToWindow) {
            post(autoUpdate)
        }
    }

    fun showError(message: String) {
        show(message, Color.rgb(0xC6, 0x28, 0x28))
    }

    fun showInfo(message: String) {
        show(message, Color.DKGRAY)
    }

    fun hide() {
        visibility = View.GONE
    }

    private fun show(message: String, background: Int) {
        text = message
        setBackgroundColor(background)
        visibility = View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoUpdateEnabled) {
            post(autoUpdate)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(autoUpdate)
        super.onDetachedFromWindow()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragEnabled) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                downTranslationX = translationX
                downTranslationY = translationY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragging = true
                    translationX = downTranslationX + dx
                    translationY = downTranslationY + dy
                }
            }
            MotionEvent.ACTION_UP -> if (!dragging) performClick()
        }
        return true
    }
}
