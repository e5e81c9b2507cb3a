package com.ixdevex.icam.core.base.ktx

import android.app.Activity
import android.widget.FrameLayout

/**
 * The root view of an Activity. The idea of using this id is so that
 * applications can retrieve the root view of the current content.
 */
val Activity.androidContentView: FrameLayout
    get() = findViewById(android.R.id.content)
