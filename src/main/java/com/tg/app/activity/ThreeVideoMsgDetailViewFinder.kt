package com.tg.app.activity

import com.tg.app.activity.base.VideoMsgInfoViewFinder
import com.tg.app.databinding.ActivityThreeVideoMsgDetailBinding

/**
 * 三画面视频报警详情视图获取器: hands the views of this layout to the base screen straight
 * from the binding; the event's info, actions and back come from VideoMsgInfoViewFinder. Lookups
 * not listed keep the interface default (null: the layout has no such
 * view).
 */
object ThreeVideoMsgDetailViewFinder : VideoMsgInfoViewFinder<ActivityThreeVideoMsgDetailBinding> {
    override fun findFullScreenBtn1(binding: ActivityThreeVideoMsgDetailBinding) = binding.fullScreenBtn1
    override fun findFullScreenBtn2(binding: ActivityThreeVideoMsgDetailBinding) = binding.fullScreenBtn2
    override fun findFullScreenBtn3(binding: ActivityThreeVideoMsgDetailBinding) = binding.fullScreenBtn3
    override fun findFullScreenBtn4(binding: ActivityThreeVideoMsgDetailBinding) = binding.fullScreenBtn4
    override fun findLandScapeBackBtn(binding: ActivityThreeVideoMsgDetailBinding) = binding.landScapeBackBtn
    override fun findPlayerContainer1(binding: ActivityThreeVideoMsgDetailBinding) = binding.playerContainer1
    override fun findPlayerContainer2(binding: ActivityThreeVideoMsgDetailBinding) = binding.playerContainer2
    override fun findPlayerContainer3(binding: ActivityThreeVideoMsgDetailBinding) = binding.playerContainer3
    override fun findPlayerContainer4(binding: ActivityThreeVideoMsgDetailBinding) = binding.playerContainer4
    override fun findPlayerContainerParent(binding: ActivityThreeVideoMsgDetailBinding) = binding.playerContainerParent
    override fun findPlayerLayout(binding: ActivityThreeVideoMsgDetailBinding) = binding.playerLayout
    override fun findPlayerRoot1(binding: ActivityThreeVideoMsgDetailBinding) = binding.playerRoot1
    override fun findPlayerRoot2(binding: ActivityThreeVideoMsgDetailBinding) = binding.playerRoot2
    override fun findPlayerRoot3(binding: ActivityThreeVideoMsgDetailBinding) = binding.playerRoot3
    override fun findPlayerRoot4(binding: ActivityThreeVideoMsgDetailBinding) = binding.playerRoot4
    override fun findReplayBg(binding: ActivityThreeVideoMsgDetailBinding) = binding.replayBg
    override fun findRootScrollView(binding: ActivityThreeVideoMsgDetailBinding) = binding.rootScrollView
    override fun findTopLayout(binding: ActivityThreeVideoMsgDetailBinding) = binding.topLayout
}
