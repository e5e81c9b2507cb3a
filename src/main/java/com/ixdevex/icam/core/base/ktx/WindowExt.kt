package com.ixdevex.icam.core.base.ktx

import android.app.Activity
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Function form of [androidContentView]: the activity's android.R.id.content container.
 */
@JvmName("androidContentViewOf")
fun getAndroidContentView(activity: Activity): FrameLayout = activity.androidContentView

/**
 * Shows or hides the soft keyboard of the activity's window.
 */
fun setImeVisible(activity: Activity, visible: Boolean) {
    val window = activity.window ?: return
    val controller = WindowCompat.getInsetsController(window, window.decorView)
    if (visible) {
        controller.show(WindowInsetsCompat.Type.ime())
    } else {
        controller.hide(WindowInsetsCompat.Type.ime())
    }
}
