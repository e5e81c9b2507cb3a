package com.ixdevex.icam.feat.device.homepage.reader.companion

/**
 * A fragment that shows a web page and can be pointed at another address.
 */
interface IWebFragment {
    fun loadUrl(url: String?)
}
