package com.tg.app.activity.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tg.app.R

/**
 * The recorded-event pages (activity_*_video_msg_detail.xml) include layout_video_msg_detail_info.xml
 * below their players and carry a back button: their finders look these views up by id.
 */
interface VideoMsgInfoViewFinder<VB : ViewBinding> : ViewFinder<VB> {
    override fun findBack(binding: VB): View? = binding.root.findViewById(R.id.back)
    override fun findNormalMsgLayout(binding: VB): View? = binding.root.findViewById(R.id.normalMsgLayout)
    override fun findNormalEventType(binding: VB): TextView? = binding.root.findViewById(R.id.normalEventType)
    override fun findDeviceName(binding: VB): TextView? = binding.root.findViewById(R.id.deviceName)
    override fun findDateText(binding: VB): TextView? = binding.root.findViewById(R.id.dateText)
    override fun findTimeText(binding: VB): TextView? = binding.root.findViewById(R.id.timeText)
    override fun findAiSentryLayout(binding: VB): View? = binding.root.findViewById(R.id.aiSentryLayout)
    override fun findAiEventType(binding: VB): TextView? = binding.root.findViewById(R.id.aiEventType)
    override fun findAiDeviceName(binding: VB): TextView? = binding.root.findViewById(R.id.aiDeviceName)
    override fun findAiEventDesc(binding: VB): TextView? = binding.root.findViewById(R.id.aiEventDesc)
    override fun findAiDate(binding: VB): TextView? = binding.root.findViewById(R.id.aiDate)
    override fun findAiTime(binding: VB): TextView? = binding.root.findViewById(R.id.aiTime)
    override fun findTvRecognitionError(binding: VB): View? = binding.root.findViewById(R.id.tv_recognition_error)
    override fun findDownloadLayout(binding: VB): View? = binding.root.findViewById(R.id.downloadLayout)
    override fun findDownloadMoreLogo(binding: VB): ImageView? = binding.root.findViewById(R.id.downloadMoreLogo)
    override fun findShareLayout(binding: VB): View? = binding.root.findViewById(R.id.shareLayout)
    override fun findShareMoreLogo(binding: VB): ImageView? = binding.root.findViewById(R.id.shareMoreLogo)
    override fun findWatchLiveLayout(binding: VB): View? = binding.root.findViewById(R.id.watchLiveLayout)
    override fun findTvAlertSetting(binding: VB): TextView? = binding.root.findViewById(R.id.tv_alert_setting)
}
