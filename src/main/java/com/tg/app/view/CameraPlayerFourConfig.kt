/*
 * Holds the four-screen player's display mode in a property backed by MMKVDelegates, which
 * receives FILE_STORE and PLAYER_DISPLAY_MODE_SINGLE.
 */
package com.tg.app.view

import com.ixdevex.icam.core.common.mmkv.MMKVDelegates

/**
 * 四分屏播放模式
 */
object CameraPlayerFourConfig {

    const val PLAYER_DISPLAY_MODE_VERTICAL = 0// 左右分屏模式

    const val PLAYER_DISPLAY_MODE_SINGLE = 1// 一分屏模式（默认）

    private const val FILE_STORE = "player_four_display_mode_config"//模式文件存储

    @JvmStatic
    var playerDisplayMode: Int by MMKVDelegates(FILE_STORE, PLAYER_DISPLAY_MODE_SINGLE, FILE_STORE)
}
