package com.tg.app.activity

import com.tg.app.activity.base.VideoMsgInfoViewFinder
import com.tg.app.databinding.ActivitySingleVideoMsgDetailBinding

/**
 * 单画面视频报警详情视图获取器: hands the views of this layout to the base screen straight
 * from the binding; the event's info, actions and back come from VideoMsgInfoViewFinder. Lookups
 * not listed keep the interface default (null: the layout has no such
 * view).
 */
object SingleVideoMsgDetailViewFinder : VideoMsgInfoViewFinder<ActivitySingleVideoMsgDetailBinding> {
    override fun findBack(binding: ActivitySingleVideoMsgDetailBinding) = binding.back
    override fun findBtnMute(binding: ActivitySingleVideoMsgDetailBinding) = binding.btnMute
    override fun findCloudStorageLayoutEn(binding: ActivitySingleVideoMsgDetailBinding) = binding.cloudStorageLayoutEn
    override fun findCloudStorageLayoutZh(binding: ActivitySingleVideoMsgDetailBinding) = binding.cloudStorageLayoutZh
    override fun findCover1(binding: ActivitySingleVideoMsgDetailBinding) = binding.cover1
    override fun findFullScreenBtn1(binding: ActivitySingleVideoMsgDetailBinding) = binding.fullScreenBtn1
    override fun findFullScreenBtn2(binding: ActivitySingleVideoMsgDetailBinding) = binding.fullScreenBtn2
    override fun findFullScreenBtn3(binding: ActivitySingleVideoMsgDetailBinding) = binding.fullScreenBtn3
    override fun findFullScreenBtn4(binding: ActivitySingleVideoMsgDetailBinding) = binding.fullScreenBtn4
    override fun findLandScapeBackBtn(binding: ActivitySingleVideoMsgDetailBinding) = binding.landScapeBackBtn
    override fun findLoading(binding: ActivitySingleVideoMsgDetailBinding) = binding.loading
    override fun findPlayIcon(binding: ActivitySingleVideoMsgDetailBinding) = binding.playIcon
    override fun findPlayerContainer1(binding: ActivitySingleVideoMsgDetailBinding) = binding.playerContainer1
    override fun findPlayerContainer2(binding: ActivitySingleVideoMsgDetailBinding) = binding.playerContainer2
    override fun findPlayerContainer3(binding: ActivitySingleVideoMsgDetailBinding) = binding.playerContainer3
    override fun findPlayerContainer4(binding: ActivitySingleVideoMsgDetailBinding) = binding.playerContainer4
    override fun findPlayerContainerParent(binding: ActivitySingleVideoMsgDetailBinding) = binding.playerContainerParent
    override fun findPlayerLayout(binding: ActivitySingleVideoMsgDetailBinding) = binding.playerLayout
    override fun findPlayerRoot1(binding: ActivitySingleVideoMsgDetailBinding) = binding.playerRoot1
    override fun findPlayerRoot2(binding: ActivitySingleVideoMsgDetailBinding) = binding.playerRoot2
    override fun findPlayerRoot3(binding: ActivitySingleVideoMsgDetailBinding) = binding.playerRoot3
    override fun findPlayerRoot4(binding: ActivitySingleVideoMsgDetailBinding) = binding.playerRoot4
    override fun findProgressText(binding: ActivitySingleVideoMsgDetailBinding) = binding.progressText
    override fun findReplay(binding: ActivitySingleVideoMsgDetailBinding) = binding.replay
    override fun findReplayBg(binding: ActivitySingleVideoMsgDetailBinding) = binding.replayBg
    override fun findRootScrollView(binding: ActivitySingleVideoMsgDetailBinding) = binding.rootScrollView
    override fun findSeekBar(binding: ActivitySingleVideoMsgDetailBinding) = binding.seekBar
    override fun findTopLayout(binding: ActivitySingleVideoMsgDetailBinding) = binding.topLayout
}
