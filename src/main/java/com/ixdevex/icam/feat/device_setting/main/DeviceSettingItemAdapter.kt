package com.ixdevex.icam.feat.device_setting.main

import android.widget.ImageView
import com.bumptech.glide.Glide

private const val GENERAL_TYPE_SETTING_ITEM = 0

private const val SWITCH_TYPE_SETTING_ITEM = 1

/**
 * A non-blank URL takes priority over iconRes; with neither, the view keeps its previous image.
 */
private fun setIcon(view: ImageView, item: SettingItem) {
    if (item.iconUrl?.isNotBlank() == true) {
        Glide.with(view).load(item.iconUrl).into(view)
    } else {
        item.iconRes?.let {
            view.setImageResource(it)
        }
    }
}
