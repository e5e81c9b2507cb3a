/*
 * Builds a debug overlay over the given Activity's window: a settings panel, a filtered console of
 * statistics records, an optional message bubble, and a media-capture stop button. Construction
 * goes through the companion `attach` factory, which inflates the layout, reads the current values
 * from the global playback, decoder, audio and buffering settings into the check boxes, and wires
 * every control. The entry view opens the panel through `show`, which attaches the root view to
 * the decor view and re-reads every setting. Most click and check handlers are static companion
 * functions that receive the instance and write straight to those global settings. While the
 * console is visible, `Statistics.onUpdated` points at this instance's observer; closing the
 * console or detaching the root view clears it.
 */
package com.brirolin.core.trouble.shooting.entry

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.brirolin.base.toolkit.ClipboardUtils
import com.brirolin.base.toolkit.KitVersions
import com.brirolin.base.toolkit.asTimeMsWithoutDate
import com.brirolin.base.toolkit.asTimeWithoutDate
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.buffering.BufferMode
import com.brirolin.core.buffering.VideoBufferingConfigure
import com.brirolin.core.camera.base.tookit.CloudDownloadDurationLimit
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.trouble.shooting.R
import com.brirolin.core.trouble.shooting.config.PlaybackConnectionRetention
import com.brirolin.core.trouble.shooting.http.DebuggingHttpListActivity
import com.brirolin.core.trouble.shooting.logging.DeviceLogs
import com.brirolin.core.trouble.shooting.logging.RuntimeLogging
import com.brirolin.core.trouble.shooting.qrcode.DebuggingQrcode
import com.brirolin.iot.core.data.statistics.StatisticEvents
import com.brirolin.iot.core.data.statistics.Statistics
import com.brirolin.iot.core.data.statistics.StatisticsRecord
import com.brirolin.module.camera.webrtc.WebrtcConfiguration
import com.brirolin.module.log.CloudRecordingLogAttachments
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AudioDecoder
import com.tg.data.media.AudioRecorder
import com.tg.data.media.MediaDecoderConfig

/**
 * Can only be created through the companion `attach`. `bubbleMode` and `anchorView` control
 * whether the message bubble is shown at startup and how far it sits above the bottom of the
 * window.
 */
@Suppress("unused")
class DebuggingAssistant private constructor(
        private val activity: Activity,
        clickEntry: View,
        clickOnly: Boolean,
        private val bubbleMode: Boolean = false,
        private val anchorView: View? = null
        ) {

    /**
     * Inflated with no parent and added to the window later by `attachToWindow`. The cast is
     * required because `setAttachmentListener`, which reports attach and detach events, exists
     * only on `AttachObservableFrameLayout`.
     */
    private val rootView: AttachObservableFrameLayout =
            LayoutInflater.from(activity).inflate(R.layout.view_debugging_assistant, null) as AttachObservableFrameLayout
    /**
     * Runs only the capture-duration ticks. `toggleMediaCapture` clears it with
     * `removeCallbacksAndMessages(null)`, so nothing else should be posted to it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Updates the capture timer label about once a second and posts itself again while
     * `captureStartTime` is positive.
     */
    private val captureDurationRunnable = object : Runnable {
        override fun run() {
            // A start time of zero or less means no capture is running, so the label is cleared
            // and the tick is not posted again.
            if (captureStartTime <= 0) {
                captureDurationLabel.post { captureDurationLabel.text = "" }
            } else {
                // For example, a capture that started 125,000 ms ago gives 125 seconds, which is
                // shown as "02:05".
                val seconds = (System.currentTimeMillis() - captureStartTime) / 1000
                val duration = formatDurationToMinutesAndSeconds(seconds)
                captureDurationLabel.post { captureDurationLabel.text = duration }
                // Posting itself again keeps the timer going. It stops only when
                // `toggleMediaCapture` removes the handler's callbacks.
                mainHandler.postDelayed(this, 1000L)
            }
        }
    }
    private val deviceIdLabel: TextView
    private val captureDurationLabel: TextView
    private val stopCaptureMediaButton: View
    private val stopCaptureMediaBackground: View
    private val stopCaptureMediaTips: View
    private val forceSoftwareDecodingCheckBox: CheckBox
    private val forceSystemSoftwareDecodingCheckBox: CheckBox
    private val mediaSyncCheckBox: CheckBox
    private val forceAecCheckBox: CheckBox
    private val retainPlaybackConnectionCheckBox: CheckBox
    private val ignoreDownloadDurationLimitCheckBox: CheckBox
    private val cloudRecordingLogCheckBox: CheckBox
    private val webrtcNativeLoggingCheckBox: CheckBox
    private val consoleEventIcon: ImageView
    private val videoBufferingCheckBox: CheckBox
    private val videoBufferingAdaptiveCheckBox: CheckBox
    /**
     * Declared internal rather than private so other code in this module can reach the list view.
     */
    internal val consoleListView: ListView
    private val consoleFocusViewIcon: ImageView
    private val consoleStatsViewIcon: ImageView
    /**
     * Set by the scroll-to-end toggle. `scrollToEndIfEnabled` does nothing while it is false.
     */
    private var scrollToEndEnabled = false
    private val consoleScrollToEndIcon: ImageView
    private val videoBufferingThresholdText: TextView
    private val bufferingThresholdView: View
    private val fixedThresholdAdjustView: View
    private val container: View
    private val consoleView: View
    private val messageBubble: DraggableMessageBubble
    /**
     * When true, `updateConsoleLayout` pins the console to the top of the window below the status
     * bar; otherwise to the bottom.
     */
    private var consoleTopAligned = false
    /**
     * Backing list shared with `consoleAdapter`. `rebuildConsoleLines` clears and refills it in
     * place, then notifies the adapter, so the list object must never be replaced.
     */
    private val consoleLines: ArrayList<String> = arrayListOf()
    private val consoleAdapter: ColorAlternatingArrayAdapter
    /**
     * Tracks whether the console toggle is on. `onConsoleEventClicked` flips it and
     * `onConsoleCloseClicked` resets it to false.
     */
    private var consoleShown = false
    /**
     * The play-event filter keeps only records whose `originId` is in
     * `StatisticEvents.playKeyEvents`. It also cuts the list at the first connect marker during
     * the rebuild.
     */
    private var playEventFilterEnabled = false
    private var statsEventFilterEnabled = false
    /**
     * True while `updateDecoderCheckBoxes` is setting the decoder boxes in code. The decoder
     * handlers return at once while it is set, so the sync does not write back into
     * `MediaDecoderConfig` or call itself again.
     */
    private var syncingCheckBoxes = false
    /**
     * The single spinner dialog in use, shared by log upload and media export. It is dismissed
     * before being replaced, and the upload or export result callback dismisses it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * The running blink animation on the stop-capture button, or null. It is always cancelled
     * before a new one is assigned, so two animators never run on the same button.
     */
    private var blinkAnimator: ObjectAnimator? = null
    /**
     * Wall-clock millis when the current capture started; zero or less means no capture is being
     * timed.
     */
    private var captureStartTime: Long = 0
    /**
     * Red with zero alpha, so the blink fades between fully transparent and solid red rather than
     * from black.
     */
    private val blinkStartColor: Int = Color.argb(0, 255, 0, 0)
    /**
     * When not empty, the console shows only records for this device or records with no device ID,
     * with millisecond timestamps. The label shows it and a click copies it.
     */
    var deviceId: String = ""


    /**
     * Kept as fields so `show` can detach these listeners and `restoreBufferingListeners` can
     * re-attach the same instances.
     */
    private val adaptiveBufferingListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        onAdaptiveBufferingChanged(this, buttonView, isChecked)
    }

    /**
     * The main buffering box switches between AUTO and OFF; FIXED can only be reached by
     * unchecking the adaptive box.
     */
    private val bufferModeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        onBufferModeChanged(this, buttonView, isChecked)
    }
    /**
     * Registers the progress callbacks here, so export start, progress and finish drive
     * `progressDialog` and the result alert.
     */
    private val mediaCaptureExporter = MediaCaptureExporter(activity).apply {
        setProgressListener(object : MediaCaptureExporter.ProgressListener {
            override fun onFinish(success: Boolean, message: String) {
                // The spinner is dismissed before the result alert opens, whether the export
                // succeeded or failed.
                progressDialog?.dismiss()
                if (success) {
                    showAlertDialog("采集结束", "\n成功\n\n${message} \n\n截图此页面，发给开发人员")
                } else {
                    showAlertDialog("采集结束", "\n失败 \n\n ${message}")
                }
            }

            override fun onStart() {
                // Replaces any open spinner with a new one for the export.
                showProgressDialog("正在导出...")
            }
            override fun onUpdate(ratio: Int, message: String) {
                // Only updates the message of the existing spinner. If no spinner is open, the
                // safe call does nothing.
                progressDialog?.setMessage("正在导出：${ratio}%")
            }
        })
    }
    /**
     * Set as `Statistics.onUpdated` while the console is visible, and cleared when the console
     * closes or the root view detaches.
     */
    private val statisticsObserver: () -> Unit = DebuggingRefreshAction(this)

    init {
        TGLog.i(TAG, "[init] ")

        // `clickOnly` chooses a plain tap on the entry view; otherwise a long press opens the
        // panel.
        if (clickOnly) {
            clickEntry.setOnClickListener { v -> onEntryClicked(this, v) }
        } else {
            clickEntry.setOnLongClickListener { v -> onEntryLongClicked(this, v) }
        }

        rootView.findViewById<View>(R.id.title)

        val focusFilterView = rootView.findViewById<View>(R.id.console_focus_view)
        focusFilterView.setOnClickListener {
            // Swaps the icon to match the new filter state, then rebuilds the console so the
            // filter takes effect at once.
            playEventFilterEnabled = !playEventFilterEnabled
            if (playEventFilterEnabled) {
                consoleFocusViewIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.assistant_icon_focus_on_play_actived))
            } else {
                consoleFocusViewIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.assistant_icon_focus_on_play_disabled))
            }

            refreshConsole()
        }
        val statsFilterView = rootView.findViewById<View>(R.id.console_stats_view)
        statsFilterView.setOnClickListener {
            // The stats filter works on its own. With both filters on, a record must be in both
            // key-event sets to appear.
            statsEventFilterEnabled  = !statsEventFilterEnabled
            if (statsEventFilterEnabled) {
                consoleStatsViewIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.assistant_icon_focus_on_play_actived))
            } else {
                consoleStatsViewIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.assistant_icon_focus_on_play_disabled))
            }

            refreshConsole()
        }

        // 长按复制控制台全部内容
        focusFilterView.setOnLongClickListener {
            // Each line is followed by a newline, so the copied text ends with one; an empty
            // console copies an empty string.
            val builder = StringBuilder()
            for (line in consoleLines) {
                builder.append(line)
                builder.append("\n")
            }
            ClipboardUtils.copyToClipboard(activity, builder.toString())
            T.show("已复制到剪贴板")
            true
        }
        rootView.findViewById<View>(R.id.copy_token).setOnClickListener {
            // Copies the user token currently held by `HttpConfigurations` at the moment of the
            // click, not a value saved at construction.
            ClipboardUtils.copyToClipboard(
                activity, HttpConfigurations.getInstance().userToken
            )
            T.show("已复制到剪贴板")
        }
        rootView.findViewById<View>(R.id.http_logging).setOnClickListener { v ->
            onHttpLoggingClicked(
                this,
                v
            )
        }
        rootView.findViewById<View>(R.id.device_logging).setOnClickListener { v ->
            onDeviceLoggingClicked(v)
        }

        // When the root view leaves the window, the statistics observer is cleared so updates no
        // longer reach this instance.
        rootView.setAttachmentListener { value -> onAttachmentEvent(value) }
        container = rootView.findViewById(R.id.container)
        // The container is the panel's background, so tapping it hides the panel without detaching
        // the root view.
        container.setOnClickListener { v -> onContainerClicked(this, v) }
        stopCaptureMediaButton = rootView.findViewById(R.id.stop_capture_media)
        stopCaptureMediaButton.setOnClickListener { v -> onStopCaptureClicked(this, v) }
        stopCaptureMediaBackground = rootView.findViewById(R.id.stop_capture_media_bg)
        stopCaptureMediaTips = rootView.findViewById(R.id.stop_capture_media_tips)
        rootView.findViewById<View>(R.id.debugging_qrcode).setOnClickListener { v -> onQrCodeClicked(this, v) }
        rootView.findViewById<View>(R.id.logging_upload).setOnClickListener { v -> onLoggingUploadClicked(this, v) }
        rootView.findViewById<View>(R.id.push_diagnosis).setOnClickListener { v -> onPushDiagnosisClicked(this, v) }
        rootView.findViewById<View>(R.id.media_capture).setOnClickListener { v -> onMediaCaptureClicked(this, v) }
        rootView.findViewById<View>(R.id.auto_test).setOnClickListener { v -> onAutoTestClicked(this, v) }
        deviceIdLabel = rootView.findViewById(R.id.device_id_label)
        captureDurationLabel = rootView.findViewById(R.id.capture_duration)
        forceSoftwareDecodingCheckBox = rootView.findViewById(R.id.force_software_decoding_check_box)
        forceSystemSoftwareDecodingCheckBox = rootView.findViewById(R.id.force_system_software_decoding_check_box)
        val versionLabel = rootView.findViewById<TextView>(R.id.version)
        mediaSyncCheckBox = rootView.findViewById(R.id.audio_noise_reduction_check_box)
        forceAecCheckBox = rootView.findViewById(R.id.force_aec_check_box)
        retainPlaybackConnectionCheckBox = rootView.findViewById(R.id.retain_playback_connection_check_box)
        ignoreDownloadDurationLimitCheckBox = rootView.findViewById(R.id.ignore_download_duration_limit_check_box)
        cloudRecordingLogCheckBox = rootView.findViewById(R.id.cloud_recording_log_attachment_check_box)
        webrtcNativeLoggingCheckBox = rootView.findViewById(R.id.webrtc_native_logging_check_box)


        // Syncing the decoder boxes before their listeners are attached keeps the initial values
        // from writing back or showing a toast.
        updateDecoderCheckBoxes()
        forceSoftwareDecodingCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> onForceSoftDecodingChanged(this, buttonView, isChecked) }
        forceSystemSoftwareDecodingCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> onForceSystemSoftDecodingChanged(this, buttonView, isChecked) }
        versionLabel.text = KitVersions.detail()

        // Throughout init, each box gets its stored value before its listener is set, so these
        // first assignments never call a handler.
        mediaSyncCheckBox.isChecked = AudioDecoder.ENABLE_MEDIA_SYNC_BY_ASSISTANT
        mediaSyncCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->  onMediaSyncBoxChanged(buttonView, isChecked) }
        forceAecCheckBox.isChecked = AudioRecorder.FORCE_MODE_IN_COMMUNICATION
        forceAecCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> onForceAecChanged(this, buttonView, isChecked) }
        retainPlaybackConnectionCheckBox.isChecked = PlaybackConnectionRetention.enabled
        retainPlaybackConnectionCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> onRetainPlaybackConnectionChanged(buttonView, isChecked) }
        ignoreDownloadDurationLimitCheckBox.isChecked = CloudDownloadDurationLimit.ignoreDurationLimit
        ignoreDownloadDurationLimitCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> onIgnoreDownloadDurationLimitChanged(buttonView, isChecked) }
        cloudRecordingLogCheckBox.isChecked = CloudRecordingLogAttachments.isEnabled(activity)
        cloudRecordingLogCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onCloudRecordingLogAttachmentChanged(this, buttonView, isChecked)
        }

        // Initialised before `isNativeLoggingEnabled` is read, so the box shows the stored logging
        // state.
        WebrtcConfiguration.initialize(activity)
        webrtcNativeLoggingCheckBox.isChecked = WebrtcConfiguration.isNativeLoggingEnabled()
        webrtcNativeLoggingCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onWebrtcNativeLoggingChanged(buttonView, isChecked)
        }

        val bufferingOffOnStartCheckBox = rootView.findViewById<CheckBox>(R.id.buffer_off_on_start)
        // Any positive threshold counts as on; the handler stores -1 for off.
        bufferingOffOnStartCheckBox.isChecked = VideoBufferingConfigure.offOnStartThreshold > 0
        bufferingOffOnStartCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onBufferingOffOnStartChanged(
                buttonView,
                isChecked
            )
        }

        consoleEventIcon = rootView.findViewById(R.id.console_event)
        consoleEventIcon.setOnClickListener { v -> onConsoleEventClicked(this, v) }
        videoBufferingCheckBox = rootView.findViewById(R.id.video_buffering_check_box)
        videoBufferingAdaptiveCheckBox = rootView.findViewById(R.id.video_buffering_adaptive_check_box)
        consoleListView = rootView.findViewById(R.id.console_list_view)
        consoleFocusViewIcon = rootView.findViewById(R.id.console_focus_view_icon)

        consoleStatsViewIcon = rootView.findViewById(R.id.console_stats_view_icon)
        consoleScrollToEndIcon = rootView.findViewById(R.id.console_scroll_to_end)
        rootView.findViewById<View>(R.id.console_scroll_to_end_view).setOnClickListener { v -> onConsoleScrollToEndClicked(this, v) }
        rootView.findViewById<View>(R.id.window_position_view).setOnClickListener { v -> onConsoleWindowPositionClicked(this, v) }
        rootView.findViewById<View>(R.id.console_close_view).setOnClickListener { v -> onConsoleCloseClicked(this, v) }
        rootView.findViewById<ImageView>(R.id.window_position)
        rootView.findViewById<ImageView>(R.id.console_close)
        rootView.findViewById<ImageView>(R.id.increase_buffering_threshold).setOnClickListener { v -> onIncreaseBufferingThresholdClicked(this, v) }
        rootView.findViewById<ImageView>(R.id.decrease_buffering_threshold).setOnClickListener { v -> onDecreaseBufferingThresholdClicked(this, v) }
        videoBufferingThresholdText = rootView.findViewById(R.id.video_buffering_threshold)
        bufferingThresholdView = rootView.findViewById(R.id.buffering_threshold_view)
        fixedThresholdAdjustView = rootView.findViewById(R.id.fixed_threshold_adjust_view)
        consoleView = rootView.findViewById(R.id.console_view)
        messageBubble = rootView.findViewById(R.id.message_bubble)

        // The adapter reads `consoleLines` directly, with `plainText` left false, so lines get
        // keyword colouring and prefix stripping.
        consoleAdapter = ColorAlternatingArrayAdapter(
            activity, R.layout.view_assistant_console_item, R.id.text_view_item, consoleLines
        )
        consoleListView.adapter = consoleAdapter

        // In bubble mode the bubble is visible and updates itself from construction, and is hidden
        // again only while the console is open.
        if (bubbleMode) {
            messageBubble.visibility = View.VISIBLE
            messageBubble.setAutoUpdateEnabled(true)
            messageBubble.setOnClickListener { v -> onBubbleClicked(this, v) }
            // Posting to the entry view moves the window attach to a later main-loop pass instead
            // of doing it inside the constructor.
            clickEntry.post { attachAndPositionBubble(this) }
        }
    }

    /**
     * Adds the root view to the decor view at most once, and in bubble mode re-places the bubble
     * on every call.
     */
    private fun attachToWindow() {
        // A view can have only one parent, so adding it again would throw. This check makes
        // repeated `show` calls safe.
        if (rootView.parent == null) {
            val matchParentLayoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            (activity.window.decorView as FrameLayout).addView(rootView, matchParentLayoutParams)

            // On first attach the stop-capture controls start hidden; `hideAssistant` reveals them
            // only while a capture runs.
            stopCaptureMediaButton.visibility = View.GONE
            stopCaptureMediaBackground.visibility = View.GONE
            stopCaptureMediaTips.visibility = View.GONE
        }

        // Posted so that `rootView.height` is measured before the bubble margin is computed from
        // it.
        if (bubbleMode && anchorView != null) {
            rootView.post { adjustMessageBubblePosition(this) }
        }
    }

    /**
     * These calls pass straight to the message bubble, so callers can drive it without reaching
     * the view.
     */
    fun setMessageDragEnabled(enabled: Boolean) { messageBubble.setDragEnabled(enabled) }
    fun setMessageAutoUpdateEnabled(enabled: Boolean) { messageBubble.setAutoUpdateEnabled(enabled) }
    fun showErrorMessage(message: String) { messageBubble.showError(message) }
    fun showInfoMessage(message: String) { messageBubble.showInfo(message) }
    fun hideMessage() { messageBubble.hide() }

    /**
     * Opens the panel and re-reads every global setting, because other code may have changed them
     * while the panel was hidden.
     */
    fun show() {
        TGLog.i(TAG, "[show] ")
        attachToWindow()
        container.visibility = View.VISIBLE
        stopCaptureMediaButton.visibility = View.GONE
        stopCaptureMediaBackground.visibility = View.GONE
        stopCaptureMediaTips.visibility = View.GONE

        // Setting `isChecked` calls a listener only when the value changes, so when the box
        // already matches the stored value no handler runs.
        forceAecCheckBox.isChecked = AudioRecorder.FORCE_MODE_IN_COMMUNICATION
        retainPlaybackConnectionCheckBox.isChecked = PlaybackConnectionRetention.enabled
        ignoreDownloadDurationLimitCheckBox.isChecked = CloudDownloadDurationLimit.ignoreDurationLimit
        cloudRecordingLogCheckBox.isChecked = CloudRecordingLogAttachments.isEnabled(activity)
        webrtcNativeLoggingCheckBox.isChecked = WebrtcConfiguration.isNativeLoggingEnabled()

        updateDecoderCheckBoxes()

        mediaSyncCheckBox.isChecked = AudioDecoder.ENABLE_MEDIA_SYNC_BY_ASSISTANT
        // The buffering listeners are removed before the boxes are set, so the code-driven changes
        // do not write `VideoBufferingConfigure.mode` back.
        videoBufferingCheckBox.setOnCheckedChangeListener(null)
        videoBufferingAdaptiveCheckBox.setOnCheckedChangeListener(null)
        // Mode mapping: OFF leaves both boxes clear, FIXED checks only the main box, AUTO checks
        // both.
        videoBufferingCheckBox.isChecked = VideoBufferingConfigure.mode != BufferMode.OFF
        videoBufferingAdaptiveCheckBox.isChecked = VideoBufferingConfigure.mode == BufferMode.AUTO
        refreshThresholdView()
        // The panel covers the stop button, so any blink is stopped and the button is reset to
        // transparent.
        if (blinkAnimator != null) {
            blinkAnimator?.cancel()
        }
        stopCaptureMediaButton.setBackgroundColor(Color.TRANSPARENT)
        blinkAnimator = null
        // The listeners come back after 500 ms, once the programmatic check changes have settled;
        // a user tap before then changes only the box.
        videoBufferingCheckBox.postDelayed(Runnable { restoreBufferingListeners(this) }, 500L)
    }

    /**
     * Hides the panel and, if a capture is still running, shows the blinking stop button so the
     * user can end it.
     */
    private fun hideAssistant() {
        TGLog.i(TAG, "[hide] ")
        container.visibility = View.GONE

        // `mediaCapturing` comes from the exporter, so the stop controls follow the real capture
        // state, not what was last clicked.
        if (mediaCaptureExporter.mediaCapturing) {
            stopCaptureMediaButton.visibility = View.VISIBLE
            stopCaptureMediaBackground.visibility = View.VISIBLE
            stopCaptureMediaTips.visibility = View.VISIBLE

            // The old animator is cancelled first; otherwise it would keep animating the same
            // background alongside the new one.
            blinkAnimator?.cancel()
            // `ArgbEvaluator` blends the colour channels; 500 ms each way with REVERSE gives a
            // one-second blink that repeats until cancelled.
            val animator = ObjectAnimator.ofInt(stopCaptureMediaButton, "backgroundColor", blinkStartColor, Color.RED)
            animator.setDuration(500L)
            animator.setEvaluator(ArgbEvaluator())
            animator.repeatCount = ObjectAnimator.INFINITE
            animator.repeatMode = ObjectAnimator.REVERSE
            animator.start()
            blinkAnimator = animator
        } else {
            stopCaptureMediaButton.visibility = View.GONE
            stopCaptureMediaBackground.visibility = View.GONE
            stopCaptureMediaTips.visibility = View.GONE

            if (blinkAnimator != null) {
                blinkAnimator?.cancel()
            }
            stopCaptureMediaButton.setBackgroundColor(Color.TRANSPARENT)
            blinkAnimator = null
        }
    }

    /**
     * Colours console rows by their text, not by position. `plainText` turns off all colouring and
     * prefix stripping.
     */
    private class ColorAlternatingArrayAdapter(context: Context,
            resource: Int,
            private val textViewResourceId: Int,
            private val items: List<String>,
            private val plainText: Boolean = false) : ArrayAdapter<String>(context, resource, textViewResourceId, items) {
        private val noticeColor = Color.parseColor("#F9A825")
        private val serverLogColor = Color.parseColor("#00DDF1")

        init {
            // Create the integer representation of the colors
            val greenColor = Color.parseColor("#02EA0D")
            val lightGrayColor = Color.parseColor("#DAD5CE")
        }

        /**
         * Lets the base adapter build or reuse the row, then overrides the text and colour,
         * because recycled rows keep their old colour.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            val textView = view.findViewById<TextView>(textViewResourceId)

            // In plain mode the raw line is shown unchanged.
            if (plainText) {
                textView.text = items[position]
            } else {
                // A line containing any of these nine keywords loses its NOTICE prefix and uses
                // the notice colour. Any other line loses its INFO prefix and is drawn white.
                if (items[position].contains("连接状态更新")
                        || items[position].contains("远程唤醒成功")
                        || items[position].contains("远程唤醒超时")
                        || items[position].contains("连接成功建立")
                        || items[position].contains("收到首帧视频")
                        || items[position].contains("发生视频缓冲")
                        || items[position].contains("启动实时传输")
                        || items[position].contains("首帧画面出现")
                        || items[position].contains("查询连接信息")) {
                    textView.text = items[position].replace("[NOTICE] ", "")
                    textView.setTextColor(noticeColor)
                } else {
                    textView.text = items[position].replace("[INFO] ", "")
                    textView.setTextColor(Color.WHITE)
                }
                // Checked last, so the server-log colour wins over both the notice and the white
                // colour.
                if (items[position].contains("服务端日志")) {
                    textView.setTextColor(serverLogColor)
                }
            }
            return view
        }
    }

    /**
     * AUTO shows the threshold row without the +/- controls; FIXED shows both; OFF hides both.
     */
    private fun onBufferingViewGlobalLayout() {
        val mode = VideoBufferingConfigure.mode
        if (mode == BufferMode.AUTO) {
            fixedThresholdAdjustView.visibility = View.GONE
            bufferingThresholdView.visibility = View.VISIBLE
        } else if (mode == BufferMode.FIXED) {
            fixedThresholdAdjustView.visibility = View.VISIBLE
            bufferingThresholdView.visibility = View.VISIBLE
        } else {
            fixedThresholdAdjustView.visibility = View.GONE
            bufferingThresholdView.visibility = View.GONE
        }
    }

    /**
     * Sets both decoder boxes from `MediaDecoderConfig`. The try/finally clears the guard flag
     * even if a setter throws.
     */
    private fun updateDecoderCheckBoxes() {
        val config = MediaDecoderConfig.getInstance()
        // Setting `isChecked` here can call the decoder listeners; this flag makes them return
        // without touching the config.
        syncingCheckBoxes = true
        try {
            forceSoftwareDecodingCheckBox.isChecked = config.isUseSoftDecoder()
            forceSystemSoftwareDecodingCheckBox.isChecked = config.isUseSystemSoftDecoder()
        } finally {
            syncingCheckBoxes = false
        }
    }

    companion object {
        const val TAG = "DebuggingAssistant_"

        /**
         * The only way to create an instance. The defaults give long-press entry, no bubble and no
         * anchor.
         */
        @JvmStatic
        fun attach(
            activity: Activity,
            clickEntry: View,
            clickOnly: Boolean = false,
            bubbleMode: Boolean = false,
            anchorView: View? = null
        ): DebuggingAssistant {
            return DebuggingAssistant(activity, clickEntry, clickOnly, bubbleMode, anchorView)
        }

        /**
         * Launches the screen by class name, so this module needs no compile-time dependency on
         * it.
         */
        @SuppressLint("QueryPermissionsNeeded")
        @JvmStatic
        fun launchPushDiagnosis(activity: Activity) {
            TGLog.i(TAG, "[launchPushDiagnosis] ")
            try {
                // 按类名启动 PushNotificationTestActivity
                val intent = Intent()
                // If no activity with this name is registered, `startActivity` throws, and the
                // catch below turns that into an error dialog.
                intent.setClassName(activity, "com.brirolin.core.auto.test.PushNotificationTestActivity")
                activity.startActivity(intent)
            } catch (t: Throwable) {
                TGLog.e(TAG, "[launchPushDiagnosis] failed to start PushNotificationTestActivity: ${t.message}")
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("错误")
                builder.setMessage("无法启动推送诊断功能，请确认相关模块已正确集成")
                builder.setCancelable(false)
                builder.setPositiveButton("确定", DEFAULT_DIALOG_LISTENER)
                val dialog = builder.create()
                dialog.show()
            }
        }

        @JvmStatic
        private fun onHttpLoggingClicked(assistant: DebuggingAssistant, v: View) {
            // Hides the panel after starting the HTTP log list, so it is closed when the user
            // comes back.
            assistant.activity.startActivity(Intent(assistant.activity, DebuggingHttpListActivity::class.java))
            assistant.hideAssistant()
        }

        /**
         * Checking system soft decoding clears the other soft-decoder flag, so at most one of the
         * two is set by these handlers.
         */
        @JvmStatic
        private fun onForceSystemSoftDecodingChanged(assistant: DebuggingAssistant, buttonView: CompoundButton, isChecked: Boolean) {
            // Returns at once for changes made by `updateDecoderCheckBoxes`, so syncing does not
            // call back into itself.
            if (assistant.syncingCheckBoxes) {
                return
            }
            val decoderConfig = MediaDecoderConfig.getInstance()
            // Example: with soft decoding on, checking this box sets soft to false and system soft
            // to true; the re-sync then clears the other box while the guard is up.
            if (isChecked) {
                decoderConfig.isUseSoftDecoder = false
            }
            decoderConfig.isUseSystemSoftDecoder = isChecked
            // Re-reads the config into both boxes so they show the exclusivity rule, not just the
            // tap.
            assistant.updateDecoderCheckBoxes()
            T.show("下一次进入视频播放时才会生效")
        }

        @JvmStatic
        private fun onForceSoftDecodingChanged(assistant: DebuggingAssistant, buttonView: CompoundButton, isChecked: Boolean) {
            if (assistant.syncingCheckBoxes) {
                return
            }
            val decoderConfig = MediaDecoderConfig.getInstance()
            if (isChecked) {
                decoderConfig.isUseSystemSoftDecoder = false
            }
            decoderConfig.isUseSoftDecoder = isChecked
            assistant.updateDecoderCheckBoxes()
            T.show("下一次进入视频播放时才会生效")
        }

        @JvmStatic
        private fun onStopCaptureClicked(assistant: DebuggingAssistant, v: View) {
            assistant.toggleMediaCapture()
        }

        @JvmStatic
        private fun onDeviceLoggingClicked(v: View) {
            // Fetches device logs asynchronously; the result goes to `onDeviceLogsResult` with no
            // reference to the instance.
            DeviceLogs.getLogs { ret -> onDeviceLogsResult(ret) }
        }

        @JvmStatic
        private fun onDeviceLogsResult(ret: Ret) {
            if (ret.success) {
                T.show("拉取日志成功，请及时上报")
            } else {
                TGLog.i(TAG, "[DeviceLogs] 代码：" + ret.code + " 错误：" + ret.message)
                T.show("拉取日志失败，代码：" + ret.code + " 错误：" + ret.message)
            }
        }

        @JvmStatic
        private fun onQrCodeClicked(assistant: DebuggingAssistant, v: View) {
            TGLog.i(TAG, "[onDebuggingQrCode] ")
            DebuggingQrcode.create(assistant.activity)
            assistant.hideAssistant()
        }

        @JvmStatic
        private fun onAdaptiveBufferingChanged(assistant: DebuggingAssistant, buttonView: CompoundButton, isChecked: Boolean) {
            VideoBufferingConfigure.mode = if (isChecked) BufferMode.AUTO else BufferMode.FIXED
            assistant.refreshThresholdView()
        }

        @JvmStatic
        private fun onBufferModeChanged(assistant: DebuggingAssistant, buttonView: CompoundButton, isChecked: Boolean) {
            VideoBufferingConfigure.mode = if (isChecked) BufferMode.AUTO else BufferMode.OFF
            assistant.refreshThresholdView()
        }

        @JvmStatic
        private fun onMediaCaptureClicked(assistant: DebuggingAssistant, v: View) {
            assistant.toggleMediaCapture()
        }

        @JvmStatic
        private fun onAutoTestClicked(assistant: DebuggingAssistant, v: View) {
            TGLog.i(TAG, "[onAutoTest] ")
            try {
                // 按类名启动 com.brirolin.core.auto.test.AutoTestActivity
                val intent = Intent()
                intent.setClassName(assistant.activity, "com.brirolin.core.auto.test.AutoTestActivity")
                assistant.activity.startActivity(intent)
                // The panel is hidden only when the launch succeeds; on failure it stays open
                // behind the error alert.
                assistant.hideAssistant()
            } catch (t: Throwable) {
                TGLog.e(TAG, "[onAutoTest] failed to start AutoTestActivity: ${t.message}")
                assistant.showAlertDialog("错误", "无法启动出图测试功能，请确认相关模块已正确集成")
            }
        }

        @JvmStatic
        private fun onLoggingUploadClicked(assistant: DebuggingAssistant, v: View) {
            assistant.uploadLogs()
        }

        @JvmStatic
        private fun onPushDiagnosisClicked(assistant: DebuggingAssistant, v: View) {
            launchPushDiagnosis(assistant.activity)
            assistant.hideAssistant()
        }

        @JvmStatic
        private fun onMediaSyncBoxChanged(buttonView: CompoundButton, isChecked: Boolean) {
            AudioDecoder.ENABLE_MEDIA_SYNC_BY_ASSISTANT = isChecked
            T.show("已实时生效")
        }

        @JvmStatic
        private fun onForceAecChanged(assistant: DebuggingAssistant, buttonView: CompoundButton, isChecked: Boolean) {
            AudioRecorder.FORCE_MODE_IN_COMMUNICATION = isChecked
            assistant.hideAssistant()
        }

        @JvmStatic
        private fun onRetainPlaybackConnectionChanged(buttonView: CompoundButton, isChecked: Boolean) {
            PlaybackConnectionRetention.enabled = isChecked
            if (isChecked) {
                T.show("已开启：退出播放页仅停止码流，再次进入同一设备时复用原 Session")
            } else {
                T.show("已关闭：退出播放页时恢复断开连接")
            }
        }

        @JvmStatic
        private fun onIgnoreDownloadDurationLimitChanged(buttonView: CompoundButton, isChecked: Boolean) {
            CloudDownloadDurationLimit.ignoreDurationLimit = isChecked
            if (isChecked) {
                T.show("已开启：下载云录像时不再校验最大时长")
            } else {
                T.show("已关闭：下载云录像时恢复最大时长校验")
            }
        }

        @JvmStatic
        private fun onCloudRecordingLogAttachmentChanged(
            assistant: DebuggingAssistant,
            buttonView: CompoundButton,
            isChecked: Boolean,
        ) {
            CloudRecordingLogAttachments.setEnabled(assistant.activity, isChecked)
            if (isChecked) {
                T.show("已开启：上传日志时一并上传原始 .data 文件和解密后的 H.264/H.265 码流")
            } else {
                T.show("已关闭：不采集、不转换，并删除已缓存的云录像附件")
            }
        }

        @JvmStatic
        private fun onWebrtcNativeLoggingChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Skips the write and the toast when nothing changed, for example when `show` sets the
            // box to its stored value.
            if (WebrtcConfiguration.isNativeLoggingEnabled() == isChecked) {
                return
            }
            WebrtcConfiguration.setNativeLoggingEnabled(isChecked)
            T.show(if (isChecked) "WebRTC 底层日志已开启" else "WebRTC 底层日志已关闭")
        }

        @JvmStatic
        private fun onBufferingOffOnStartChanged(buttonView: CompoundButton, isChecked: Boolean) {
            VideoBufferingConfigure.offOnStartThreshold = if (isChecked) 2000L else -1L
            if (VideoBufferingConfigure.offOnStartThreshold > 0) {
                T.show("阈值调整为" + VideoBufferingConfigure.offOnStartThreshold + "毫秒\n下一次进入视频播放时才会生效")
            } else {
                T.show("出图后再缓冲的功能已经关闭！\n下一次进入视频播放时才会生效")
            }
        }

        @JvmStatic
        private fun onContainerClicked(assistant: DebuggingAssistant, v: View) {
            assistant.hideAssistant()
        }

        @JvmStatic
        private fun onAttachmentEvent(attached: Boolean) {
            TGLog.i(TAG, "[attach-event] $attached")
            if (!attached) {
                Statistics.onUpdated = null
            }
        }

        @JvmStatic
        private fun attachAndPositionBubble(assistant: DebuggingAssistant) {
            assistant.attachToWindow()
        }

        @JvmStatic
        private fun adjustMessageBubblePosition(assistant: DebuggingAssistant) {
            if (assistant.anchorView != null) {
                // 获取参考视图在窗口中的位置
                val location = IntArray(2)
                assistant.anchorView.getLocationInWindow(location)
                val anchorTopInWindow = location[1]
                
                // 获取窗口高度
                val displayMetrics = assistant.activity.resources.displayMetrics
                // The root view matches the window, so its measured height serves as the window
                // height; this is why the call is posted after layout.
                val windowHeight = assistant.rootView.height
                
                // 计算参考视图顶部到窗口底部的距离 + 额外的边距
                val distanceToWindowBottom = windowHeight - anchorTopInWindow
                // Example: root height 2000 px, anchor top 1500 px, density 3.0 gives a 500 px
                // distance plus 150 px extra, so a bottom margin of 650 px.
                val extraMargin = (50 * displayMetrics.density).toInt()
                val marginBottom = distanceToWindowBottom + extraMargin
                
                // 更新气泡的marginBottom属性
                val layoutParams = assistant.messageBubble.layoutParams as FrameLayout.LayoutParams
                // The bubble's parent must be a FrameLayout for this cast; the params are assigned
                // back so a new layout pass runs.
                layoutParams.bottomMargin = marginBottom
                assistant.messageBubble.layoutParams = layoutParams
                
                TGLog.i(TAG, "[adjustMessageBubblePosition] anchorTopInWindow: $anchorTopInWindow, windowHeight: $windowHeight")
                TGLog.i(TAG, "[adjustMessageBubblePosition] distanceToWindowBottom: $distanceToWindowBottom, marginBottom: $marginBottom")
            }
        }

        @JvmStatic
        private fun onCopyDeviceIdClicked(assistant: DebuggingAssistant, v: View) {
            ClipboardUtils.copyToClipboard(assistant.activity, assistant.deviceId)
            Toast.makeText(assistant.activity, "已复制设备ID到剪贴板", Toast.LENGTH_SHORT).show()
        }


        @JvmStatic
        private fun onEntryLongClicked(assistant: DebuggingAssistant, v: View): Boolean {
            assistant.show()
            return true
        }

        @JvmStatic
        private fun onEntryClicked(assistant: DebuggingAssistant, v: View) {
            assistant.show()
        }
        @JvmStatic
        private fun onBubbleClicked(assistant: DebuggingAssistant, v: View) {
            assistant.showConsole()
        }

        @JvmStatic
        private fun onConsoleEventClicked(assistant: DebuggingAssistant, v: View) {
            assistant.consoleShown = !assistant.consoleShown
            if (assistant.consoleShown) {
                assistant.showConsole()
                assistant.consoleEventIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        assistant.activity,
                        R.drawable.baseline_event_note_24_activated
                    )
                )
                // `showConsole` has already set the observer, so hiding the panel leaves the
                // console live.
                assistant.hideAssistant()

            } else {
                // The same close steps as `onConsoleCloseClicked`: hide the console, stop
                // observing, and bring the bubble back in bubble mode.
                TGLog.i(TAG, "[hideConsole] ")
                assistant.consoleView.visibility = View.GONE
                // Clearing the global observer stops console refreshes while the console is
                // hidden.
                Statistics.onUpdated = null
                if (assistant.bubbleMode) {
                    assistant.messageBubble.setAutoUpdateEnabled(true)
                    assistant.messageBubble.visibility = View.VISIBLE
                }
                assistant.hideAssistant()
                assistant.consoleEventIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        assistant.activity,
                        R.drawable.baseline_event_note_24
                    )
                )
            }
        }

        @JvmStatic
        private fun onConsoleWindowPositionClicked(assistant: DebuggingAssistant, v: View) {
            assistant.consoleTopAligned = !assistant.consoleTopAligned
            assistant.updateConsoleLayout()
        }

        @JvmStatic
        private fun onConsoleScrollToEndClicked(assistant: DebuggingAssistant, v: View) {
            assistant.scrollToEndEnabled = !assistant.scrollToEndEnabled
            if (assistant.scrollToEndEnabled) {
                assistant.consoleScrollToEndIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        assistant.activity,
                        R.drawable.assistent_scroll_to_end_activated
                    )
                )
            } else {
                assistant.consoleScrollToEndIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        assistant.activity,
                        R.drawable.assistent_scroll_to_end_disabled
                    )
                )
            }

            if (assistant.scrollToEndEnabled) {
                // Skipped when the console is empty, since `setSelection(size - 1)` would then ask
                // for row -1.
                if (assistant.consoleLines.size > 0) {
                    assistant.consoleListView.post { assistant.scrollConsoleToEnd() }
                }
            }
        }

        @JvmStatic
        private fun onConsoleCloseClicked(assistant: DebuggingAssistant, v: View) {
            assistant.consoleShown = false
            assistant.consoleEventIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    assistant.activity,
                    R.drawable.baseline_event_note_24
                )
            )
            TGLog.i(TAG, "[hideConsole] ")
            assistant.consoleView.visibility = View.GONE
            Statistics.onUpdated = null
            if (assistant.bubbleMode) {
                assistant.messageBubble.setAutoUpdateEnabled(true)
                assistant.messageBubble.visibility = View.VISIBLE
            }
        }

        @JvmStatic
        private fun onIncreaseBufferingThresholdClicked(assistant: DebuggingAssistant, v: View) {
            val threshold = VideoBufferingConfigure.threshold +
                100
            VideoBufferingConfigure.threshold = threshold
            assistant.videoBufferingThresholdText.setText(VideoBufferingConfigure.threshold.toString())
            T.show("调整为 ${VideoBufferingConfigure.threshold} 毫秒\n下一次进入视频播放时才会生效")
        }

        @JvmStatic
        private fun onDecreaseBufferingThresholdClicked(assistant: DebuggingAssistant, v: View) {
            // Each tap subtracts 50 ms, and the result is kept at 50 ms or more.
            val newThreshold = VideoBufferingConfigure.threshold -
                50
            VideoBufferingConfigure.threshold = newThreshold
            // Example: 120 becomes 70; 90 becomes 40 and is then raised to 50, so repeated taps
            // stop at 50.
            if (VideoBufferingConfigure.threshold <= 50) {
                VideoBufferingConfigure.threshold = 50L
            }
            assistant.videoBufferingThresholdText.setText(VideoBufferingConfigure.threshold.toString())
            T.show("调整为 ${VideoBufferingConfigure.threshold} 毫秒\n下一次进入视频播放时才会生效")
        }

        /**
         * No-op listener; the AlertDialog dismisses itself when its positive button is pressed.
         */
        private val DEFAULT_DIALOG_LISTENER = DialogInterface.OnClickListener { _, _ ->  }

        @JvmStatic
        private fun onUploadResult(assistant: DebuggingAssistant, resp: Resp<String?>) {
            if (assistant.progressDialog != null) {
                assistant.progressDialog?.dismiss()
            }
            // `resp.data` is nullable; a null ID is shown as the text "null".
            val msg = if (resp.success) {
                "成功！\n\n" +
                        "日志编号：" + resp.data +
                        "\n\n截图此页面，发给开发人员"
            } else {
                "失败！\n\n" + resp.code + ", " + resp.message
            }
            assistant.showAlertDialog("上传日志", msg)
        }
    }

    /**
     * Hides the panel and asks the exporter to start or finish, then updates the stop controls and
     * timer from the exporter's new state.
     */
    private fun toggleMediaCapture() {
        TGLog.i(TAG, "[onMediaCapture] ")
        hideAssistant()

        // A single call both starts and finishes, so the branch below must read `mediaCapturing`
        // afterwards to know which happened.
        mediaCaptureExporter.startOrFinish()

        // Capture is now running: show the stop controls, start the blink and start the
        // once-a-second timer.
        if (mediaCaptureExporter.mediaCapturing) {
            // start capture
            stopCaptureMediaButton.visibility = View.VISIBLE
            stopCaptureMediaBackground.visibility = View.VISIBLE
            stopCaptureMediaTips.visibility = View.VISIBLE

            val animator = ObjectAnimator.ofInt(stopCaptureMediaButton, "backgroundColor", blinkStartColor, Color.RED)
            animator.setDuration(500L)
            animator.setEvaluator(ArgbEvaluator())
            animator.repeatCount = ObjectAnimator.INFINITE
            animator.repeatMode = ObjectAnimator.REVERSE
            animator.start()
            blinkAnimator = animator
            // Removes any pending tick first, so only one timer chain runs per capture.
            mainHandler.removeCallbacksAndMessages(null)
            // The start time is set before the first tick is posted, so the first tick, one second
            // later, shows "00:01".
            captureStartTime = System.currentTimeMillis()
            mainHandler.postDelayed(captureDurationRunnable, 1000L)
        } else {
            // finish capture
            stopCaptureMediaButton.visibility = View.GONE
            stopCaptureMediaBackground.visibility = View.GONE
            stopCaptureMediaTips.visibility = View.GONE

            // Stops the timer chain; `captureStartTime` keeps its old value because no tick is
            // left to read it.
            mainHandler.removeCallbacksAndMessages(null)
            if (blinkAnimator != null) {
                blinkAnimator?.cancel()
            }
            stopCaptureMediaButton.setBackgroundColor(Color.TRANSPARENT)
            blinkAnimator = null
        }
    }

    /**
     * Opens a non-cancellable alert with one OK button, so the user must acknowledge results such
     * as log IDs.
     */
    fun showAlertDialog(title: String?, msg: String?) {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(msg)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton("确定", DEFAULT_DIALOG_LISTENER)
        val alert = alertDialogBuilder.create()
        alert.show()
    }

    /**
     * Replaces any open spinner so that `progressDialog` refers only to the one currently shown.
     */
    private fun showProgressDialog(message: String) {
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(activity)
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog?.setMessage(message)
        progressDialog?.isIndeterminate = true
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    /**
     * Starts the log upload, shows a non-cancellable spinner, and hides the panel.
     */
    private fun uploadLogs() {
        TGLog.i(TAG, "[onLoggingUpload] ")
        // The result callback dismisses whatever `progressDialog` holds when the callback runs,
        // which is normally the spinner created below.
        RuntimeLogging.upload { resp -> onUploadResult(this, resp) }

        progressDialog?.dismiss()
        progressDialog = ProgressDialog(activity)
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog?.setMessage("上传中，请稍候...")
        progressDialog?.isIndeterminate = true
        progressDialog?.setCancelable(false)
        progressDialog?.show()

        // The panel is hidden after the spinner is shown, so the spinner stays visible over the
        // activity.
        this.hideAssistant()
    }

    /**
     * Formats as minutes and seconds with two digits each; minutes do not roll over into hours, so
     * 3725 s gives "62:05".
     */
    private fun formatDurationToMinutesAndSeconds(seconds: Long): String {
        // Negative input, for example from a clock change, is treated as zero and shows "00:00".
        val value = if (seconds < 0) 0L else seconds
        return String.format("%02d:%02d", value / 60, value % 60)
    }

    /**
     * Updates the threshold text at once; the row visibility is applied on a later pass.
     */
    private fun refreshThresholdView() {
        videoBufferingThresholdText.text = VideoBufferingConfigure.threshold.toString()
        // Posted so the visibility change runs after the current check-change dispatch, reading
        // the mode that was just stored.
        bufferingThresholdView.post { onBufferingViewGlobalLayout() }
    }
    /**
     * Applies `consoleTopAligned` to the console's FrameLayout gravity and top margin.
     */
    private fun updateConsoleLayout() {
        val layoutParams = consoleView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = if (consoleTopAligned) Gravity.TOP else Gravity.BOTTOM
        
        // 动态获取状态栏高度，并在靠顶部时添加marginTop
        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Reads the platform's status-bar height resource; if it is not found, the margin is 0.
        val statusBarHeight = if (resourceId > 0) activity.resources.getDimensionPixelSize(resourceId) else 0
        // The margin applies only at the top, so the console is not drawn under the status bar; at
        // the bottom it is 0.
        layoutParams.topMargin = if (consoleTopAligned) statusBarHeight else 0
        consoleView.layoutParams = layoutParams
    }

    /**
     * Posts the rebuild to the list view's queue, so calls from other threads or during layout run
     * on the UI thread later.
     */
    internal fun refreshConsole() {
        consoleListView.post { rebuildConsoleLines(this) }
    }

    /**
     * Jumps to the last row of `consoleLines`; callers make sure the list is not empty.
     */
    private fun scrollConsoleToEnd() {
        consoleListView.setSelection(consoleLines.size - 1)
    }

    /**
     * Scrolls to row 0, which holds the last entry of `Statistics.records` because the rebuild
     * walks the records in reverse.
     */
    internal fun scrollToEndIfEnabled() {
        if (scrollToEndEnabled) {
            consoleListView.post { scrollConsoleToTop(this) }
        }
    }

    /**
     * Shows the console, hides the bubble in bubble mode, fills the list, and registers the
     * observer so new records refresh it.
     */
    private fun showConsole() {
        TGLog.i(TAG, "[showConsole] ")
        consoleView.visibility = View.VISIBLE
        // The bubble's self-updating is turned off with the bubble, so it does not work while
        // hidden.
        if (bubbleMode) {
            messageBubble.setAutoUpdateEnabled(false)
            messageBubble.visibility = View.GONE
        }
        refreshConsole()
        // From here until the console closes, updates to `Statistics` call `statisticsObserver`.
        Statistics.onUpdated = statisticsObserver
        updateConsoleLayout()
        // Posted so the label is updated after the console becomes visible, using the current
        // `deviceId`.
        deviceIdLabel.post { updateDeviceIdLabel(this) }
    }

    /**
     * Re-attaches the same listener instances that `show` removed, so user taps on the buffering
     * boxes change the mode again.
     */
    private fun restoreBufferingListeners(assistant: DebuggingAssistant) {
        assistant.videoBufferingCheckBox.setOnCheckedChangeListener(assistant.bufferModeListener)
        assistant.videoBufferingAdaptiveCheckBox.setOnCheckedChangeListener(assistant.adaptiveBufferingListener)
    }

    /**
     * Target of `scrollToEndIfEnabled`; selects the first row.
     */
    private fun scrollConsoleToTop(assistant: DebuggingAssistant) {
        assistant.consoleListView.setSelection(0)
    }

    /**
     * Rebuilds `consoleLines` from `Statistics.records`, applying the play, stats and device
     * filters, then notifies the adapter.
     */
    private fun rebuildConsoleLines(assistant: DebuggingAssistant) {
        assistant.consoleLines.clear()
        // Walks the records from last to first, so the last stored record becomes row 0.
        for (i in Statistics.records.indices.reversed()) {
            val item = Statistics.records[i] as StatisticsRecord
            // Each filter that is on drops records whose `originId` is not in its key-event set;
            // with both on, a record must pass both.
            if (assistant.playEventFilterEnabled && !StatisticEvents.playKeyEvents.contains(item.originId)) {
                continue
            }
            if (assistant.statsEventFilterEnabled && !StatisticEvents.statsKeyEvents.contains(item.originId)) {
                continue
            }
            // With a device ID set, records for other devices are dropped, records without a
            // device ID are kept, and times include milliseconds.
            if (!TextUtils.isEmpty(assistant.deviceId)) {
                if (item.deviceId == assistant.deviceId || TextUtils.isEmpty(item.deviceId)) {
                    assistant.consoleLines.add("[" + item.time.asTimeMsWithoutDate() + "] " + item.content)
                }
            } else {
                assistant.consoleLines.add("[" + item.time.asTimeWithoutDate() + "] " + item.content)
            }
        }

        if (assistant.playEventFilterEnabled)
        {
            //丢弃第一个 "开始连接设备" 之后的日志
            var index = -1
            // Finds the first row that contains the marker; since rows run from last record to
            // first, the rows after it come from earlier records.
            for ((i, item) in assistant.consoleLines.withIndex()) {
                if (item.contains("开始连接设备")) {
                    index = i
                    break
                }
            }
            // Example: rows [A, M, B, C] with the marker in M leave [A, M]. If the marker is in
            // the last row, or in no row, nothing is removed.
            if (index >= 0 && index < assistant.consoleLines.size - 1) {
                assistant.consoleLines.subList(index + 1, assistant.consoleLines.size).clear()
            }
        }


        // The adapter reads `consoleLines`, so notifying it is enough to show the rebuilt rows.
        val adapter = assistant.consoleAdapter
        adapter?.notifyDataSetChanged()
    }

    /**
     * Shows a placeholder when no device ID is set, and makes the label copy the ID on click.
     */
    private fun updateDeviceIdLabel(assistant: DebuggingAssistant) {
        assistant.deviceIdLabel.setText(if (TextUtils.isEmpty(assistant.deviceId)) "设备ID：未设置" else "设备ID：" + assistant.deviceId)
        assistant.deviceIdLabel.setOnClickListener { v -> onCopyDeviceIdClicked(assistant, v) }
    }
}
