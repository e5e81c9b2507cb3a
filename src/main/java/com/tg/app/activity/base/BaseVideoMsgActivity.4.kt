package com.tg.app.activity.base

import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.welveto.custom.R
import com.base.BaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.ui
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex
import com.tg.app.sdk.SplicedVideoTextureView
import com.tg.app.view.SplicedCoverImageView
import com.tg.app.view.SplicedStreamDivider
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.EmptyBean
import com.tg.data.http.entity.MessageDataBean
import com.tg.network.socket.http.TGHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

abstract class BaseVideoMsgActivity<VB : ViewBinding> : BaseActivity() {
    companion object {
        private const val TAG = "BaseVideoMsgActivity"

        private fun queryCloudPlaybackCallback(
            activity: BaseVideoMsgActivity<*>,
            generation: Long,
            tag: String,
            resp: Resp<List<CloudVideoIndex.Record>>
        ) {
            ui {
                // The pending flag is cleared before the generation check, so even a stale
                // response releases it. Only a response whose generation can still commit changes
                // playback.
                activity.clearMessageVideoQueryPending(generation)
                if (!activity.canCommitMessageVideoPlayback(generation, "cloud-query-callback")) {
                    return@ui
                }
                if (resp.success) {
                    if ((resp.data?.size ?: 0) > 0) {
                        resp.data?.let { data ->
                            TGLog.i(TAG, "[queryCloudPlayback][$tag] size = ${resp.data?.size ?: 0}")
                            // asReversed() is a reversed view, so record[0] is the last record of
                            // the response. The size check above guarantees it exists.
                            val record = data.asReversed()
                            activity.cloudStorageMediaSource.dataSource =
                                record[0].toDataSource()
                            activity.switchDataSource(record[0].toDataSource())
                            activity.startTime = record[0].startTime
                            // A record with no startTime seeks to 0.
                            activity.cloudStorageMediaSource.seek(record[0].startTime ?: 0)
                            TGLog.i(
                                TAG,
                                "[queryCloudPlayback][$tag] seek ${asTime(record[0].startTime ?: 0)}"
                            )
                            TGLog.i(TAG, "[OnSelected] seek to ${asTime(record[0].startTime ?: 0)}")
                            activity.deviceMediaRender_1.reset()
                            activity.deviceMediaRender_2.reset()
                            activity.deviceMediaRender_3.reset()
                            activity.deviceMediaRender_4.reset()
                        }
                    } else {
                        TGLog.i(TAG, "[queryCloudPlayback][$tag] data empty ")
                    }
                } else {
                    // A code of -100 only changes the log text; both failure paths hide the
                    // loading view. A successful but empty response leaves the loading view as it
                    // is.
                    if (resp.code == -100) {
                        TGLog.i(TAG, "[queryCloudPlayback][$tag] data empty ")
                    } else {
                        TGLog.i(TAG, "[queryCloudPlayback][$tag] data error ")
                    }
                    activity.views.loading?.gone()
                }
            }
        }
    }

    private lateinit var albumPath: String

    lateinit var cloudStorageMediaSource: CloudStorageMediaSource

    private var channelNumber = 1
    private var splicedDivider: SplicedStreamDivider? = null
    private var splicedTexture: SplicedVideoTextureView? = null
    private var selectedSplicedHalf = SplitScreen.NONE

    private var itemsBean: MessageDataBean.ItemsBean? = null
    var startTime: Long? = 0
    private var isMuteOn = false
    private lateinit var seekBarHandler: Handler
    private val videoRetryTimeoutMs = 15000L
    private val maxRetryCount = 1
    private var currentRetryCount = 0
    private var videoRetryRequestGeneration = 0L
    private var isVideoLoadFailed = false
    private var currentRecord: CloudVideoIndex.Record? = null  // 保存当前使用的 record
    private lateinit var videoRetryRunnable: Runnable
    private fun postMsgFeedback(uuid: String?, remark: String?) {
        if (TextUtils.isEmpty(uuid)) return
        // The empty-uuid check only guards uuid; a null itemsBean still throws here.
        val content = Gson().toJson(this.itemsBean!!)
        val params: MutableMap<String, String> = HashMap()
        params["uuid"] = uuid.toString()
        params["remark"] = remark ?: ""
        params["content"] = content ?: ""
        TGHttp.getInstance().postMsgFeedback(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : ClientObserver<EmptyBean?>() {
                    // All three outcomes (success, response error, other error) end in
                    // showSuccessDialog().
                    override fun onSuccess(emptyBean: EmptyBean?) {
                        showSuccessDialog()
                    }

                    override fun onResponseError(code: Int, errorMsg: String?) {
                        super.onResponseError(code, errorMsg)
                        showSuccessDialog()
                    }

                    override fun onOtherError(desc: String?) {
                        showSuccessDialog()
                    }
                },
            )
    }

    /**
     * 重置并启用所有视频渲染器
     * 确保重置后恢复播放和静音状态
     */
    private fun resetAndEnableRenders(generation: Long) {
        // Does nothing for a stale generation or once the load is marked failed.
        if (!canCommitMessageVideoPlayback(generation, "reset-and-enable-renders") || isVideoLoadFailed) {
            return
        }
        // All four renders are reset and muted whatever channelNumber is, but only the first
        // channelNumber renders are started.
        deviceMediaRender_1.reset()
        deviceMediaRender_2.reset()
        deviceMediaRender_3.reset()
        deviceMediaRender_4.reset()
        deviceMediaRender_1.mute(isMuteOn)
        deviceMediaRender_2.mute(isMuteOn)
        deviceMediaRender_3.mute(isMuteOn)
        deviceMediaRender_4.mute(isMuteOn)
        deviceMediaRender_1.play(true)
        if (channelNumber >= 2) {
            deviceMediaRender_2.play(true)
        }
        if (channelNumber >= 3) {
            deviceMediaRender_3.play(true)
        }
        if (channelNumber >= 4) {
            deviceMediaRender_4.play(true)
        }
    }

    /**
     * Returns the first strictly positive candidate in priority order; zero and negatives count as
     * absent. For example, with no explicit start, startTime 0 and a normalized itemsBean.startTs
     * of 5000, the result is 5000. If every candidate is 0 or less, the result is 0.
     */
    private fun resolveReplayStartTime(explicitStart: Long? = null, fallbackStart: Long = 0L): Long {
        val candidates = listOf(
            explicitStart ?: 0L,
            startTime ?: 0L,
            normalizeStartTsToMs(itemsBean?.startTs ?: 0L),
            parseMessageStartMsOrZero(itemsBean),
            currentRecord?.startTime ?: 0L,
            fallbackStart,
        )
        return candidates.firstOrNull { it > 0L } ?: 0L
    }

    /**
     * 重试视频加载
     * 重新播放当前的 record
     */
    private fun retryVideoLoad(videoRetryRequestGeneration: Long) {
        // A stale generation abandons the retry without touching renders or the timeout.
        if (!canCommitMessageVideoPlayback(videoRetryRequestGeneration, "retry-video-load")) {
            return
        }
        TGLog.i(TAG, "[retryVideoLoad] retrying video load, attempt $currentRetryCount/$maxRetryCount")

        try {
            if (currentRecord == null) {
                // 如果没有 currentRecord，尝试重新执行播放流程
                TGLog.w(TAG, "[retryVideoLoad] no currentRecord, trying to replay with itemsBean")
                val bean = itemsBean
                if (bean != null) {
                    // Without a record, playback restarts from itemsBean, or falls back when that
                    // is also null.
                    playCloudVideoByRecord(bean, videoRetryRequestGeneration)
                } else {
                    TGLog.e(TAG, "[retryVideoLoad] no data to retry with, trying fallback")
                    fallbackVideoPlay(videoRetryRequestGeneration)
                }
                return
            }

            // 使用 currentRecord 重试
            val record = currentRecord!!
            TGLog.i(TAG, "[retryVideoLoad] retrying with record: ${record.startTime?.let { asTime(it) }} - ${record.endTime?.let { asTime(it) }}")

            // Only the renders in use for channelNumber are reset here.
            deviceMediaRender_1.reset()
            if (channelNumber > 1) {
                deviceMediaRender_2.reset()
            }
            if (channelNumber > 2) {
                deviceMediaRender_3.reset()
            }
            if (channelNumber > 3) {
                deviceMediaRender_4.reset()
            }

            val retryDataSource = record.toDataSource()
            // An invalid data source returns without arming the timeout, so no further retry is
            // scheduled from this path.
            if (!isValidDataSource(retryDataSource)) {
                TGLog.e(TAG, "[retryVideoLoad] invalid dataSource, skipping retry")
                return
            }
            cloudStorageMediaSource.dataSource = retryDataSource
            switchDataSource(retryDataSource)

            // 从 startTime 或 record 的起始时间重新开始
            val seekTime = startTime ?: record.startTime ?: 0
            TGLog.i(TAG, "[retryVideoLoad] seeking to: ${asTime(seekTime)}")
            cloudStorageMediaSource.seek(seekTime)

            resetAndEnableRenders(videoRetryRequestGeneration)

            // 重新启动超时定时器
            if (!canCommitMessageVideoPlayback(videoRetryRequestGeneration, "schedule-video-retry")) {
                return
            }
            // Stored so the timeout runnable can tell which request it belongs to.
            this.videoRetryRequestGeneration = videoRetryRequestGeneration
            // Removing first keeps at most one pending timeout; it fires after 15000 ms.
            seekBarHandler.removeCallbacks(videoRetryRunnable)
            seekBarHandler.postDelayed(videoRetryRunnable, videoRetryTimeoutMs)

        } catch (e: Exception) {
            TGLog.e(TAG, "[retryVideoLoad] exception during retry: ${e.message}")
            // Below maxRetryCount the exception is only logged. This block never changes
            // currentRetryCount.
            if (currentRetryCount >= maxRetryCount) {
                ui {
                    if (!canCommitMessageVideoPlayback(videoRetryRequestGeneration, "retry-video-failure")) {
                        return@ui
                    }
                    views.loading?.gone()
                    showToast(R.string.video_is_download_failed)
                    stopVideoLoading()
                }
            }
        }
    }

    private fun screenRecord() {
        // Toggles recording: finish when started, otherwise start.
        if (deviceMediaRender_1.screenRecord().isStarted) {
            // The millisecond timestamp gives each recording a distinct file name within
            // albumPath.
            val file = File(albumPath, "TG-" + System.currentTimeMillis() + ".mp4")
            deviceMediaRender_1.screenRecord().finish(file.absolutePath) {
                if (it) {
                    Tips.show("录屏已保存到 ${file.absolutePath}")
                }
            }
        } else {
            deviceMediaRender_1.screenRecord().start()
            deviceMediaRender_1.screenRecord().recordStatusObserver = ScreenRecordObserver()
        }
    }

    private fun selectSplicedHalf(half: Int) {
        selectedSplicedHalf = half
        // A negative half puts the divider in its no-selection presentation.
        splicedDivider?.setPresentation(half < 0, false)
        splicedTexture?.selectedHalf = half
        (views.cover1 as? SplicedCoverImageView)?.setSpliced(true, half)
        updateSplicedFullscreenControls()
    }

    private fun setPlayerRootHeight(playerRoot: View, targetHeight: Int, force: Boolean) {
        // Only LinearLayout parameters are handled; any other parent leaves the view untouched.
        val params = playerRoot.layoutParams as? LinearLayout.LayoutParams ?: return
        // An unchanged height is skipped unless force is set, which avoids an extra layout pass.
        if (!force && params.height == targetHeight) return
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = targetHeight
        params.gravity = android.view.Gravity.CENTER
        // Assigning layoutParams again is what makes the view apply the edited values.
        playerRoot.layoutParams = params
    }

    private fun setUpCover() {
        // All four covers show the same image_path. A null cover view throws at its !!.
        Glide.with(this)
            .load(itemsBean?.image_path)
            .into(views.cover1!!)
        Glide.with(this)
            .load(itemsBean?.image_path)
            .into(views.cover2!!)
        Glide.with(this)
            .load(itemsBean?.image_path)
            .into(views.cover3!!)
        Glide.with(this)
            .load(itemsBean?.image_path)
            .into(views.cover4!!)
    }

}
