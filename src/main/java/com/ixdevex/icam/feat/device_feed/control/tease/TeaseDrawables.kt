package com.ixdevex.icam.feat.device_feed.control.tease

import android.graphics.drawable.Drawable
import com.blankj.utilcode.util.ResourceUtils

/** The app's drawable of [resId], for the laser LED states of [TeaseDialog]. */
internal fun drawable(resId: Int): Drawable = ResourceUtils.getDrawable(resId)
