/*
 * Persists the event list display mode separately for each device type in MMKV, falling back to
 * the combined mode value.
 */
package com.tg.app.view

import com.ixdevex.icam.core.common.mmkv.MMKVWrapper

class ACPlayBackViewConfig {

    /**
     * Example: device type 3 maps to the key play_back_view_list_mode_3.
     */
    private fun modeKey(deviceType: Int): String = "play_back_view_list_mode_$deviceType"

    fun getListMode(deviceType: Int): Int {
        return MMKVWrapper.getValue(modeKey(deviceType), EventDisplayMode.COMBINE_MODE.value)
    }

    fun setListMode(deviceType: Int, mode: Int) {
        MMKVWrapper.setValue(modeKey(deviceType), mode)
    }
}
