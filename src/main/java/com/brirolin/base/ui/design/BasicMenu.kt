/*
 * Compound menu row that inflates its icon, name, description and arrow layout into itself and
 * exposes those four child views so callers set their content directly.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brirolin.base.ui.design.featured.R

class BasicMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    val icon: ImageView
    val name: TextView
    val desc: TextView
    val arrow: ImageView

    init {
        // Passing this as root attaches the layout to this FrameLayout, so the lookups below
        // search its children.
        val rootView = inflate(context, R.layout.basic_menu_icon_text_arrow, this)
        icon = rootView.findViewById(R.id.menu_icon)
        name = rootView.findViewById(R.id.menu_name)
        desc = rootView.findViewById(R.id.menu_desc)
        arrow = rootView.findViewById(R.id.menu_arrow)
    }
}
