package com.ixdevex.icam.feat.device.homepage.reader.companion

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Builds the web fragments that pages embed.
 */
object FragmentWebViewFactory {

    /**
     * A web fragment that stays on [url] (no title bar of its own); title and extras travel in its
     * arguments, and type tells the page which host opened it.
     */
    fun createStableWebViewFragmentEvent(url: String?, title: String?, extras: Bundle?, type: Int): Fragment =
        BaseWebViewFragment().apply {
            arguments = Bundle(extras ?: Bundle()).apply {
                putString(BaseWebViewFragment.ARG_URL, url)
                putString(BaseWebViewFragment.ARG_TITLE, title)
                putInt(BaseWebViewFragment.ARG_TYPE, type)
            }
        }
}
