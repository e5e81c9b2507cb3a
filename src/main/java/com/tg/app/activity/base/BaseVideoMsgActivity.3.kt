package com.tg.app.activity.base

import android.os.Environment
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import com.welveto.custom.R
import com.base.BaseActivity
import com.blankj.utilcode.util.TimeUtils
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.ui
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex
import com.brirolin.feature.device.query.applyService
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.helper.DeviceHelper
import com.tg.app.playback.MessageVideoPlaybackRequestGate
import com.tg.appcommon.android.ClickableSpanHelper
import com.tg.appcommon.android.PermissionUtil
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.DeviceServiceStatusBean
import com.tg.data.http.entity.MessageDataBean
import com.tg.icam.appcommon.android.AppUtil
import com.tg.message.helper.MessageDetailNativeAdDelegate
import com.tg.message.msg.ServiceInfoHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.absoluteValue

/**
 * 消息视频播放 Activity 基类
 */
abstract class BaseVideoMsgActivity<VB : ViewBinding> : BaseActivity() {

    companion object {
        private const val TAG = "BaseVideoMsgActivity"
    }

    protected var currentRecord: CloudVideoIndex.Record? = null

    protected var isVideoLoadSuccess = false

    /** 视频加载是否失败（区分 seek 失败，避免误隐藏占位图） */
    protected var isVideoLoadFailed = false

    var mDeviceItem: DeviceItem? = null

    protected var mDeviceSettingsInfo: DeviceSettingsInfo? = null

    var startTime: Long? = 0

    private var itemsBean: MessageDataBean.ItemsBean? = null

    var timeZone: TimeZone = TimeZone.getDefault()

    protected abstract val views: BaseVideoMsgViews
    protected abstract val deviceId: String
    protected abstract val cloudStorageMediaSource: CloudStorageMediaSource
    protected abstract fun setUpData()
    protected abstract fun isMessageDetailAdSupported(): Boolean
    protected abstract fun isRenderAttachReady(): Boolean
    protected abstract val isPlaying: Boolean
    abstract fun resetAndEnableRenders(generation: Long)
    protected open fun getMessageDetailAdContainer(): FrameLayout? = null
    protected open fun isMessageDetailOnline(): Boolean = true

    private val messageVideoPlaybackRequestGate = MessageVideoPlaybackRequestGate()

    private var pendingMessageVideoQueryGeneration: Long = 0L

    private var messageDetailNativeAdDelegate: MessageDetailNativeAdDelegate? = null

    lateinit var downloader: CloudStorageDownloader

    private fun getServiceInfo() {
        // mDeviceItem must be set before this call, or the non-null assertions throw.
        ServiceInfoHelper.getServiceInfo(mDeviceItem!!.uuid, object : ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>> {
            override fun onSuccess(resp: HashMap<String, DeviceServiceStatusBean>?) {
                TGLog.i(TAG, "[query][onSuccess] resp = $resp")
                resp?.let {
                    val bean = it[mDeviceItem!!.uuid]
                    if (null != bean) {
                        mDeviceItem!!.applyService(bean)
                    }
                    // Setup only continues on a non-null response. On error or a null response,
                    // setUpData and ad loading never run.
                    initByService()
                }
            }

            override fun onError(errorCode: Int, errorInfo: String?) {
                TGLog.i(TAG, "[query][onResponseError] errorCode = $errorCode , errorInfo = $errorInfo")
            }
        })
    }

    /**
     * On local AP or LAN connections, and for 4G devices that are not cars, the device flag
     * decides. Otherwise cloud is always shown. With no device, the flagged branches give false.
     */
    private val isShowCloud: Boolean
        get() = if (CameraHub.getInstance()
                .isEnableLocalApConnect || DeviceItemHelper.isLanDevice(mDeviceItem)
        ) {
            mDeviceItem?.show_cloud_video ?: false
        } else {
            if (DeviceItemHelper.is4GDevice(mDeviceItem) && !DeviceItemHelper.isCar(mDeviceItem)) {
                mDeviceItem?.show_cloud_video ?: false
            } else {
                true
            }
        }

    private fun initByService() {
        // 初始化设备设置信息和底栏
        getDeviceSetting()
        // Settings are fetched before the alert link is built, so the link can pass them when
        // clicked.
        initBottomAlert()

        setUpData()
        messageDetailNativeAdDelegate?.loadInitialAd()
    }

    override fun onResume() {
        super.onResume()
        messageDetailNativeAdDelegate?.onResume()
    }

    private fun getDeviceSetting() {
        mDeviceItem?.let { deviceItem ->
            CopyOnWriteArrayList(CameraSettingHub.getSettings())
                .firstOrNull { it.device.uuid == deviceItem.uuid }
                ?.info?.let { deviceSettingsInfo ->
                    mDeviceSettingsInfo = deviceSettingsInfo
                }
        }
    }

    /**
     * 初始化底部告警设置入口
     */
    private fun initBottomAlert() {
        // 设置告警设置链接
        views.tvAlertSetting?.let { alertTextView ->
            alertTextView.text = ClickableSpanHelper.getClickableSpanForMessage(alertTextView.text.toString()) { _ ->
                mDeviceItem?.let { deviceItem ->
                    TGBusiness.getAppModule().apply {
                        // With no message item the link does nothing. Temperature and humidity
                        // tags open the temperature/humidity screen, and every other tag opens
                        // notification settings.
                        itemsBean?.let { bean ->
                            when (bean.tag) {
                                "tempL" , "tempH" , "humidL", "humidH" -> jump2TemperatureHumidityActivity(this@BaseVideoMsgActivity , deviceItem, mDeviceSettingsInfo)
                                else -> jump2NotificationActivity(this@BaseVideoMsgActivity , deviceItem, mDeviceSettingsInfo)
                            }
                        }
                    }
                }
            }
        }

        // 启用点击
        views.tvAlertSetting?.movementMethod = LinkMovementMethod.getInstance()
    }

    private val hidePlayIconRunnable = Runnable {
        views.playIcon?.visibility = View.GONE
    }

    /**
     * Invalidating moves the gate to a new generation, so every in-flight query or play step
     * holding an older one is dropped.
     */
    private fun invalidateMessageVideoPlaybackRequests(reason: String) {
        TGLog.i(TAG, "[message-playback-request] invalidate generation=${messageVideoPlaybackRequestGate.invalidate()}, reason=$reason")
    }

    private fun switchDataSource(dataSource: CloudStorageMediaSource.DataSource) {
        if (!isValidDataSource(dataSource)) {
            TGLog.w(TAG, "[switchDataSource] invalid or incomplete dataSource, skip setPlayerSource for safety")
            return
        }
        cloudStorageMediaSource.setPlayerSource(dataSource, false, getDataSourceScene())
    }

    protected open fun getDataSourceScene(): TGLiveCloudMetricsDataSourceScene {
        return TGLiveCloudMetricsDataSourceScene.MESSAGE_PLAYBACK
    }

    private fun isValidDataSource(dataSource: CloudStorageMediaSource.DataSource?): Boolean {
        if (dataSource == null) {
            TGLog.w(TAG, "[isValidDataSource] dataSource is null")
            return false
        }

        val startTime = dataSource.startTime ?: 0L
        val endTime = dataSource.endTime ?: 0L

        // 校验时间戳有效性
        if (startTime <= 0L || endTime <= 0L) {
            TGLog.w(TAG, "[isValidDataSource] invalid timestamps: start=$startTime, end=$endTime")
            return false
        }

        // 校验时间范围合理性
        if (endTime <= startTime) {
            TGLog.w(TAG, "[isValidDataSource] end time before start time: start=${asTime(startTime)}, end=${asTime(endTime)}")
            return false
        }

        // 校验持续时间合理性
        val duration = endTime - startTime
        // A range longer than 24 h (86,400,000 ms) is rejected.
        if (duration > 24 * 60 * 60 * 1000L) { // 超过24小时
            TGLog.w(TAG, "[isValidDataSource] duration too long: ${duration}ms")
            return false
        }

        TGLog.d(TAG, "[isValidDataSource] valid dataSource: ${asTime(startTime)} - ${asTime(endTime)}, duration: ${duration}ms")
        return true
    }

    private fun parseMessageTimeRange(bean: MessageDataBean.ItemsBean): MessageTimeRange {
        val format = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")
        format.timeZone = DeviceHelper.getTimeZone(mDeviceItem)

        com.tg.icam.appcommon.android.TGLog.i(TAG, "msgid = ${bean.msg_id}")

        // Epoch seconds from the bean take priority. Only when they are not positive is the text
        // time parsed, in the device's time zone.
        val start_s = if (bean.getStartTs() > 0) bean.getStartTs() * 1000 else {
            TimeUtils.string2Millis(bean.getStart_time() ?: "0", format)
        }
        val end_s = if (bean.getEnd_ts() > 0) bean.getEnd_ts() * 1000 else {
            TimeUtils.string2Millis((bean.getEnd_time() ?: "0"), format)
        }

        val startMs = if (start_s > 0L) {
            start_s
        } else {
            // With no usable start, the window is anchored one minute before now.
            System.currentTimeMillis() - 60_000L
        }
        // The end is capped at start + 30 s. A later end is cut to that cap, and a missing or
        // non-later end becomes exactly start + 30 s. For start 10:00:00 and end 10:02:00, the
        // result is 10:00:30.
        val minEndMs = startMs + 30_000L
        val endMs = if (end_s > startMs) {
            end_s.coerceAtMost(minEndMs)
        } else {
            minEndMs
        }

        return MessageTimeRange(startMs, endMs)
    }

    /**
     * 从消息项中解析起点毫秒（无则返回 0）。
     */
    private fun parseMessageStartMsOrZero(bean: MessageDataBean.ItemsBean?): Long {
        val startStr = bean?.getStart_time() ?: return 0L
        val format = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")
        format.timeZone = TimeZone.getDefault()
        // A missing or unparsable start_time gives 0. This parse uses the phone's default time
        // zone, not the device zone.
        return TimeUtils.string2Millis(startStr, format).takeIf { it > 0L } ?: 0L
    }

    /**
     * 按消息视频的云录像查询窗口播放云视频
     *
     * 查询逻辑：
     * 1. 使用 parseMessageTimeRange 解析 startTs、endTs（含：缺 end 时默认 30 秒窗口）
     * 2. 查询消息开始时间所在日期的云录像列表
     * 3. 在录像列表中找到与消息时间区间有交集的录像
     * 4. 如果找到，使用消息的 ossId 按消息窗口播放
     * 5. 如果找不到录像，显示加载失败
     *
     * @param bean 消息的 items bean
     */
    private fun playCloudVideoByRecord(bean: MessageDataBean.ItemsBean, generation: Long) {
        if (!canCommitMessageVideoPlayback(generation, "record-query-start")) {
            return
        }
        // 1. 解析起点与终点
        val r = parseMessageTimeRange(bean)
        val messageStartMs = r.startMs
        val messageEndMs = r.endMs

        // 2. 获取消息开始时间的日期（用于查询录像列表）
        val startTimeStr = bean.getStart_time()
        // The first 10 characters of "yyyy-MM-dd HH:mm:ss" give the query date. A short or empty
        // value falls back to today in timeZone.
        val dateStr = if (!startTimeStr.isNullOrEmpty() && startTimeStr.length >= 10) {
            startTimeStr.substring(0, 10) // 取日期部分 "yyyy-MM-dd"
        } else {
            DateUtil.getTodayDate(timeZone)
        }

        TGLog.i(TAG, "[playCloudVideoByRecord] searching for record on date: $dateStr, time range: ${asTime(messageStartMs)} - ${asTime(messageEndMs)}")
        markMessageVideoQueryPending(generation)

        // 3. 查询该天的录像列表
        CloudVideoIndex(deviceId).query(dateStr) { resp ->
            ui {
                clearMessageVideoQueryPending(generation)
                // The generation is checked again after the async query. If a newer request or an
                // invalidation happened meanwhile, this stale result must not replace the source.
                if (!canCommitMessageVideoPlayback(generation, "record-query-callback")) {
                    return@ui
                }
                // 4. 在录像列表中查找与消息窗口 [messageStartMs, messageEndMs] 有交集的录像
                val intersecting = if (resp.success && !resp.data.isNullOrEmpty()) {
                    TGLog.i(TAG, "[playCloudVideoByRecord] found ${resp.data?.size} records")
                    resp.data?.firstOrNull { record ->
                        val recordStart = record.startTime ?: 0L
                        val recordEnd = record.endTime ?: 0L
                        // The overlap test is strict, so a record that only touches the window
                        // edge does not match. A record ending at 10:00:10 does not match a window
                        // starting at 10:00:10.
                        val intersects = recordStart < messageEndMs && recordEnd > messageStartMs
                        TGLog.d(
                            TAG,
                            "[playCloudVideoByRecord] checking record: ${
                                asTime(
                                    recordStart
                                )
                            } - ${asTime(recordEnd)}, intersects message window: $intersects"
                        )
                        intersects
                    }
                } else {
                    null
                }
                val matchedRecord = intersecting
                val selectedRecord = resolveMessageVideoRecord(
                    bean = bean,
                    messageStartMs = messageStartMs,
                    messageEndMs = messageEndMs,
                    recordResp = resp,
                    matchedRecord = matchedRecord
                )
                // 5. 如果在录像列表中找到匹配的录像
                if (selectedRecord != null) {
                    val recordStart = selectedRecord.startTime?.let { asTime(it) }
                    val recordEnd = selectedRecord.endTime?.let { asTime(it) }
                    TGLog.i(TAG, "[playCloudVideoByRecord] using message record: $recordStart - $recordEnd")
                    currentRecord = selectedRecord
                    // Playback starts 5 s before the message start, floored at 0, and the same
                    // value is used as the source start. For a message window of 10:00:00–10:00:30
                    // the source becomes 09:59:55–10:00:30 and the seek goes to 09:59:55.
                    val seekMs = (messageStartMs - 5_000L).coerceAtLeast(0L)
                    playCloudVideoRange(seekMs, messageEndMs, bean.ossId, generation, seekMs)
                    return@ui
                }
                // 6. 消息窗口内没有录像，显示加载失败
                TGLog.w(
                    TAG,
                    "[playCloudVideoByRecord] no record in message window: ${asTime(messageStartMs)} - ${asTime(messageEndMs)}"
                )

                showVideoLoadFailedState()
            }
        }
    }

    /**
     * 解析消息视频对应的录像
     *
     * 优先级：
     * 1. 消息有 ossId，使用消息的录像
     * 2. 使用与消息窗口有交集的录像
     * 3. 找离消息开始时间最近的录像
     *
     * 不使用"列表第一条录像"作为兜底。
     *
     * @param bean 消息项
     * @param messageStartMs 消息视频开始时间
     * @param messageEndMs 消息视频结束时间
     * @param recordResp 录像索引查询结果
     * @param matchedRecord 已按消息窗口交集匹配出的录像
     * @return 最终可播放录像，查询失败或无录像时为 null
     */
    private fun resolveMessageVideoRecord(
        bean: MessageDataBean.ItemsBean,
        messageStartMs: Long,
        messageEndMs: Long,
        recordResp: Resp<List<CloudVideoIndex.Record>>,
        matchedRecord: CloudVideoIndex.Record?
    ): CloudVideoIndex.Record? {
        // A failed index query yields null even when the message carries an ossId, so ossId
        // playback still needs a successful query.
        if (!recordResp.success) return null

        // 1. 消息自带 ossId 时，优先使用该段录像
        if (!bean.ossId.isNullOrEmpty()) {
            // The ossId path builds a record spanning exactly the message window rather than any
            // indexed record, so matchedRecord only matters when there is no ossId.
            return CloudVideoIndex.Record(
                ossId = bean.ossId,
                startTime = messageStartMs,
                endTime = messageEndMs,
                mediaType = CloudVideoIndex.MediaHeader.MEDIA_H264_NORMAL
            )
        }

        // 2. 使用与消息窗口有交集的录像
        if (matchedRecord != null) {
            return matchedRecord
        }

        // 3. 兜底：找到离消息开始时间最近的录像；不返回 records[0]
        return recordResp.data
            ?.minByOrNull { record ->
                ((record.startTime ?: 0L) - messageStartMs).absoluteValue
            }
    }

    /**
     * 播放云视频，带上 ossId 和时间戳
     *
     * @param startMs 云视频场景的开始时间（毫秒）
     * @param endMs 云视频场景的结束时间（毫秒）
     * @param ossId OSS ID（可选，用于标识视频）
     * @param downloadStartMs 寻址时间（毫秒），如果提供则使用该时间，否则使用修正后的开始时间
     */
    private fun playCloudVideoRange(
        startMs: Long,
        endMs: Long,
        ossId: String?,
        generation: Long,
        downloadStartMs: Long? = null
    ) {
        if (!canCommitMessageVideoPlayback(generation, "play-cloud-video-range")) {
            return
        }
        // 重置加载状态
        isVideoLoadSuccess = false
        // Both flags are cleared so the earlier outcome does not leak into this attempt.
        isVideoLoadFailed = false  // 重置失败状态，准备新的加载尝试

        // 1. 构建数据源
        // 修正时长：若结束时间不晚于开始时间，强制按30秒处理
        var safeStart = if (startMs > 0) startMs else (System.currentTimeMillis() - 60_000L)
        // A non-later end is replaced by start + 30 s, so the range handed on always has end after
        // start.
        var safeEnd = if (endMs > safeStart) endMs else safeStart + 30_000L
        if (endMs <= safeStart) {
            TGLog.w(TAG, "[playCloudVideo] Fixed invalid duration, force duration to 30s")
        }
        val dataSource = CloudStorageMediaSource.DataSource(
            startTime = safeStart,
            endTime = safeEnd,
            ossId = ossId
        )

        // 2. 应用数据源
        cloudStorageMediaSource.dataSource = dataSource
        switchDataSource(dataSource)

        // 3. 执行寻址
        val seekTimeMs = downloadStartMs ?: safeStart
        // startTime keeps the position actually sought to, not the message start.
        startTime = seekTimeMs
        cloudStorageMediaSource.seek(seekTimeMs)
        TGLog.i(TAG, "[playCloudVideo] seek ${asTime(seekTimeMs)}")

        // 5. 启用渲染
        resetAndEnableRenders(generation)
    }

    /**
     * 播放指定录像记录
     *
     * @param record 录像记录
     */
    private fun playRecord(record: CloudVideoIndex.Record, generation: Long) {
        if (!canCommitMessageVideoPlayback(generation, "play-record")) {
            return
        }
        currentRecord = record

        // 1. 构建数据源
        val dataSource = record.toDataSource()

        // 2. 应用数据源
        cloudStorageMediaSource.dataSource = dataSource
        switchDataSource(dataSource)

        // 3. 确定寻址位置：消息 startTs → 消息开始时间 → 录像开始时间
        val resolvedStartMs = normalizeStartTsToMs(itemsBean?.getStartTs() ?: 0L).takeIf { it > 0L }
            ?: parseMessageStartMsOrZero(itemsBean).takeIf { it > 0L }
            ?: record.startTime ?: 0L
        val seekTimeMs = resolvedStartMs
        
        startTime = seekTimeMs
        cloudStorageMediaSource.seek(seekTimeMs)
        TGLog.i(TAG, "[playRecord] seek ${asTime(seekTimeMs)}")

        // 5. 启用渲染
        resetAndEnableRenders(generation)
    }

    // 下载当前录像到本地图片目录
    private fun localDownload() {
        // Without storage permission the user is prompted and the download is abandoned, so it has
        // to be started again.
        if (!PermissionUtil.isLegacyStoragePermissionGranted(this)) {
            val msgRes = getString(R.string.no_storage_permission_to_finish)
            val permissionTips = getString(R.string.enable_permission_storage)
            PermissionUtil(this).checkLegacyStoragePermission({
            }, msgRes, permissionTips)
            TGLog.i(TAG, "saveCoverToSdCard: no permission")
            return
        }
        // Only the current record is downloaded; with none set, nothing happens.
        val bean = currentRecord
        if (bean != null) {
            Toast.makeText(this@BaseVideoMsgActivity, R.string.video_is_downloading, Toast.LENGTH_SHORT).show()
            downloader.setSyncResolution(AppUtil.isOnePlus())
            downloader.setDataSource(bean.toDataSource())
            val directoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
            val date = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // The file is named after the package and the current second, in the public Pictures
            // directory.
            val videoFile = File(directoryPath, "$packageName-$date.mp4")
            downloader.download(videoFile.absolutePath) {
                if (it.success) {
                    Toast.makeText(this@BaseVideoMsgActivity, R.string.download_record_succeed, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@BaseVideoMsgActivity, R.string.video_is_download_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun isVideoDownloadSupported(): Boolean {
        return true
    }

    // 播放器状态回调方法
    /**
     * FSYVideoPlayer调用的抽象方法：播放成功
     */
    open fun onVideoPlayerSuccess() {
        TGLog.d(TAG, "[onVideoPlayerSuccess] video playback started successfully")
        // 标记加载成功（这会触发 FSYVideoPlayer 的 showVideo 回调）
        isVideoLoadSuccess = true
    }

    /**
     * FSYVideoPlayer调用的抽象方法：播放错误
     */
    open fun onVideoPlayerError(segment: Int, errorMsg: String) {
        TGLog.e(TAG, "[onVideoPlayerError] segment=$segment, errorMsg=$errorMsg")

        // 直接切换到错误界面
        runOnUiThread {
            showVideoLoadFailedState()
        }
    }

    protected fun isEffectivelyOnlineUiState(online: Boolean, hasSucceeded: Boolean): Boolean {
        // A device counts as online for the UI once any load has succeeded, even if it reports
        // offline.
        return online || hasSucceeded
    }

    protected fun applyMessageVideoOnlineUiState(
        isOnline: Boolean,
        isLoading: Boolean,
        loadFailed: Boolean
    ) {
        // Online hides the overlay. When offline, a load failure takes precedence over the waiting
        // message.
        if (isOnline) {
            views.offlineTipBg?.visibility = View.GONE
            views.videoCover?.visibility = View.GONE
            views.tvStart?.visibility = View.GONE
        } else if (loadFailed) {
            views.offlineTipBg?.visibility = View.VISIBLE
            views.videoCover?.visibility = View.GONE
            views.tvStart?.visibility = View.GONE
            views.offlineTipTitle?.text = getString(R.string.play_api_failed)
            views.offlineTipText?.text = getString(R.string.try_again)
        } else {
            views.offlineTipBg?.visibility = View.VISIBLE
            views.videoCover?.visibility = View.GONE
            views.tvStart?.visibility = View.GONE
            if (isLoading) {
                views.offlineTipTitle?.text = getString(R.string.message_items_device_offline)
                views.offlineTipText?.text = getString(R.string.message_items_device_waiting_reach)
            } else {
                views.offlineTipTitle?.text = getString(R.string.play_api_failed)
                views.offlineTipText?.text = getString(R.string.try_again)
            }
        }
    }

    /**
     * Setting failed also clears success, so the two flags are never both true here.
     */
    open fun showVideoLoadFailedState() {
        // 标记为加载失败（区分 seek 失败和加载失败，避免误隐藏占位图）
        isVideoLoadFailed = true
        isVideoLoadSuccess = false
    }

    private fun normalizeStartTsToMs(startTs: Long): Long {
        if (startTs <= 0L) return 0L
        // 兼容秒/毫秒；小于 1e12 视为秒
        return if (startTs < 1_000_000_000_000L) startTs * 1000L else startTs
    }

    private fun isCurrentMessageVideoPlaybackGeneration(generation: Long): Boolean {
        return messageVideoPlaybackRequestGate.isCurrent(generation)
    }

    private fun canCommitMessageVideoPlayback(generation: Long, phase: String): Boolean {
        // The render and playing checks are debug-only assertions. In every build, only the
        // generation decides whether the commit goes ahead.
        if (too.lit.baseapp.BuildConfig.DEBUG) {
            TGLog.assertTrue(TAG, "messageVideoPlaybackInFlight", isRenderAttachReady()) { "[$phase] render is not ready" }
            TGLog.assertTrue(TAG, "messageVideoPlaybackInFlight", !isPlaying) { "[$phase] player is already playing" }
        }
        return isCurrentMessageVideoPlaybackGeneration(generation)
    }

    private fun markMessageVideoQueryPending(generation: Long) {
        pendingMessageVideoQueryGeneration = generation
    }

    private fun clearMessageVideoQueryPending(generation: Long) {
        // The pending marker is cleared only when it still holds this generation, so a late
        // callback cannot clear a newer query's marker.
        if (pendingMessageVideoQueryGeneration == generation) {
            pendingMessageVideoQueryGeneration = 0L
        }
    }

    private fun onVideoLoadSuccess() {
        // Success clears the failure flag, which lets the placeholder be hidden again.
        isVideoLoadFailed = false
        isVideoLoadSuccess = true
    }

}
