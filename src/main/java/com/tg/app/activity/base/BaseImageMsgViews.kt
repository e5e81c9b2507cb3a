package com.tg.app.activity.base

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.widget.RangeSeekBar

/**
 * The views of an image message detail screen. Each is null where the screen's layout lacks it.
 */
interface BaseImageMsgViews {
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
    val watchIcon: View?
    val watchLiveLayout: View?
    val btnMute: ImageView?
    val playerContainerParent: View?
    val cloudDownloadTip: TextView?
    val cloudDownloadText: TextView?
    val cloudStorageLayoutZh: View?
    val cloudStorageLayoutEn: View?
    val downloadLayout: View?
    val shareLayout: View?
    val downloadMoreLogo: ImageView?
    val shareMoreLogo: ImageView?
    val rootScrollView: ScrollView?
    val tvRecognitionError: View?
    val tvAlertSetting: TextView?
    val progressText: TextView?
    val seekBar: RangeSeekBar?
    val topLayout: View?
    val back: View?
    val aiTime: TextView?
    val aiDate: TextView?
    val aiSentryLayout: View?
    val aiDeviceName: TextView?
    val normalEventType: TextView?
    val aiEventType: TextView?
    val aiEventDesc: TextView?
    val landScapeBackBtn: View?
    val replay: View?
    val replayBg: View?
}
