/*
 * Top navigation bar view that inflates its layout into itself and exposes the left and right
 * image views and the title text for callers to configure.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brirolin.base.ui.design.featured.R

class BasicNavigationPageTop @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    val left: ImageView
    val right: ImageView
    val title: TextView
    /**
     * Alias getter that returns the same view as left, not a second view.
     */
    val left_2: ImageView get() = left

    init {
        val rootView = inflate(context, R.layout.basic_navigation_page_top, this)
        left = rootView.findViewById(R.id.navigation_left)
        right = rootView.findViewById(R.id.navigation_right)
        title = rootView.findViewById(R.id.navigation_title)
    }
}
