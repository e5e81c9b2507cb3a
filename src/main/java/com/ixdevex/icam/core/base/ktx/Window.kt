package com.ixdevex.icam.core.base.ktx

import android.app.Activity
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * The root view of an Activity. The idea of using this id is so that
 * applications can retrieve the root view of the current content.
 */
val Activity.androidContentView: FrameLayout
    get() = findViewById(android.R.id.content)

@JvmName("androidContentViewOf")
fun getAndroidContentView(activity: Activity): FrameLayout = activity.androidContentView

/**
 * Shows or hides the soft keyboard of the activity's window.
 */
fun setImeVisible(activity: Activity, visible: Boolean) {
    val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
    if (visible) controller.show(WindowInsetsCompat.Type.ime()) else controller.hide(WindowInsetsCompat.Type.ime())
}
