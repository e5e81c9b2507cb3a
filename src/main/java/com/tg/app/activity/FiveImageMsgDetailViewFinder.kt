/*
 * Supplies the ImageViewFinder lookups for the five-image alarm detail layout, so code written
 * against that interface can reach this screen's views through one binding type. Each override
 * takes the binding and returns either one of its properties or the interface's own default for
 * the same lookup, called through super. The object holds no state, so the lookups can be called
 * in any order and one instance serves every binding passed in. In the numbered groups (covers,
 * player roots, player containers, full-screen buttons), only slot 1 reads from the binding here
 * and slots 2 to 4 use the defaults.
 */
package com.tg.app.activity

import com.tg.app.activity.base.ImageViewFinder
import com.tg.app.databinding.ActivityFiveImageMsgDetailBinding

/**
 * 五画面报警详情视图获取器
 */
object FiveImageMsgDetailViewFinder : ImageViewFinder<ActivityFiveImageMsgDetailBinding> {

    /**
     * Header lookups. Like every other lookup here that does not call super, each one returns the
     * binding property for that view.
     */
    override fun findBack(binding: ActivityFiveImageMsgDetailBinding) = binding.back
    override fun findTopLayout(binding: ActivityFiveImageMsgDetailBinding) = binding.topLayout
    override fun findRootScrollView(binding: ActivityFiveImageMsgDetailBinding) = binding.rootScrollView

    /**
     * AI event group: the event type, time, description, date and device name text, plus the
     * live-watch and sentry layouts, all taken from the binding.
     */
    override fun findAiEventType(binding: ActivityFiveImageMsgDetailBinding) = binding.aiEventType
    override fun findAiTime(binding: ActivityFiveImageMsgDetailBinding) = binding.aiTime
    override fun findAiEventDesc(binding: ActivityFiveImageMsgDetailBinding) = binding.aiEventDesc
    override fun findAiDate(binding: ActivityFiveImageMsgDetailBinding) = binding.aiDate
    override fun findAiDeviceName(binding: ActivityFiveImageMsgDetailBinding) = binding.aiDeviceName
    override fun findWatchLiveLayout(binding: ActivityFiveImageMsgDetailBinding) = binding.watchLiveLayout
    override fun findAiSentryLayout(binding: ActivityFiveImageMsgDetailBinding) = binding.aiSentryLayout

    /**
     * The normal-message fields are a separate set from the AI group above. Each lookup returns
     * its own binding view rather than reusing an AI one.
     */
    override fun findNormalEventType(binding: ActivityFiveImageMsgDetailBinding) = binding.normalEventType
    override fun findTimeText(binding: ActivityFiveImageMsgDetailBinding) = binding.timeText
    override fun findDateText(binding: ActivityFiveImageMsgDetailBinding) = binding.dateText
    override fun findDeviceName(binding: ActivityFiveImageMsgDetailBinding) = binding.deviceName
    override fun findNormalMsgLayout(binding: ActivityFiveImageMsgDetailBinding) = binding.normalMsgLayout

    /**
     * Both cloud-storage layouts, Zh and En, are returned as separate views. This object makes no
     * choice between them.
     */
    override fun findCloudStorageLayoutZh(binding: ActivityFiveImageMsgDetailBinding) = binding.cloudStorageLayoutZh
    override fun findCloudStorageLayoutEn(binding: ActivityFiveImageMsgDetailBinding) = binding.cloudStorageLayoutEn
    override fun findCloudDownloadTip(binding: ActivityFiveImageMsgDetailBinding) = binding.cloudDownloadTip
    override fun findCloudDownloadText(binding: ActivityFiveImageMsgDetailBinding) = binding.cloudDownloadText
    override fun findTvAlertSetting(binding: ActivityFiveImageMsgDetailBinding) = binding.tvAlertSetting
    override fun findTvRecognitionError(binding: ActivityFiveImageMsgDetailBinding) = binding.tvRecognitionError

    /**
     * The player's parent container and the player layout both come straight from this binding.
     */
    override fun findPlayerContainerParent(binding: ActivityFiveImageMsgDetailBinding) = binding.playerContainerParent
    override fun findPlayerLayout(binding: ActivityFiveImageMsgDetailBinding) = binding.playerLayout

    /**
     * Replay and the play icon go to the ImageViewFinder defaults through super. Their result is
     * whatever those defaults return for this binding.
     */
    override fun findReplay(binding: ActivityFiveImageMsgDetailBinding) = super.findReplay(binding)
    override fun findPlayIcon(binding: ActivityFiveImageMsgDetailBinding) = super.findPlayIcon(binding)
    /**
     * Only cover1 is bound to this layout, and covers 2 to 4 fall back to the defaults. The player
     * roots, player containers and full-screen buttons below follow the same split.
     */
    override fun findCover1(binding: ActivityFiveImageMsgDetailBinding) = binding.cover1
    override fun findCover2(binding: ActivityFiveImageMsgDetailBinding) = super.findCover2(binding)
    override fun findCover3(binding: ActivityFiveImageMsgDetailBinding) = super.findCover3(binding)
    override fun findCover4(binding: ActivityFiveImageMsgDetailBinding) = super.findCover4(binding)

    /**
     * The loading view comes from the binding, but the replay background uses the default. Loading
     * and replay are therefore handled differently, even though they sit next to each other.
     */
    override fun findLoading(binding: ActivityFiveImageMsgDetailBinding) = binding.loading
    override fun findReplayBg(binding: ActivityFiveImageMsgDetailBinding) = super.findReplayBg(binding)

    override fun findPlayerRoot1(binding: ActivityFiveImageMsgDetailBinding) = binding.playerRoot1
    override fun findPlayerRoot2(binding: ActivityFiveImageMsgDetailBinding) = super.findPlayerRoot2(binding)
    override fun findPlayerRoot3(binding: ActivityFiveImageMsgDetailBinding) = super.findPlayerRoot3(binding)
    override fun findPlayerRoot4(binding: ActivityFiveImageMsgDetailBinding) = super.findPlayerRoot4(binding)

    override fun findPlayerContainer1(binding: ActivityFiveImageMsgDetailBinding) = binding.playerContainer1
    override fun findPlayerContainer2(binding: ActivityFiveImageMsgDetailBinding) = super.findPlayerContainer2(binding)
    override fun findPlayerContainer3(binding: ActivityFiveImageMsgDetailBinding) = super.findPlayerContainer3(binding)
    override fun findPlayerContainer4(binding: ActivityFiveImageMsgDetailBinding) = super.findPlayerContainer4(binding)

    override fun findFullScreenBtn1(binding: ActivityFiveImageMsgDetailBinding) = binding.fullScreenBtn1
    override fun findFullScreenBtn2(binding: ActivityFiveImageMsgDetailBinding) = super.findFullScreenBtn2(binding)
    override fun findFullScreenBtn3(binding: ActivityFiveImageMsgDetailBinding) = super.findFullScreenBtn3(binding)
    override fun findFullScreenBtn4(binding: ActivityFiveImageMsgDetailBinding) = super.findFullScreenBtn4(binding)

    // 以下视图在五画面布局中沿用接口默认实现
    override fun findProgressText(binding: ActivityFiveImageMsgDetailBinding) = super.findProgressText(binding)
    override fun findSeekBar(binding: ActivityFiveImageMsgDetailBinding) = super.findSeekBar(binding)
    override fun findBtnMute(binding: ActivityFiveImageMsgDetailBinding) = super.findBtnMute(binding)
    override fun findWatchIcon(binding: ActivityFiveImageMsgDetailBinding) = super.findWatchIcon(binding)

    /**
     * The last group of direct lookups: the landscape back button and the download and share
     * layouts with their logos, each read from the binding.
     */
    override fun findLandScapeBackBtn(binding: ActivityFiveImageMsgDetailBinding) = binding.landScapeBackBtn
    override fun findDownloadLayout(binding: ActivityFiveImageMsgDetailBinding) = binding.downloadLayout
    override fun findDownloadMoreLogo(binding: ActivityFiveImageMsgDetailBinding) = binding.downloadMoreLogo
    override fun findShareMoreLogo(binding: ActivityFiveImageMsgDetailBinding) = binding.shareMoreLogo
    override fun findShareLayout(binding: ActivityFiveImageMsgDetailBinding) = binding.shareLayout
}
