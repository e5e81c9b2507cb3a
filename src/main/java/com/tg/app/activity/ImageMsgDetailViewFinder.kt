/*
 * Maps each view lookup declared by ImageViewFinder onto the matching property of
 * ActivityImageMsgDetailBinding, so code written against the generic interface can reach this
 * layout's views without naming the binding class. As an object it holds no state of its own.
 * Every method reads only the binding passed in, so the caller must supply an inflated binding and
 * gets back the view instances that binding already holds. Renaming a view id in the layout
 * changes the generated property and breaks the matching method here at compile time.
 */
package com.tg.app.activity

import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.zaldefen.view.ScaleGestureImageView
import com.tg.app.activity.base.ImageViewFinder
import com.tg.app.databinding.ActivityImageMsgDetailBinding

/**
 * One shared instance is enough because no method keeps data between calls. Callers can pass it
 * wherever an ImageViewFinder for this binding type is expected.
 */
object ImageMsgDetailViewFinder : ImageViewFinder<ActivityImageMsgDetailBinding> {
    /**
     * Each call is a plain field read, so callers may repeat it instead of caching views. The
     * result is the view held by that binding, not a new one.
     */
    override fun findAiDate(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.aiDate
    }

    override fun findAiDeviceName(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.aiDeviceName
    }

    override fun findAiEventDesc(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.aiEventDesc
    }

    override fun findAiEventType(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.aiEventType
    }

    override fun findAiSentryLayout(binding: ActivityImageMsgDetailBinding): LinearLayout {
        return binding.aiSentryLayout
    }

    override fun findAiTime(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.aiTime
    }

    override fun findBack(binding: ActivityImageMsgDetailBinding): ImageView {
        return binding.back
    }

    /**
     * The return type narrows to ScaleGestureImageView, which compiles only while the cover1 view
     * in the layout is declared with that class.
     */
    override fun findCover1(binding: ActivityImageMsgDetailBinding): ScaleGestureImageView {
        return binding.cover1
    }

    override fun findCloudDownloadText(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.cloudDownloadText
    }

    override fun findCloudDownloadTip(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.cloudDownloadTip
    }

    /**
     * The En and Zh storage layouts are two separate views. Each finder returns only its own, and
     * neither checks which one is visible.
     */
    override fun findCloudStorageLayoutEn(binding: ActivityImageMsgDetailBinding): LinearLayout {
        return binding.cloudStorageLayoutEn
    }

    override fun findCloudStorageLayoutZh(binding: ActivityImageMsgDetailBinding): LinearLayout {
        return binding.cloudStorageLayoutZh
    }

    override fun findDateText(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.dateText
    }

    override fun findDeviceName(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.deviceName
    }

    override fun findDownloadLayout(binding: ActivityImageMsgDetailBinding): RelativeLayout {
        return binding.downloadLayout
    }

    override fun findDownloadMoreLogo(binding: ActivityImageMsgDetailBinding): ImageView {
        return binding.downloadMoreLogo
    }

    override fun findFullScreenBtn1(binding: ActivityImageMsgDetailBinding): ImageButton {
        return binding.fullScreenBtn1
    }

    override fun findLandScapeBackBtn(binding: ActivityImageMsgDetailBinding): ImageView {
        return binding.landScapeBackBtn
    }

    override fun findLoading(binding: ActivityImageMsgDetailBinding): FrameLayout {
        return binding.loading
    }

    override fun findNormalEventType(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.normalEventType
    }

    override fun findNormalMsgLayout(binding: ActivityImageMsgDetailBinding): LinearLayout {
        return binding.normalMsgLayout
    }

    /**
     * Four player frames are exposed separately. This object says nothing about how they nest;
     * that is fixed by the layout.
     */
    override fun findPlayerContainer1(binding: ActivityImageMsgDetailBinding): FrameLayout {
        return binding.playerContainer1
    }

    override fun findPlayerContainerParent(binding: ActivityImageMsgDetailBinding): FrameLayout {
        return binding.playerContainerParent
    }

    override fun findPlayerLayout(binding: ActivityImageMsgDetailBinding): FrameLayout {
        return binding.playerLayout
    }

    override fun findPlayerRoot1(binding: ActivityImageMsgDetailBinding): FrameLayout {
        return binding.playerRoot1
    }

    override fun findRootScrollView(binding: ActivityImageMsgDetailBinding): ScrollView {
        return binding.rootScrollView
    }

    override fun findShareLayout(binding: ActivityImageMsgDetailBinding): RelativeLayout {
        return binding.shareLayout
    }

    override fun findShareMoreLogo(binding: ActivityImageMsgDetailBinding): ImageView {
        return binding.shareMoreLogo
    }

    override fun findTimeText(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.timeText
    }

    override fun findTopLayout(binding: ActivityImageMsgDetailBinding): LinearLayout {
        return binding.topLayout
    }

    override fun findTvAlertSetting(binding: ActivityImageMsgDetailBinding): TextView {
        return binding.tvAlertSetting
    }

    /**
     * Returns AppCompatTextView rather than TextView, so callers get the narrower type straight
     * from the binding without a cast.
     */
    override fun findTvRecognitionError(binding: ActivityImageMsgDetailBinding): AppCompatTextView {
        return binding.tvRecognitionError
    }

    override fun findWatchIcon(binding: ActivityImageMsgDetailBinding): ImageView {
        return binding.watchIcon
    }

    /**
     * Like every other finder here, it never returns null. Kotlin's non-null return type would
     * reject a nullable binding property at compile time.
     */
    override fun findWatchLiveLayout(binding: ActivityImageMsgDetailBinding): RelativeLayout {
        return binding.watchLiveLayout
    }
}
