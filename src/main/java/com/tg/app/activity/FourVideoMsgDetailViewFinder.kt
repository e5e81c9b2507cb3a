package com.tg.app.activity

import com.tg.app.activity.base.VideoMsgInfoViewFinder
import com.tg.app.databinding.ActivityFourVideoMsgDetailBinding

/**
 * 四画面视频报警详情视图获取器: hands the views of this layout to the base screen straight
 * from the binding; the event's info, actions and back come from VideoMsgInfoViewFinder. Lookups
 * not listed keep the interface default (null: the layout has no such
 * view).
 */
object FourVideoMsgDetailViewFinder : VideoMsgInfoViewFinder<ActivityFourVideoMsgDetailBinding> {
    override fun findFullScreenBtn1(binding: ActivityFourVideoMsgDetailBinding) = binding.fullScreenBtn1
    override fun findFullScreenBtn2(binding: ActivityFourVideoMsgDetailBinding) = binding.fullScreenBtn2
    override fun findFullScreenBtn3(binding: ActivityFourVideoMsgDetailBinding) = binding.fullScreenBtn3
    override fun findFullScreenBtn4(binding: ActivityFourVideoMsgDetailBinding) = binding.fullScreenBtn4
    override fun findLandScapeBackBtn(binding: ActivityFourVideoMsgDetailBinding) = binding.landScapeBackBtn
    override fun findPlayerContainer1(binding: ActivityFourVideoMsgDetailBinding) = binding.playerContainer1
    override fun findPlayerContainer2(binding: ActivityFourVideoMsgDetailBinding) = binding.playerContainer2
    override fun findPlayerContainer3(binding: ActivityFourVideoMsgDetailBinding) = binding.playerContainer3
    override fun findPlayerContainer4(binding: ActivityFourVideoMsgDetailBinding) = binding.playerContainer4
    override fun findPlayerContainerParent(binding: ActivityFourVideoMsgDetailBinding) = binding.playerContainerParent
    override fun findPlayerLayout(binding: ActivityFourVideoMsgDetailBinding) = binding.playerLayout
    override fun findPlayerRoot1(binding: ActivityFourVideoMsgDetailBinding) = binding.playerRoot1
    override fun findPlayerRoot2(binding: ActivityFourVideoMsgDetailBinding) = binding.playerRoot2
    override fun findPlayerRoot3(binding: ActivityFourVideoMsgDetailBinding) = binding.playerRoot3
    override fun findPlayerRoot4(binding: ActivityFourVideoMsgDetailBinding) = binding.playerRoot4
    override fun findReplayBg(binding: ActivityFourVideoMsgDetailBinding) = binding.replayBg
    override fun findRootScrollView(binding: ActivityFourVideoMsgDetailBinding) = binding.rootScrollView
    override fun findTopLayout(binding: ActivityFourVideoMsgDetailBinding) = binding.topLayout
}
