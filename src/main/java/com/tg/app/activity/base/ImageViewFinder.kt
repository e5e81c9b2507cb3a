/*
 * Declares optional view lookups over a ViewBinding of type VB. Each lookup returns null unless an
 * implementer overrides it for a layout that holds that view. Callers reach views through these
 * hooks rather than through concrete binding fields, so one piece of code can serve several
 * layouts. Callers must treat every result as possibly null. No state is kept, and each call
 * receives the binding to look in.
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
 * VB is bounded by ViewBinding so that an override can reach the binding's root or its generated
 * fields. The defaults never touch the binding.
 */
interface ImageViewFinder<VB: ViewBinding> {
    /**
     * A null return means the layout has no such view. An unoverridden hook gives the same answer,
     * so a forgotten override fails silently rather than with an error.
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
     * Unlike ViewFinder's, the four cover lookups here also default to null. An implementer that
     * does not override them gets no cover views at all.
     */
    fun findCover1(binding: VB): ImageView? = null
    fun findCover2(binding: VB): ImageView? = null
    fun findCover3(binding: VB): ImageView? = null
    fun findCover4(binding: VB): ImageView? = null
    fun findLoading(binding: VB): View? = null
    fun findPlayIcon(binding: VB): ImageView? = null
    /**
     * The watch icon lookup and the cloud download tip and text lookups below have no counterpart
     * in ViewFinder.
     */
    fun findWatchIcon(binding: VB): View? = null
    fun findWatchLiveLayout(binding: VB): View? = null
    fun findBtnMute(binding: VB): ImageView? = null
    fun findPlayerContainerParent(binding: VB): View? = null
    fun findCloudDownloadTip(binding: VB): TextView? = null
    fun findCloudDownloadText(binding: VB): TextView? = null
    fun findCloudStorageLayoutZh(binding: VB): View? = null
    fun findCloudStorageLayoutEn(binding: VB): View? = null
    fun findDownloadLayout(binding: VB): View? = null
    fun findShareLayout(binding: VB): View? = null
    fun findDownloadMoreLogo(binding: VB): ImageView? = null
    fun findShareMoreLogo(binding: VB): ImageView? = null
    /**
     * The return type is ScrollView, and NestedScrollView does not extend ScrollView, so a layout
     * whose root scroller is a NestedScrollView cannot supply it through this hook.
     */
    fun findRootScrollView(binding: VB): ScrollView? = null
    fun findTvRecognitionError(binding: VB): View? = null
    fun findTvAlertSetting(binding: VB): TextView? = null
    fun findProgressText(binding: VB): TextView? = null
    /**
     * This hook returns the project's RangeSeekBar type, so only a view of that type can be handed
     * back for the seek bar.
     */
    fun findSeekBar(binding: VB): RangeSeekBar? = null
    fun findTopLayout(binding: VB): View? = null
    fun findBack(binding: VB): View? = null
    fun findAiTime(binding: VB): TextView? = null
    fun findAiDate(binding: VB): TextView? = null
    fun findAiSentryLayout(binding: VB): View? = null
    fun findAiDeviceName(binding: VB): TextView? = null
    fun findNormalEventType(binding: VB): TextView? = null
    fun findAiEventType(binding: VB): TextView? = null
    fun findAiEventDesc(binding: VB): TextView? = null
    fun findLandScapeBackBtn(binding: VB): View? = null
    /**
     * Replay and its background are separate hooks, so a layout may supply one and leave the other
     * null, and callers must check each on its own.
     */
    fun findReplay(binding: VB): View? = null
    fun findReplayBg(binding: VB): View? = null
}
