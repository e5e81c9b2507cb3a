/*
 * Holds the three-screen player's display mode in a property backed by MMKVDelegates, which
 * receives FILE_STORE and PLAYER_DISPLAY_MODE_PYRAMID.
 */
package com.tg.app.view

import com.ixdevex.icam.core.common.mmkv.MMKVDelegates

/**
 * 播放模式
 */
object CameraPlayerThreeConfig {

    const val PLAYER_DISPLAY_MODE_VERTICAL = 0// 左右分屏模式

    const val PLAYER_DISPLAY_MODE_PYRAMID = 1// 金字塔模式（默认）

    private const val FILE_STORE = "player_display_mode_config"//模式文件存储

    @JvmStatic
    var playerDisplayMode: Int by MMKVDelegates(FILE_STORE, PLAYER_DISPLAY_MODE_PYRAMID, FILE_STORE)
}
