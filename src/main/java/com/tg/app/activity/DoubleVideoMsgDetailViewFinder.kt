package com.tg.app.activity

import com.tg.app.activity.base.VideoMsgInfoViewFinder
import com.tg.app.databinding.ActivityDoubleVideoMsgDetailBinding

/**
 * 双画面视频报警详情视图获取器: hands the views of this layout to the base screen straight
 * from the binding; the event's info, actions and back come from VideoMsgInfoViewFinder. Lookups
 * not listed keep the interface default (null: the layout has no such
 * view).
 */
object DoubleVideoMsgDetailViewFinder : VideoMsgInfoViewFinder<ActivityDoubleVideoMsgDetailBinding> {
    override fun findFullScreenBtn1(binding: ActivityDoubleVideoMsgDetailBinding) = binding.fullScreenBtn1
    override fun findFullScreenBtn2(binding: ActivityDoubleVideoMsgDetailBinding) = binding.fullScreenBtn2
    override fun findFullScreenBtn3(binding: ActivityDoubleVideoMsgDetailBinding) = binding.fullScreenBtn3
    override fun findFullScreenBtn4(binding: ActivityDoubleVideoMsgDetailBinding) = binding.fullScreenBtn4
    override fun findLandScapeBackBtn(binding: ActivityDoubleVideoMsgDetailBinding) = binding.landScapeBackBtn
    override fun findPlayerContainer1(binding: ActivityDoubleVideoMsgDetailBinding) = binding.playerContainer1
    override fun findPlayerContainer2(binding: ActivityDoubleVideoMsgDetailBinding) = binding.playerContainer2
    override fun findPlayerContainer3(binding: ActivityDoubleVideoMsgDetailBinding) = binding.playerContainer3
    override fun findPlayerContainer4(binding: ActivityDoubleVideoMsgDetailBinding) = binding.playerContainer4
    override fun findPlayerContainerParent(binding: ActivityDoubleVideoMsgDetailBinding) = binding.playerContainerParent
    override fun findPlayerRoot1(binding: ActivityDoubleVideoMsgDetailBinding) = binding.playerRoot1
    override fun findPlayerRoot2(binding: ActivityDoubleVideoMsgDetailBinding) = binding.playerRoot2
    override fun findPlayerRoot3(binding: ActivityDoubleVideoMsgDetailBinding) = binding.playerRoot3
    override fun findPlayerRoot4(binding: ActivityDoubleVideoMsgDetailBinding) = binding.playerRoot4
    override fun findReplayBg(binding: ActivityDoubleVideoMsgDetailBinding) = binding.replayBg
    override fun findRootScrollView(binding: ActivityDoubleVideoMsgDetailBinding) = binding.rootScrollView
    override fun findTopLayout(binding: ActivityDoubleVideoMsgDetailBinding) = binding.topLayout
}
