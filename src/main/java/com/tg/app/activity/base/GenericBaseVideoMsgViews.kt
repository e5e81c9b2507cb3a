package com.tg.app.activity.base

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.widget.RangeSeekBar

/**
 * The views of a video message detail screen, looked up once through the screen's ViewFinder.
 */
class GenericBaseVideoMsgViews<VB : ViewBinding>(binding: VB, finder: ViewFinder<VB>) : BaseVideoMsgViews {
    override val root: View = binding.root
    override val playerLayout: View? = finder.findPlayerLayout(binding)
    override val normalMsgLayout: View? = finder.findNormalMsgLayout(binding)
    override val playerContainer1: FrameLayout? = finder.findPlayerContainer1(binding)
    override val playerContainer2: FrameLayout? = finder.findPlayerContainer2(binding)
    override val playerContainer3: FrameLayout? = finder.findPlayerContainer3(binding)
    override val playerContainer4: FrameLayout? = finder.findPlayerContainer4(binding)
    override val playerRoot1: View? = finder.findPlayerRoot1(binding)
    override val playerRoot2: View? = finder.findPlayerRoot2(binding)
    override val playerRoot3: View? = finder.findPlayerRoot3(binding)
    override val playerRoot4: View? = finder.findPlayerRoot4(binding)
    override val fullScreenBtn1: View? = finder.findFullScreenBtn1(binding)
    override val fullScreenBtn2: View? = finder.findFullScreenBtn2(binding)
    override val fullScreenBtn3: View? = finder.findFullScreenBtn3(binding)
    override val fullScreenBtn4: View? = finder.findFullScreenBtn4(binding)
    override val deviceName: TextView? = finder.findDeviceName(binding)
    override val timeText: TextView? = finder.findTimeText(binding)
    override val dateText: TextView? = finder.findDateText(binding)
    override val cover1: ImageView? = finder.findCover1(binding)
    override val cover2: ImageView? = finder.findCover2(binding)
    override val cover3: ImageView? = finder.findCover3(binding)
    override val cover4: ImageView? = finder.findCover4(binding)
    override val loading: View? = finder.findLoading(binding)
    override val playIcon: ImageView? = finder.findPlayIcon(binding)
    override val watchLiveLayout: View? = finder.findWatchLiveLayout(binding)
    override val btnMute: ImageView? = finder.findBtnMute(binding)
    override val playerContainerParent: View? = finder.findPlayerContainerParent(binding)
    override val cloudStorageLayoutZh: View? = finder.findCloudStorageLayoutZh(binding)
    override val cloudStorageLayoutEn: View? = finder.findCloudStorageLayoutEn(binding)
    override val downloadLayout: View? = finder.findDownloadLayout(binding)
    override val shareLayout: View? = finder.findShareLayout(binding)
    override val downloadMoreLogo: ImageView? = finder.findDownloadMoreLogo(binding)
    override val shareMoreLogo: ImageView? = finder.findShareMoreLogo(binding)
    override val rootScrollView: ScrollView? = finder.findRootScrollView(binding)
    override val tvRecognitionError: View? = finder.findTvRecognitionError(binding)
    override val progressText: TextView? = finder.findProgressText(binding)
    override val seekBar: RangeSeekBar? = finder.findSeekBar(binding)
    override val topLayout: View? = finder.findTopLayout(binding)
    override val back: View? = finder.findBack(binding)
    override val aiTime: TextView? = finder.findAiTime(binding)
    override val aiDate: TextView? = finder.findAiDate(binding)
    override val aiSentryLayout: View? = finder.findAiSentryLayout(binding)
    override val normalEventType: TextView? = finder.findNormalEventType(binding)
    override val aiEventType: TextView? = finder.findAiEventType(binding)
    override val aiEventDesc: TextView? = finder.findAiEventDesc(binding)
    override val aiDeviceName: TextView? = finder.findAiDeviceName(binding)
    override val landScapeBackBtn: View? = finder.findLandScapeBackBtn(binding)
    override val replay: View? = finder.findReplay(binding)
    override val replayBg: View? = finder.findReplayBg(binding)
    override val tvAlertSetting: TextView? = finder.findTvAlertSetting(binding)
}
