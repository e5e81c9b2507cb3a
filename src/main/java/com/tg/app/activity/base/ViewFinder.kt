/*
 * Declares view lookups that let code holding only a ViewBinding reach a layout's views without
 * knowing the concrete binding class. An implementer overrides the hooks for the views its layout
 * has. Every result may be null, and callers have to check each one before use. Nothing is cached:
 * each call works only on the binding passed in, and the cover hooks search the view tree again
 * every time they are called.
 */
package com.tg.app.activity.base

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.widget.RangeSeekBar

/**
 * Same default-null contract as ImageViewFinder, minus the watch icon and cloud-download tip/text
 * lookups, but the four covers, which every layout holds, are looked up by id. A layout needing
 * those lookups has no hook here.
 */
interface ViewFinder<VB: ViewBinding> {
    /**
     * Apart from the cover lookups, every hook defaults to null. A layout that lacks an override
     * therefore yields no view instead of failing.
     */
    fun findPlayerLayout(binding: VB): View? = null
    fun findNormalMsgLayout(binding: VB): View? = null
    fun findPlayerContainer1(binding: VB): FrameLayout? = null
    fun findPlayerContainer2(binding: VB): FrameLayout? = null
    fun findPlayerContainer3(binding: VB): FrameLayout? = null
    fun findPlayerContainer4(binding: VB): FrameLayout? = null
    fun findPlayerRoot1(binding: VB): View? = null
    fun findPlayerRoot2(binding: VB): View? = null
    fun findPlayerRoot3(binding: VB): View? = null
    fun findPlayerRoot4(binding: VB): View? = null
    fun findFullScreenBtn1(binding: VB): View? = null
    fun findFullScreenBtn2(binding: VB): View? = null
    fun findFullScreenBtn3(binding: VB): View? = null
    fun findFullScreenBtn4(binding: VB): View? = null
    fun findDeviceName(binding: VB): TextView? = null
    fun findTimeText(binding: VB): TextView? = null
    fun findDateText(binding: VB): TextView? = null
    /**
     * findViewById walks the tree under binding.root and returns the first view it finds with this
     * id, or null if none has it. If that view is not an ImageView, the lookup fails with
     * ClassCastException instead of returning null.
     */
    fun findCover1(binding: VB): ImageView? = binding.root.findViewById(com.tg.app.R.id.cover1)
    /**
     * This is the same id search as findCover1, using its own id. Overriding one cover hook leaves
     * the other three on the default search.
     */
    fun findCover2(binding: VB): ImageView? = binding.root.findViewById(com.tg.app.R.id.cover2)
    fun findCover3(binding: VB): ImageView? = binding.root.findViewById(com.tg.app.R.id.cover3)
    /**
     * Because these four defaults depend on the ids existing in com.tg.app.R, every binding type
     * used with this interface shares that resource namespace for its covers.
     */
    fun findCover4(binding: VB): ImageView? = binding.root.findViewById(com.tg.app.R.id.cover4)
    fun findLoading(binding: VB): View? = null
    fun findPlayIcon(binding: VB): ImageView? = null
    fun findWatchLiveLayout(binding: VB): View? = null
    fun findBtnMute(binding: VB): ImageView? = null
    fun findPlayerContainerParent(binding: VB): View? = null
    fun findCloudStorageLayoutZh(binding: VB): View? = null
    fun findCloudStorageLayoutEn(binding: VB): View? = null
    fun findDownloadLayout(binding: VB): View? = null
    fun findShareLayout(binding: VB): View? = null
    fun findDownloadMoreLogo(binding: VB): ImageView? = null
    fun findShareMoreLogo(binding: VB): ImageView? = null
    fun findRootScrollView(binding: VB): ScrollView? = null
    fun findTvRecognitionError(binding: VB): View? = null
    fun findProgressText(binding: VB): TextView? = null
    fun findSeekBar(binding: VB): RangeSeekBar? = null
    fun findTopLayout(binding: VB): View? = null
    fun findBack(binding: VB): View? = null
    fun findAiTime(binding: VB): TextView? = null
    fun findAiDate(binding: VB): TextView? = null
    fun findAiSentryLayout(binding: VB): View? = null
    fun findNormalEventType(binding: VB): TextView? = null
    fun findAiEventType(binding: VB): TextView? = null
    fun findAiEventDesc(binding: VB): TextView? = null
    fun findAiDeviceName(binding: VB): TextView? = null
    fun findLandScapeBackBtn(binding: VB): View? = null
    fun findReplay(binding: VB): View? = null
    fun findReplayBg(binding: VB): View? = null
    /**
     * This is the same null-default hook as ImageViewFinder's. Its position here has no effect,
     * since each hook is called by name.
     */
    fun findTvAlertSetting(binding: VB): TextView? = null
}
