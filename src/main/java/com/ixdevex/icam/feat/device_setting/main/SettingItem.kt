/*
 * Models one row of the device settings list as a sealed type with two kinds: a plain row that
 * carries a click listener, and a switch row that carries its checked state and a change listener.
 */
package com.ixdevex.icam.feat.device_setting.main

import android.view.View
import android.widget.CompoundButton

import androidx.annotation.DrawableRes

sealed class SettingItem(
    @DrawableRes val iconRes: Int? = null,
    val iconUrl: String? = null,
    val title: String,
) {
    /**
     * Switch rows give view type 1 and every other row gives 0, so each kind can be matched to its
     * own listener.
     */
    val viewType: Int
        get() = if (this is SwitchSettingItem) 1 else 0
    class GeneralSettingItem(
        iconRes: Int? = null,
        iconUrl: String? = null,
        title: String,
        val onClickListener: View.OnClickListener
    ): SettingItem(iconRes, iconUrl, title)

    class SwitchSettingItem(
        iconRes: Int? = null,
        iconUrl: String? = null,
        title: String,
        var isSwitched: Boolean,
        val onCheckedChangeListener: CompoundButton.OnCheckedChangeListener
    ): SettingItem(iconRes, iconUrl, title)

}
