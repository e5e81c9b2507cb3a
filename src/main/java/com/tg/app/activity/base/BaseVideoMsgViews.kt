package com.tg.app.activity.base

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.widget.RangeSeekBar

/**
 * The views of a video message detail screen. Each is null where the screen's layout lacks it.
 */
interface BaseVideoMsgViews {
    val root: View
    val playerLayout: View?
    val normalMsgLayout: View?
    val playerContainer1: FrameLayout?
    val playerContainer2: FrameLayout?
    val playerContainer3: FrameLayout?
    val playerContainer4: FrameLayout?
    val playerRoot1: View?
    val playerRoot2: View?
    val playerRoot3: View?
    val playerRoot4: View?
    val fullScreenBtn1: View?
    val fullScreenBtn2: View?
    val fullScreenBtn3: View?
    val fullScreenBtn4: View?
    val deviceName: TextView?
    val timeText: TextView?
    val dateText: TextView?
    val cover1: ImageView?
    val cover2: ImageView?
    val cover3: ImageView?
    val cover4: ImageView?
    val loading: View?
    val playIcon: ImageView?
    val watchLiveLayout: View?
    val btnMute: ImageView?
    val playerContainerParent: View?
    val cloudStorageLayoutZh: View?
    val cloudStorageLayoutEn: View?
    val downloadLayout: View?
    val shareLayout: View?
    val downloadMoreLogo: ImageView?
    val shareMoreLogo: ImageView?
    val rootScrollView: ScrollView?
    val tvRecognitionError: View?
    val progressText: TextView?
    val seekBar: RangeSeekBar?
    val topLayout: View?
    val back: View?
    val aiTime: TextView?
    val aiDate: TextView?
    val aiSentryLayout: View?
    val normalEventType: TextView?
    val aiEventType: TextView?
    val aiEventDesc: TextView?
    val aiDeviceName: TextView?
    val landScapeBackBtn: View?
    val replay: View?
    val replayBg: View?
    val tvAlertSetting: TextView?

    /** Cover, start button and offline tip of layouts that show the video's state over it. */
    val videoCover: View? get() = null
    val tvStart: View? get() = null
    val offlineTipBg: View? get() = null
    val offlineTipTitle: TextView? get() = null
    val offlineTipText: TextView? get() = null
    val continueLayout: View? get() = null
    val ivPlay: View? get() = null
}
