package com.brirolin.base.toolkit

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.onClicked(block: (View) -> Unit) {
    setOnClickListener { block(it) }
}

/**
 * Adds the status bar height to the top padding, for content drawn under a transparent bar.
 */
fun View.paddingStatusBar() {
    setPadding(paddingLeft, paddingTop + StatusBarUtil.getStatusBarHeight(), paddingRight, paddingBottom)
}

/** Hides the views (null ones are skipped). */
fun gone(vararg views: View?) {
    views.forEach { it?.visibility = View.GONE }
}

/** Shows the views (null ones are skipped). */
fun visible(vararg views: View?) {
    views.forEach { it?.visibility = View.VISIBLE }
}
