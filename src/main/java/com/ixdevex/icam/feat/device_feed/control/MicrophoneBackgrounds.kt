package com.ixdevex.icam.feat.device_feed.control

import android.graphics.Color
import android.graphics.drawable.Drawable
import com.blankj.utilcode.util.SizeUtils
import com.noober.background.drawable.DrawableCreator

/** The talk button's background while the microphone records: a filled blue pill. */
internal val MICPHONE_SELECTED_BACKGROUND: Drawable
    get() = DrawableCreator.Builder()
        .setCornersRadius(SizeUtils.dp2px(24f).toFloat())
        .setSolidColor(Color.parseColor("#3B7CFF"))
        .build()

/** The talk button's background at rest: a light grey pill. */
internal val MICPHONE_NORMAL_BACKGROUND: Drawable
    get() = DrawableCreator.Builder()
        .setCornersRadius(SizeUtils.dp2px(24f).toFloat())
        .setSolidColor(Color.parseColor("#F2F4F7"))
        .build()
