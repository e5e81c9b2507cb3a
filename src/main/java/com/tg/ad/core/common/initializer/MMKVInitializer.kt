package com.tg.ad.core.common.initializer

import android.content.Context
import com.rousetime.android_startup.AndroidStartup
import com.tencent.mmkv.MMKV

/**
 * Startup component that opens MMKV, which the ad SDK setup (AdvertSdkInitializer) depends on;
 * returns the MMKV root directory.
 */
class MMKVInitializer : AndroidStartup<String>() {
    override fun create(context: Context): String {
        return MMKV.initialize(context)
    }

    override fun callCreateOnMainThread(): Boolean {
        return true
    }

    override fun waitOnMainThread(): Boolean {
        return true
    }
}
