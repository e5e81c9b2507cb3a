package com.tg.app.activity

import com.tg.app.activity.base.VideoMsgInfoViewFinder
import com.tg.app.databinding.ActivityVerticalVideoMsgDetailBinding

/**
 * 竖屏双画面视频报警详情视图获取器: hands the views of this layout to the base screen straight
 * from the binding; the event's info, actions and back come from VideoMsgInfoViewFinder. Lookups
 * not listed keep the interface default (null: the layout has no such
 * view).
 */
object VerticalVideoMsgDetailViewFinder : VideoMsgInfoViewFinder<ActivityVerticalVideoMsgDetailBinding> {
    override fun findFullScreenBtn1(binding: ActivityVerticalVideoMsgDetailBinding) = binding.fullScreenBtn1
    override fun findFullScreenBtn2(binding: ActivityVerticalVideoMsgDetailBinding) = binding.fullScreenBtn2
    override fun findFullScreenBtn3(binding: ActivityVerticalVideoMsgDetailBinding) = binding.fullScreenBtn3
    override fun findFullScreenBtn4(binding: ActivityVerticalVideoMsgDetailBinding) = binding.fullScreenBtn4
    override fun findLandScapeBackBtn(binding: ActivityVerticalVideoMsgDetailBinding) = binding.landScapeBackBtn
    override fun findPlayerContainer1(binding: ActivityVerticalVideoMsgDetailBinding) = binding.playerContainer1
    override fun findPlayerContainer2(binding: ActivityVerticalVideoMsgDetailBinding) = binding.playerContainer2
    override fun findPlayerContainer3(binding: ActivityVerticalVideoMsgDetailBinding) = binding.playerContainer3
    override fun findPlayerContainer4(binding: ActivityVerticalVideoMsgDetailBinding) = binding.playerContainer4
    override fun findPlayerContainerParent(binding: ActivityVerticalVideoMsgDetailBinding) = binding.playerContainerParent
    override fun findPlayerLayout(binding: ActivityVerticalVideoMsgDetailBinding) = binding.playerLayout
    override fun findPlayerRoot1(binding: ActivityVerticalVideoMsgDetailBinding) = binding.playerRoot1
    override fun findPlayerRoot2(binding: ActivityVerticalVideoMsgDetailBinding) = binding.playerRoot2
    override fun findPlayerRoot3(binding: ActivityVerticalVideoMsgDetailBinding) = binding.playerRoot3
    override fun findPlayerRoot4(binding: ActivityVerticalVideoMsgDetailBinding) = binding.playerRoot4
    override fun findReplayBg(binding: ActivityVerticalVideoMsgDetailBinding) = binding.replayBg
    override fun findRootScrollView(binding: ActivityVerticalVideoMsgDetailBinding) = binding.rootScrollView
    override fun findTopLayout(binding: ActivityVerticalVideoMsgDetailBinding) = binding.topLayout
}
