/*
 * Handles the theater-entrance response by copying its button URL into view-model state only if
 * the entry is enabled and the URL is not blank; loading is cleared on both success and error.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.brirolin.core.backend.service.http.ClientObserver
import com.tg.data.bean.TheaterEntrance

internal class HighlightVideoUrlObserver(
    private val model: PetFeederHomePageViewModel,
) : ClientObserver<TheaterEntrance>() {
    override fun onError(e: Throwable) {
        super.onError(e)
        model.setLoading(false)
    }

    override fun onSuccess(content: TheaterEntrance) {
        val buttonUrl = content.buttonUrl
        // 只有入口开启且地址非空时才写入状态
        val resolvedUrl = buttonUrl
            .takeIf { content.enabled }
            ?.takeIf { it.isNotBlank() }
        // When resolvedUrl is null, the previous highlightVideoUrl stays as it was rather than
        // being cleared.
        resolvedUrl?.let { url ->
            model.setState(model.state.copy(highlightVideoUrl = url))
        }
        model.setLoading(false)
    }
}
