/*
 * Loads a device's highlight videos from the repository and hands the list to
 * handleHighlightVideos.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

/**
 * 加载集锦视频列表，请求结束后关闭加载状态。
 */
internal suspend fun PetFeederHomePageViewModel.loadHighlightList(uuid: String) {
    when (val result = highlightRepository.getHighlightVideos(uuid)) {
        is com.ixdevex.icam.data.common.result.Result.Success -> {
            handleHighlightVideos(result.data.videos)
            setLoading(false)
        }

        is com.ixdevex.icam.data.common.result.Result.Failed -> {
            // A failure only clears loading and leaves the existing highlight state as it was.
            setLoading(false)
        }
    }
}
